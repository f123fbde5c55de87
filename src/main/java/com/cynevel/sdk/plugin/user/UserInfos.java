/*
 * The holder a channel fills and passes to SGProxy.notifyLoginSuccess, which hands it to the
 * game's listener. nickName and avatarUrl have setters but no getters here; toString shows them.
 */
package com.cynevel.sdk.plugin.user;

/**
 * The user a channel login gives the game.
 */
public class UserInfos {

    private String userId;
    /**
     * Kept out of toString.
     */
    private String token;
    private String userName;
    private String nickName;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The token is left out, so logging this object never prints it; unset fields show as null.
     */
    @Override
    public String toString() {
        return "UserInfos{userId=" + userId + ", userName=" + userName + ", nickName=" + nickName
                + ", avatarUrl=" + avatarUrl + "}";
    }
}
