/*
 * Receives Firebase Cloud Messaging callbacks for the app. A newly issued registration token is
 * handed to FirebasePushHelper to be stored. Incoming messages are only written to the log;
 * neither their data nor their notification is acted on here.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvibex.international.sdk.utils.LogUtil;

/**
 * 接收Firebase发送的自定义消息
 *
 */
@SuppressWarnings("all")
public class FirebaseFcmSevice extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        LogUtil.i("FirebaseFcmSevice - > Refreshed token: " + token);
        // Persists the token and sets the token status to true, which also stores the current
        // Firebase project ID and sender ID.
        FirebasePushHelper.getInstance().updateToken(token);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtil.e("getFrom:" + remoteMessage.getFrom());
        LogUtil.e("getMessageId:" + remoteMessage.getMessageId());
        LogUtil.e("getSenderId:" + remoteMessage.getSenderId());
        LogUtil.e("getMessageType:" + remoteMessage.getMessageType());
        // Logs the message's data map; an empty payload prints as an empty map.
        LogUtil.e("getMessageType:" + remoteMessage.getData().toString());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.e("Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.e("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
