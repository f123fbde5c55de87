/*
 * Game callback for showing the switch-login dialog, stored by SGProxy.setEventListener.
 */
package com.cynevel.sdk.plugin.user;

public interface IEventListener {

    void onShowSwitchLoginDialog();
}
