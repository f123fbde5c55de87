package com.dalvibex.international.sdk.bean;

/** The login result the game checks with its server: uid with the sign and time the SDK server issued. */
public class UserInfo {
    private String uid;
    private String sign;
    private String timeStamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
