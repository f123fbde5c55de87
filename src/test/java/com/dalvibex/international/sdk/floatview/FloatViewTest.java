/*
 * Checks the floating view the SDK adds to the game's content view after login. It shows the
 * server's logo and menu images from the local cache, turns red while menu items are unread, and
 * opens float pages from menu items. Tests change SdkFloatStub.MENU to vary the server's menu, and
 * read the logo's state from one pixel of its bitmap. FloatInfo is also built directly to check
 * when a float is shown and how a changed image URL evicts the cached file.
 */
package com.dalvibex.international.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvibex.international.sdk.SdkRun;
import com.dalvibex.international.sdk.WanApplication;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.SdkFloatStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = WanApplication.class)
public class FloatViewTest {
    /**
     * Base URL of the stub's float images, used to check the image cache.
     */
    private static final String IMG = "http://127.0.0.1:18080/float/img/";
    /**
     * Pixel colours of the stub's logo images: BLUE for the plain logo, RED while messages are
     * unread, CLOSE while the menu is open.
     */
    private static final int BLUE = 0xFF1E88E5, RED = 0xFFE53935, CLOSE = 0xFF546E7A;

    @Test
    public void loginShowsTheServersFloatWhoseMenuOpensItsPages() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        run.login("type=quick");
        LinearLayout floatView = floatView(run.game);
        ImageLoader.LocalCache cache = ImageLoader.getInstance().getLocalCache();
        // Login downloads the float's images into the local cache before showing it.
        assertTrue(cache.hasCache(IMG + "logo_right_msg.png") && cache.hasCache(IMG + "close_left.png") && cache.hasCache(IMG + "service.png"));

        // Child 0 is the logo and child 1 the menu, which stays hidden until the logo is tapped.
        ViewGroup menu = (ViewGroup) floatView.getChildAt(1);
        assertEquals(View.GONE, menu.getVisibility());
        floatView.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(CLOSE, logoColour(floatView));
        // A menu item starts a TYPE_FLOAT WebActivity at the float page for its type and closes
        // the menu.
        menu.getChildAt(0).performClick();
        Intent page = shadowOf(run.game).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/float/page?type=notice", page.getStringExtra("WEB_URL"));
        assertEquals(WebActivity.TYPE_FLOAT, page.getStringExtra("WEB_TYPE"));
        assertEquals(View.GONE, menu.getVisibility());

        // Logout removes the float view once the main looper has run.
        WanGame.getInstance().logout(run.game);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatView.getParent());
    }

    @Test
    public void redPointStaysUntilEveryNewMessageIsOpened() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        // The extra mail item copies the notice entry for this login only; finally removes it so
        // other tests get the default menu.
        SdkFloatStub.MENU.put("mail", SdkFloatStub.MENU.get("notice"));
        try {
            run.login("type=quick");
        } finally {
            SdkFloatStub.MENU.remove("mail");
        }
        LinearLayout floatView = floatView(run.game);
        ViewGroup menu = (ViewGroup) floatView.getChildAt(1);
        assertEquals(2, menu.getChildCount());
        assertEquals(RED, logoColour(floatView));
        for (int i = 0; i < 2; i++) {
            // Child 1 of each menu item is its red point; after the first item is read a message
            // is still flagged, after the second none is.
            View redPoint = ((ViewGroup) menu.getChildAt(i)).getChildAt(1);
            assertEquals(View.VISIBLE, redPoint.getVisibility());
            floatView.getChildAt(0).performClick();
            menu.getChildAt(i).performClick();
            assertEquals(View.GONE, redPoint.getVisibility());
            assertEquals(i == 0, SpUtil.isFloatMsg());
        }
        assertEquals(BLUE, logoColour(floatView));

        // onDestroy also removes the float view.
        WanGame.getInstance().onDestroy(run.game);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatView.getParent());

        // Changing the service entry makes it new again, so the next login turns the logo red.
        SdkFloatStub.MENU.put("service", SdkFloatStub.MENU.get("service") + 1);
        // Cleared so login waits for the new onLoginSuccess.
        run.user = null;
        run.login("type=quick");
        assertEquals(RED, logoColour(floatView(run.game)));
    }

    @Test
    public void noFloatForAUserWithoutItOrAnIncompleteConfig() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        WebActivity page = run.openPage(() -> WanGame.getInstance().login(run.game));
        JSONObject user = new JSONObject(SdkRun.pageCall("/user/login", "type=quick&token=" + SdkRun.token(page)));
        // With isShowFloat "0" in the login answer, no float info is requested.
        SdkRun.page(page).H5GameMutually("loginSuccess", user.put("isShowFloat", "0").toString());
        SdkRun.page(page).H5GameMutually("closeLoginWindow", "");
        SdkRun.waitFor(() -> run.user != null);
        // Gives a float request time to appear before checking that none was logged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SdkRun.logged("/float/info"));

        // isShowFloat needs all four logo images and a non-empty menu; an empty menu, a blank
        // right_msg_img or an empty string gives false.
        String logo = "{\"logo\":{\"left_img\":\"a\",\"left_msg_img\":\"b\",\"right_img\":\"c\",\"right_msg_img\":\"d\"},\"menu\":";
        String item = "[{\"type\":\"notice\",\"img\":\"e\",\"time\":\"1\"}]}";
        assertTrue(new FloatInfo(logo + item).isShowFloat());
        assertFalse(new FloatInfo(logo + "[]}").isShowFloat());
        assertFalse(new FloatInfo(logo.replace("\"d\"", "\"\"") + item).isShowFloat());
        assertFalse(new FloatInfo("").isShowFloat());
    }

    @Test
    public void aChangedImageUrlDropsTheOldCachedImage() throws Exception {
        new SdkRun();
        ImageLoader.LocalCache cache = ImageLoader.getInstance().getLocalCache();
        // Two FloatInfo objects differ only in left_img, so only that image's cache should change.
        String json = "{\"logo\":{\"left_img\":\"%s\",\"right_img\":\"" + IMG + "logo_right.png\"}}";
        new FloatInfo(String.format(json, IMG + "logo_left.png"));
        assertTrue(ImageLoader.getInstance().download(IMG + "logo_left.png") && ImageLoader.getInstance().download(IMG + "logo_right.png"));

        // A new left_img URL drops the old file from the cache, keeps the right image and stores
        // the new URL under "left_img".
        new FloatInfo(String.format(json, IMG + "logo_left_msg.png"));
        assertFalse(cache.hasCache(IMG + "logo_left.png"));
        assertTrue(cache.hasCache(IMG + "logo_right.png"));
        assertEquals(IMG + "logo_left_msg.png", SpUtil.get("left_img", ""));
    }

    /**
     * The float view is the content view's last child once it is a LinearLayout; waits until it is
     * attached.
     */
    private static LinearLayout floatView(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        SdkRun.waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof LinearLayout);
        return (LinearLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private static int logoColour(LinearLayout floatView) {
        // Reads the logo bitmap's pixel at (48, 48) to tell which logo image is shown.
        return ((BitmapDrawable) ((ImageView) floatView.getChildAt(0)).getDrawable()).getBitmap().getPixel(48, 48);
    }
}
