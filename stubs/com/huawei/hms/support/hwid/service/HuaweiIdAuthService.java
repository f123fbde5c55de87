/* Stand-in for Huawei Mobile Services (com.huawei.hms.support.hwid.service), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

/** Sign-in needs HMS Core, which is not here: the sign-in intent names its account activity, which nothing answers. */
public class HuaweiIdAuthService {
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn").setPackage("com.huawei.hwid");
    }

    public void signOut() {
    }
}
