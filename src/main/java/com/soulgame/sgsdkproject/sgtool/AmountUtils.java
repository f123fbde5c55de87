package com.soulgame.sgsdkproject.sgtool;

import java.math.BigDecimal;

public class AmountUtils {

    /**
     * Cents (fen) to yuan, e.g. "600" to "6.00". A value that is not a number throws
     * NumberFormatException.
     */
    public static String changeF2Y(String amount) {
        return new BigDecimal(amount).movePointLeft(2).toString();
    }
}
