/*
 * Connects the game to HUAWEI sign-in and in-app purchases. init must run first, because it
 * creates the IAP client that checkPurchases, pay, onPayActivityResult and consume use. login and
 * pay each open a store page and keep their callback in a static field. The host activity has to
 * pass results to onLoginActivityResult and onPayActivityResult to finish them. A new payment and
 * the check of owned purchases both end in serverCheck, which posts the purchase data with its
 * signatures in one request.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

import android.app.Activity;
import android.content.Intent;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * HUAWEI sign-in and IAP: owned purchases and new ones go through the server's check, and only
 * the purchases it accepts are consumed and counted.
 */
public class HuaWeiSdk {
    private static final String PAY_TYPE = "huawei";
    /**
     * Price type 0 is sent with every owned-purchase query and purchase request, so both work only
     * on consumable products.
     */
    private static final int PRICE_TYPE_CONSUMABLE = 0;
    /**
     * Request codes tell the store pages apart when their results come back through the host
     * activity.
     */
    private static final int REQUEST_LOGIN = 6001;
    private static final int REQUEST_PAY = 6002;
    private static final int REQUEST_SIGN_IN = 6003;

    private static IapClient iapClient;
    private static HuaweiIdAuthService authService;
    private static HuaWeiLoginCallback loginCallback;
    /**
     * Kept from the last pay call for onPayActivityResult; a second pay before the first returns
     * replaces both fields, so the first result goes to the newer listener.
     */
    private static Activity payActivity;
    private static HuaWeiPayListener payListener;

    public static void init(Activity context) {
        JosApps.getJosAppsClient(context).init();
        iapClient = Iap.getIapClient(context);
    }

