/*
 * Answer to a channel's getUserIcon: the image URL or a failure message.
 */
package com.cynevel.sdk.plugin.user;

public interface IUserIconListener {

    void onUserIconSuccess(String imgUrl);

    void onUserIconFail(String message);
}
