/* Stand-in for Facebook's exception (facebook-core), here so the code compiles. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