    public static void login(Activity context, HuaWeiLoginCallback callback) {
        loginCallback = callback;
        authService = HuaweiIdAuthManager.getService(context, HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        context.startActivityForResult(authService.getSignInIntent(), REQUEST_LOGIN);
    }

    public static void onLoginActivityResult(final Activity context, int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no login pending, are ignored, so the host can
        // forward every result here.
        if (requestCode != REQUEST_LOGIN || loginCallback == null) {
            return;
        }
        final HuaWeiLoginCallback callback = loginCallback;
        // One failure listener serves both steps, so a failed auth parse and a failed player
        // lookup are reported the same way.
        final OnFailureListener onFailure = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onError(e.getMessage());
            }
        };
        HuaweiIdAuthManager.parseAuthResultFromIntent(data).addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                // A parsed sign-in is not yet success: the current game player is fetched first
                // and handed to the callback.
                Games.getPlayersClient(context).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        callback.onSuccess(player);
                    }
                }).addOnFailureListener(onFailure);
            }
        }).addOnFailureListener(onFailure);
    }

    public static void signOut() {
        if (authService != null) {
            authService.signOut();
            // Cleared so that a second signOut does nothing until the next login.
            authService = null;
        }
    }

    /**
     * Sends owned, unconsumed purchases to the server. During a player's payment a missing
     * HUAWEI ID sign-in is offered; the background check stays silent.
     */
    public static void checkPurchases(final Activity context, final String actionType, final HuaWeiCheckListener listener) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(PRICE_TYPE_CONSUMABLE);
        iapClient.obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Every owned, unconsumed purchase string and its signature go to serverCheck; an
                // empty list counts as success there.
                serverCheck(context, result.getInAppPurchaseDataList(), result.getInAppSignature(), listener);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The sign-in page is offered only when actionType is not
                // PayImpl.ACTION_LOGIN_PAY, the error is an IapApiException, and its status is
                // ORDER_HWID_NOT_LOGIN with a resolution.
                if (!PayImpl.ACTION_LOGIN_PAY.equals(actionType) && e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN && status.hasResolution()) {
                        status.startResolutionForResult(context, REQUEST_SIGN_IN);
                    }
                }
                // The listener gets the error in every failure case, even right after the sign-in
                // page was started.
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * Buys payInfo's product with the server's order id as developer payload; the store's page
     * answers in onPayActivityResult.
     */
    public static void pay(final Activity context, PayInfo payInfo, final HuaWeiPayListener listener) {
        payActivity = context;
        payListener = listener;
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(payInfo.getProductId());
        req.setPriceType(PRICE_TYPE_CONSUMABLE);
        req.setDeveloperPayload(payInfo.getExtraInfo());
        iapClient.createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // A status with a resolution carries the store's payment page; starting it returns
                // the outcome through onPayActivityResult with REQUEST_PAY.
                if (status.hasResolution()) {
                    status.startResolutionForResult(context, REQUEST_PAY);
                } else {
                    listener.onError(status.getStatusCode() + ": " + status.getStatusMessage());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    public static void onPayActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PAY || payListener == null) {
            return;
        }
        PurchaseResultInfo info = iapClient.parsePurchaseResultInfoFromIntent(data);
        // Any return code other than ORDER_STATE_SUCCESS ends the payment here with code and
        // message, and no server call is made.
        if (info.getReturnCode() != OrderStatusCode.ORDER_STATE_SUCCESS) {
            payListener.onError(info.getReturnCode() + ": " + info.getErrMsg());
            return;
        }
        // The single purchase and its signature are wrapped in one-element lists, so the same
        // check serves both new and owned purchases.
        serverCheck(payActivity, Collections.singletonList(info.getInAppPurchaseData()),
                Collections.singletonList(info.getInAppDataSignature()), payListener);
    }

    private static void serverCheck(Activity context, final List<String> purchases, List<String> signatures, final HuaWeiCheckListener listener) {
        // No purchases means nothing to verify, which is reported as success without a request.
        if (purchases == null || purchases.isEmpty()) {
            listener.onSuccess();
            return;
        }
        JSONArray payData = new JSONArray();
        try {
            for (int i = 0; i < purchases.size(); i++) {
                // Purchases and signatures are paired by index, so both lists must be in the same
                // order and of equal length.
                payData.put(new JSONObject().put("purchaseData", purchases.get(i)).put("signature", signatures.get(i)));
            }
        } catch (JSONException e) {
            listener.onError(e.getMessage());
            return;
        }
        WanRequestHelper.getPayCallback(context, PAY_TYPE, payData.toString(), new HttpCallback() {
            @Override
            public void onHttpSuccess(String response) {
                // The response lists the purchase tokens the server accepted. For example,
                // purchases with tokens A and B and a response of [B] consume only B and report
                // success, while a response of [] consumes nothing and reports an error.
                List<String> accepted = JsonUtils.getStringJSONArray(response);
                for (String purchase : purchases) {
                    String token = JsonUtils.getStringValue(purchase, "purchaseToken");
                    if (accepted.contains(token)) {
                        // The count info is parsed again from the same response for each accepted
                        // purchase; consume picks the entries matching its token.
                        consume(purchase, token, JsonUtils.getPayCountInfo(response));
                    }
                }
                // The listener is answered right after the consume requests start, without waiting
                // for them to finish.
                if (accepted.isEmpty()) {
                    listener.onError("server accepted no purchase");
                } else {
                    listener.onSuccess();
                }
            }

            @Override
            public void onHttpError(String msg) {
                listener.onError(msg);
            }
        });
    }

    private static void consume(final String purchase, final String token, final List<Map<String, String>> countList) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(token);
        iapClient.consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Only entries whose purchaseToken equals this purchase's token are counted, with
                // the amount and currency from the server and the developer payload from the
                // purchase data.
                for (Map<String, String> count : countList) {
                    if (token.equals(count.get("purchaseToken"))) {
                        EventCountUtil.paySuccess(count.get("amount"), count.get("currency"), JsonUtils.getStringValue(purchase, "developerPayload"), PAY_TYPE);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed consume is only logged; the listener was already answered, and the
                // purchase stays unconsumed.
                LogUtil.e("huawei consume error: " + e.getMessage());
            }
        });
    }
}
