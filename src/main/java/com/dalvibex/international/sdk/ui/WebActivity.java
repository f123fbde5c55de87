/*
 * Hosts an in-game WebView in one of three modes (floating window, login or payment) and bridges
 * the page to the native login, payment and analytics layers. The static openers gather session
 * data into one JSON string and start the activity with it. initView then reads the intent, wires
 * the WebView clients and exposes AndroidForJs to page scripts. The page drives everything through
 * H5GameMutually, whose "from" value selects the action, and native results go back through
 * callJsMethod. webType, userInfo and isError are shared by the bridge, the WebView callbacks and
 * the back handling, which reports a cancel or failure to LoginImpl or PayImpl according to the
 * mode before finishing.
 */
package com.dalvibex.international.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.Purchase;
import com.huawei.hms.jos.games.player.Player;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.OtherFunctionImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookLoginCallback;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginCallback;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GooglePayListener;
import com.dalvibex.international.sdk.othersdk.googlepay.GooglePayUtils1;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiLoginCallback;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiSdk;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.PhotoUtils;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ScreenUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;
import com.dalvibex.international.sdk.web.WanWebChromeClient;
import com.dalvibex.international.sdk.web.WanWebViewClient;
import com.dalvibex.international.sdk.web.WebHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    /**
     * Intent extra keys: openWebActivity writes them and initView reads them back, so the two must
     * stay in step.
     */
    private static final String TAG_URL = "WEB_URL";
    private static final String TAG_TYPE = "WEB_TYPE";
    private static final String TAG_EXTRA = "WEB_EXTRA";

    //悬浮球窗口
    public static final String TYPE_FLOAT = "WEB_FLOAT";
    //游戏中的登录界面
    public static final String TYPE_LOGIN = "WEB_LOGIN";
    //游戏中的支付界面
    public static final String TYPE_PAY = "WEB_PAY ";


    /**
     * Mode this instance was opened in, one of the TYPE_ constants; doBack and the
     * closeFloatWindow case branch on it, and a value matching none of them makes back press do
     * nothing.
     */
    private String webType;
    /**
     * JSON string built by openWebActivity, handed unchanged to the page when it asks with
     * getExtraData.
     */
    private String extraData;
    /**
     * Raw JSON from the page's loginSuccess message; it stays null until then, and whether it is
     * present decides if closing the login window reports success or failure.
     */
    private String userInfo;

    /**
     * True only while the current page is on the API host, as set in onPageStarted. Only then does
     * a main-frame load error swap in the local 404 page, so errors on other sites are left as the
     * WebView shows them.
     */
    private boolean isError = false;

    public static void openWebFloatView(Activity context, String url) {
        openWebActivity(context, url, TYPE_FLOAT, null);
    }


    public static void openWebLoginView(Activity context, String url) {
        openWebActivity(context, url, TYPE_LOGIN, null);
    }


    /**
     * The order, when given, travels as payInfo.getJson() under "orderInfo"; a null payInfo still
     * opens the page, just without that key.
     */
    public static void openWebPayView(Activity context, String url, PayInfo payInfo) {

        Map<String, Object> extraDataMap = new HashMap<>();
        if (payInfo != null) {
            extraDataMap.put("orderInfo", payInfo.getJson());
        }

        openWebActivity(context, url, TYPE_PAY, extraDataMap);
    }

    /**
     * Builds the JSON handed to the page: caller data first, then the session fields, so a caller
     * key named like a session key (for example "token") is overwritten. An empty url shows a
     * toast and starts nothing.
     */
    private static void openWebActivity(Activity context, String url, String type, Map<String, Object> dataMap) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("sever data error...");
            return;
        }

        Map<String, Object> uData = new HashMap<>();


        if (dataMap != null) {
            uData.putAll(dataMap);
        }

        // Only non-login modes carry the user id, the Facebook nickname and the role; the login
        // page receives just the token and the app and locale fields set below.
        if (!type.equals(TYPE_LOGIN)) {
            uData.put("uid", SpUtil.getUserId());
            // The nickname is added only while LoginImpl.isFacebook is set (facebookLogin sets it
            // on success) and only when a nickname was stored.
            if(LoginImpl.isFacebook && !TextUtils.isEmpty(SpUtil.getFacebookNikeName())){
                uData.put("nikeName", SpUtil.getFacebookNikeName());
            }
            String roleInfo = SpUtil.getRoleInfo();

            // Role info is parsed so that it nests in the JSON as an object rather than as a
            // quoted string; if parsing throws, the key is left out and the page still opens.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(roleInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                uData.put("roleInfo", jsonObject);
            }

        }
        // These five fields go to every mode, login included.
        uData.put("token", SpUtil.getSdkToken());
        uData.put("appName", AppUtils.getAppName());
        uData.put("show_ltd", SpUtil.getLogoShow());
        uData.put("language", AppUtils.getLanguage());
        uData.put("country", AppUtils.getCountry());


        String extraData = JsonUtils.mapToJsonString(uData);


        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TYPE, type);
        intent.putExtra(TAG_EXTRA, extraData);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain a WebView with id wan_webView, which initView looks up.
        setContentView(getLayoutId("wan_activity_common"));

        initView();
    }

    private void initView() {


        webType = getIntent().getStringExtra(TAG_TYPE);
        extraData = getIntent().getStringExtra(TAG_EXTRA);

        String url = getIntent().getStringExtra(TAG_URL);

        // A missing url closes the activity at once, before any WebView setup, so no clients or
        // bridge are registered.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("web url is null!");
            finish();
            return;
        }


        // The bridge object is created once per instance and exposed to page scripts under
        // WebHelper.JsName; its methods are the page's only route into native code here.
        if (androidForJs == null) androidForJs = new AndroidForJs();

        fq_webView = findViewById(getResId("wan_webView"));
        WebHelper.init(context, fq_webView);
        fq_webView.setBackgroundColor(Color.TRANSPARENT);
        fq_webView.addJavascriptInterface(androidForJs, WebHelper.JsName);

        fq_webView.setWebViewClient(new WanWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(url);
                // Strips the scheme from Constants.API_BASE and tests the rest as a substring, so
                // http and https pages on that host both count. Any other URL, including the local
                // 404 page, clears the flag.
                if (url.contains(Constants.API_BASE.replace("https://", "").replace("http://", ""))) {
                    isError = true;
                } else {
                    isError = false;
                }

                // The dialog is built lazily on the first page start and then reused. Cancelling
                // it with back runs doBack, so dismissing the loader also closes the activity and
                // reports a cancel in login or pay mode.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            doBack();
                        }
                    });
                }


                dialogShow();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the WebView calls the WebResourceRequest overload below, whose super
                // call forwards main-frame errors to this deprecated one, so returning early keeps
                // the same error from being handled twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                LogUtil.i(errorCode + " (api < 23) " + description);
                // The flag is cleared before loading the fallback, so a further error reported
                // before the 404 page starts cannot trigger another load.
                if (isError) {
                    isError = false;
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.i(error.getErrorCode() + " (api >= 23) " + error.getDescription().toString() + request.isForMainFrame());
                // Sub-resource failures such as a missing image are ignored here; only a failed
                // main-frame load on the API host replaces the page.
                if (isError && request.isForMainFrame()) {
                    isError = false;
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
                // Dismisses the loader on every error, main frame or not.
                dialogDismiss();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Paired with dialogShow in onPageStarted; each new navigation shows the same
                // dialog again.
                dialogDismiss();
            }
        });

        fq_webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to FileUtils instead of being navigated to, so the page
                // stays where it is.
                ToastUtil.showShort("downloading...");
                FileUtils.download(url);
            }
        });


        // All four chooser entry points store the WebView's callback and open the album, and the
        // chosen photo is delivered later in onActivityResult. The three openFileChooser overloads
        // keep the single-Uri callback in uploadMessage; onShowFileChooser keeps the array
        // callback in uploadMessageAboveL.
        fq_webView.setWebChromeClient(new WanWebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {

                uploadMessage = filePathCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
                uploadMessage = filePathCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {

                uploadMessage = filePathCallback;
                choosePhoto();

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams param) {
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                // Returning true tells the WebView the app will answer filePathCallback itself;
                // onActivityResult does so with the photo or with null.
                return true;
            }


        });

        fq_webView.loadUrl(url);

    }

    private ProgressDialog progressDialog;

    /**
     * Both dialog helpers skip all work when the activity held in context is destroyed or
     * finishing, since showing or dismissing a dialog on a dead window can throw. Both do nothing
     * before the dialog exists.
     */
    private void dialogDismiss() {
        if (context != null) {
            if (!context.isDestroyed() && !context.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }

    }

    private void dialogShow() {
        if (context != null) {
            if (!context.isDestroyed() && !context.isFinishing()) {
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }
        }
    }

    private AndroidForJs androidForJs;
    private PhotoUtils photoUtils;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * PhotoUtils is fetched once and kept, because onActivityResult asks the same instance whether
     * the pick succeeded and where the photo was saved.
     */
    private void choosePhoto() {
        if (photoUtils == null) {
            photoUtils = PhotoUtils.getInstance(context);
        }

        photoUtils.openAlbum();
    }

    /**
     * The result goes to the page's facebookLoginResult as JSON. On success it holds the requested
     * type, userToken, result 1 and the nickname if present; on error it holds only the type and
     * result 0.
     */
    private void facebookLogin(String type) {
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);
        FacebookSdk.login(this, new FacebookLoginCallback() {
            @Override
            public void onSuccess(String token, String nikeName) {
                map.put("userToken", token);
                map.put("result", 1);
                if (!TextUtils.isEmpty(nikeName)) {
                    map.put("nikeName", nikeName);
                }
                String json = JsonUtils.mapToJsonString(map);
                // This flag makes later openWebActivity calls include the stored Facebook
                // nickname.
                LoginImpl.isFacebook = true;
                LogUtil.i("facebook login success====");
                callJsMethod("facebookLoginResult", json);
            }

            @Override
            public void onError(String msg) {
                map.put("result", 0);
                String json = JsonUtils.mapToJsonString(map);
                callJsMethod("facebookLoginResult", json);

            }
        });
    }

    /**
     * Same shape as facebookLogin, but reported to googleLoginResult and without a nickname.
     */
    private void googleLogin(String type) {
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);
        GoogleLoginHelper.googleLogin(context, new GoogleLoginCallback() {

            @Override
            public void onSuccess(String token) {
                map.put("userToken", token);
                map.put("result", 1);
                String json = JsonUtils.mapToJsonString(map);
                LoginImpl.isFacebook = true;
                LogUtil.i("google login success====");
                callJsMethod("googleLoginResult", json);
            }

            @Override
            public void onError(String msg) {
                map.put("result", 0);
                String json = JsonUtils.mapToJsonString(map);
                callJsMethod("googleLoginResult", json);
            }
        });
    }

    /**
     * On success the Huawei player's id, level, sign timestamp and signature go to
     * huaweiLoginResult with result 1; on error only the type and result 0 are sent.
     */
    private void huaweiLogin(String type) {
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);
        HuaWeiSdk.login(context, new HuaWeiLoginCallback() {
            @Override
            public void onSuccess(Player player) {
                LogUtil.i("huawei login success====");
                map.put("result", 1);
                map.put("playerId", player.getPlayerId());
                map.put("playerLevel", player.getLevel());
                map.put("timestamp", player.getSignTs());
                map.put("playerSign", player.getPlayerSign());
                String json = JsonUtils.mapToJsonString(map);
                LogUtil.i("huawei login success====");
                callJsMethod("huaweiLoginResult", json);
            }

            @Override
            public void onError(String msg) {
                map.put("result", 0);
                LogUtil.i("huawei login fail====");
                String json = JsonUtils.mapToJsonString(map);
                callJsMethod("huaweiLoginResult", json);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
        HuaWeiSdk.onLoginActivityResult(context, requestCode, resultCode, data);
        try {
            Uri uri = null;
            // On success the saved photo path becomes a file Uri. The array callback wins when
            // both are set, and each callback is nulled after use so it is answered once.
            if (photoUtils != null && photoUtils.isSuccess(requestCode, resultCode, data)) {
                uri = Uri.fromFile(new File(photoUtils.getPhotoPath()));
                if (uploadMessageAboveL != null) {
                    Uri[] uris = {uri};
                    uploadMessageAboveL.onReceiveValue(uris);
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }
            }

            // A null reply tells the WebView the pick was cancelled and frees the chooser for the
            // next file input.
            if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data)) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }

        } catch (Exception e) {
            // Any exception from the photo handling is only logged; the super call below still
            // runs.
            LogUtil.i("get photo Exception");
        }


        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Page scripts call H5GameMutually(from, values), where "from" names the action and "values"
     * is a JSON string read with JsonUtils. These calls arrive on a WebView thread, not the UI
     * thread, which is why finishing and view work are posted with runOnUiThread.
     */
    public class AndroidForJs {
        @JavascriptInterface
        public void H5GameMutually(String from, String values) {
            LogUtil.i("--> " + from);
            LogUtil.i(values);
            // Switching on a String throws NullPointerException when "from" is null; an unknown
            // action name falls through and does nothing.
            switch (from) {
                case "closeLoginWindow"://登录界面关窗口

                    // Reports success with the stored userInfo if the page already sent
                    // loginSuccess, otherwise a failure with reason "cancel", then closes.
                    loginClose("cancel");


                    break;
                case "googleLogin":
                    String googleLoginType = JsonUtils.getStringValue(values, "type");
                    googleLogin(googleLoginType);
                    break;
                case "closeFloatWindow":

                    // In pay mode the float close also reports a payment cancel, so the pay caller
                    // hears back before the window goes.
                    if (webType.equals(TYPE_PAY)) {
                        payCancel();
                    } else {
                        closeWebView();
                    }

                    break;
                case "closePayWindow":
                    payCancel();
                    break;
                case "loginSuccess":
                    // The data is only stored here; the login is reported when the login window
                    // closes, through loginClose or doBack.
                    userInfo = values;
                    break;
                case "screenshot"://截屏
                    screenshot(values);

                    break;
                case "facebookLogin":
                    String facebookLoginType = JsonUtils.getStringValue(values, "type");
                    facebookLogin(facebookLoginType);
                    break;

                case "huaweiLogin":
                    String huaweiLoginType = JsonUtils.getStringValue(values, "type");
                    huaweiLogin(huaweiLoginType);
                    break;
                case "googlePay":
                    // Buys productId against orderId taken from values; the outcome goes to
                    // PayImpl, not back to the page.
                    new GooglePayUtils1(context).googlePay(JsonUtils.getStringValue(values, "productId"),
                            JsonUtils.getStringValue(values, "orderId"), null, new GooglePayListener() {
                                @Override
                                public void onSuccess(Purchase purchase) {
                                    PayImpl.getInstance(context).paySuccess();
                                }

                                @Override
                                public void onError(int code, String info) {
                                    PayImpl.getInstance(context).payError(info);
                                }
                            });
                    break;
                case "otherSdkLoginError":
                    // Signs out of Facebook and Google together, whichever one was used.
                    FacebookSdk.logout();
                    GoogleLoginHelper.signOut();
                    break;
                case "switchUser":
                    logout();
                    break;
                case "copy":
                    String content = JsonUtils.getStringValue(values, "content");
                    LogUtil.i(content);
                    copy(content);
                    break;
                case "getExtraData":
                    // Sends back the JSON built in openWebActivity for this launch.
                    callJsMethod("getExtraData", extraData);
                    break;
                case "closeErrorPage":
                    // Clears the error flag and closes the whole activity rather than navigating
                    // back from the 404 page.
                    isError = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
                case "facebookShare":
                    String msg = JsonUtils.getStringValue(values, "msg");
                    String url = JsonUtils.getStringValue(values, "url");

                    FacebookShareActivity.openFacebookShareView(context, msg, url, new FbShareCallback() {
                        @Override
                        public void onSuccess(String shareId) {
                            LogUtil.i("分享成功");
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Produces javascript:facebookShareSuccess('') so the page's
                                    // handler runs with an empty argument; loadUrl must run on the
                                    // UI thread, hence the post. Cancel and error are only logged,
                                    // so the page hears only of success.
                                    fq_webView.loadUrl(String.format("javascript:%s('%s')", "facebookShareSuccess", ""));
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            LogUtil.i("分享取消");
                        }

                        @Override
                        public void onError(String errorMsg) {
                            LogUtil.i("分享失败：" + errorMsg);
                        }
                    });

                    break;
                case "tokenInvaild":
                    // Marks the session token invalid and closes without reporting a login or
                    // payment result.
                    LoginImpl.getInstance().setTokenInVail();
                    finish();
                    break;
                case "paySuccess":
                    LogUtil.i("web paySuccess...");
                    String amount = JsonUtils.getStringValue(values, "amount");
                    String orderId = JsonUtils.getStringValue(values, "orderId");
                    String currencyCode = JsonUtils.getStringValue(values, "currencyCode");
                    // A purchase is counted only when the page sends an amount; orderId and
                    // currencyCode are passed even if empty. For example, amount "4.99" with no
                    // currencyCode is still counted, while a missing amount is only logged.
                    if (!TextUtils.isEmpty(amount)) {
                        EventCountUtil.paySuccess(amount, currencyCode, orderId, "web");
                        LogUtil.i("counted :" + orderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
                    } else {
                        LogUtil.i("web paySuccess: amount is null");
                    }

                    break;
                case "showChooseLogin":
                    EventCountUtil.openLoginPage();
                    break;
                case "chooseLogin":
                    String type = JsonUtils.getStringValue(values, "type");
                    LogUtil.i("********* login choose type : " + type + " *********");
                    // Only quick, account and facebook choices are counted; any other type, google
                    // included, is just logged.
                    if ("quick".equals(type)) {
                        EventCountUtil.fastLoginClick();
                    } else if ("account".equals(type)) {
                        EventCountUtil.accountLoginClick();
                    } else if ("facebook".equals(type)) {
                        EventCountUtil.fBLoginClick();
                    }

                    break;
                case "accountBinding":
                    OtherFunctionImpl.getInstance().guestBindingSuccess();
                    break;
            }

        }


        /**
         * Used by the closeLoginWindow action with reason "cancel"; the reason matters only on the
         * failure branch.
         */
        public void loginClose(String reason) {
            if (!TextUtils.isEmpty(userInfo)) {

                loginSuccess(userInfo);

            } else {

                LoginImpl.getInstance().loginFailed(reason);
            }


            closeWebView();
        }

        private void payCancel() {
            // Reports the cancel before closing, so the pay caller is answered first.
            PayImpl.getInstance(context).payError("cancel");
            closeWebView();

        }

        private void closeWebView() {
            // Posted to the UI thread because bridge calls run on a WebView thread.
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * "values" is the JSON the page sent with loginSuccess. Registration and per-type success
         * events fire only for new users ("isNewUser" exactly "1"). Every login then stores the
         * uid, passes isGuest on and hands LoginImpl a UserInfo holding the uid, timestamp and
         * sign.
         */
        private void loginSuccess(String values) {
            String isNewUser = JsonUtils.getStringValue(values, "isNewUser");
            String uid = JsonUtils.getStringValue(values, "uid");
            String timeStamp = JsonUtils.getStringValue(values, "timestamp");
            String sign = JsonUtils.getStringValue(values, "sign");
            String isShowFloat = JsonUtils.getStringValue(values, "isShowFloat");
            String loginType = JsonUtils.getStringValue(values, "loginType");


            LogUtil.i(
                    "isNewUser:" + isNewUser + " \n" +
                            "uid:" + uid + " \n" +
                            "timeStamp:" + timeStamp + " \n" +
                            "sign:" + sign + " \n" +
                            "isShowFloat:" + isShowFloat + " \n" +
                            "loginType:" + loginType
            );
            if ("1".equals(isNewUser)) {
                EventCountUtil.registerSuccess(uid);

                if (TextUtils.isEmpty(loginType)) {
                    LogUtil.e("no login type...");
                }
                LogUtil.i("********* login type : " + loginType + " *********");
                // Google is counted here, although chooseLogin does not count a google click.
                if ("quick".equals(loginType)) {
                    EventCountUtil.fastLoginSuccess();
                } else if ("account".equals(loginType)) {
                    EventCountUtil.accountLoginSuccess();
                } else if ("facebook".equals(loginType)) {
                    EventCountUtil.fBLoginSuccess();
                } else if ("google".equals(loginType)) {
                    EventCountUtil.googleLoginSuccess();
                }
            }

            String isGuest = JsonUtils.getStringValue(values, "isGuest");

            LoginImpl.getInstance().setIsVisitor(isGuest);

            SpUtil.setUserId(uid);

            UserInfo user = new UserInfo();
            user.setSign(sign);
            user.setTimeStamp(timeStamp);
            user.setUid(uid);

            // The float is shown only when isShowFloat is exactly "1"; "0", "true" or a missing
            // value all give false.
            boolean needShow = (!TextUtils.isEmpty(isShowFloat) && "1".equals(isShowFloat));


            LoginImpl.getInstance().loginSuccess(user, needShow);
        }


        private void screenshot(String values) {

            if (PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Bitmap screenShot = ScreenUtils.screenShot(context, false);
                FileUtils.saveImage(screenShot);
            } else {
                // No rationale is also the answer before the first request, so the permission is
                // asked for either way.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastUtil.showShort(context.getString(ResourceUtil.getResStr("wan_toast_permission_storage")));
                }
                // Request code 1; when the permission is missing, this call takes no screenshot.
                PermissionHelper.requestPermission(context, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }


        }


        private void logout() {
            // switchUser only informs LoginImpl; the web view stays open.
            LoginImpl.getInstance().logoutSuccess();
        }

    }

    /**
     * Back never steps through the WebView's history; it always goes through doBack, the same path
     * as cancelling the loading dialog.
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * Float mode just closes. Login mode reports "cancel" only when no loginSuccess has arrived;
     * otherwise it closes without reporting success, unlike loginClose. Pay mode always reports
     * "cancel". Any other webType leaves the activity open.
     */
    private void doBack() {

        if (webType.equals(TYPE_FLOAT)) {
            finish();
        } else if (webType.equals(TYPE_LOGIN)) {
            if (TextUtils.isEmpty(userInfo)) {
                LoginImpl.getInstance().loginFailed("cancel");
            }
            finish();
        } else if (webType.equals(TYPE_PAY)) {
            PayImpl.getInstance(context).payError("cancel");
            finish();
        }

    }


}
