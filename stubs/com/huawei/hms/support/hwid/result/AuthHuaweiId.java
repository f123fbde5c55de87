/* Stand-in for Huawei Mobile Services (com.huawei.hms.support.hwid.result), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
}
