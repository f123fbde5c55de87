/*
 * All state is static, so at most one float exists at a time, tied to one activity.
 * createLogoFloatView first removes any earlier float, then builds the logo and menu only from
 * images already in ImageLoader's local cache. It attaches the row to the activity's content view
 * and docks it left. The click and touch handlers then change the menu, dock side and logo image
 * on the UI thread. removeLogoFloatView and setVisible can be called from any thread because they
 * post their view work, but creation touches views directly and must run on the UI thread.
 */
package com.dalvibex.international.sdk.floatview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

/**
 * The float view over the game's activity: a logo docked at the left or right edge (drag to move
 * it, it docks at the nearer edge), whose tap opens or closes the menu beside it. The logo shows
 * its red point image while SpUtil's float message state is set; a menu item shows its own red
 * point until it is opened. While the menu is open the logo shows the close image, if any.
 */
public class FloatManager {
    /**
     * Null whenever no float is shown; setVisible and removeLogoFloatView test floatView for that.
     */
    private static Activity activity;
    private static FloatInfo floatInfo;
    private static LinearLayout floatView;
    private static ImageView logoView;
    private static LinearLayout menuView;
    /**
     * The dock side, which refreshLogo uses to choose the left or right variant of each image.
     */
    private static boolean isLeft;

    public static void createLogoFloatView(Activity context, FloatInfo info) {
        // This runs even when the new arguments are rejected below, so a bad call still removes
        // the old float.
        removeLogoFloatView();
        if (context == null || context.isFinishing() || info == null) {
            return;
        }
        // Both plain logos must be cached, because refreshLogo falls back to them whenever a
        // message or close image is absent.
        if (bitmap(info.getLogoLeft()) == null || bitmap(info.getLogoRight()) == null) {
            LogUtil.e("float logo image is missing");
            return;
        }
        // activity must be set before dp and addMenuItem, which read it.
        activity = context;
        floatInfo = info;

        floatView = new LinearLayout(context);
        floatView.setGravity(Gravity.CENTER_VERTICAL);
        logoView = new ImageView(context);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu, then refreshLogo may swap in the close image while it is open.
                menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                refreshLogo();
            }
        });
        logoView.setOnTouchListener(new DragListener());
        // At density 2.0, dp(48) gives 48*2+0.5 = 96.5, truncated to 96 px.
        floatView.addView(logoView, new LinearLayout.LayoutParams(dp(48), dp(48)));

        menuView = new LinearLayout(context);
        menuView.setVisibility(View.GONE);
        try {
            if (!TextUtils.isEmpty(info.getBgColor())) {
                menuView.setBackgroundColor(Color.parseColor(info.getBgColor()));
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e("float bg_color error: " + info.getBgColor());
        }
        // Items whose image is not cached are skipped, so the menu can hold fewer items than the
        // list.
        for (FloatMenu menu : info.getMenuList()) {
            addMenuItem(menu);
        }
        floatView.addView(menuView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(80);
        ((ViewGroup) context.findViewById(android.R.id.content)).addView(floatView, params);
        // This must follow addView, because dock reads floatView's layout params; it also sets the
        // first logo image.
        dock(true);
    }

    public static void removeLogoFloatView() {
        // The old view and activity are captured and every field is cleared at once, so later
        // calls see no float while the detach itself waits for the UI thread. Both were set
        // together, so context is non-null here.
        final View view = floatView;
        final Activity context = activity;
        floatView = null;
        logoView = null;
        menuView = null;
        floatInfo = null;
        activity = null;
        if (view == null) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the view was already detached, the posted removal does nothing.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
    }

    public static void setVisible(final boolean visible) {
        final View view = floatView;
        if (view == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // menuView is read when this runs and may have been cleared by then. Hiding also
                // closes the menu, so it is not open when shown again, and refreshLogo swaps any
                // close image back.
                if (!visible && menuView != null) {
                    menuView.setVisibility(View.GONE);
                    refreshLogo();
                }
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private static void addMenuItem(final FloatMenu menu) {
        // Without a cached image the item is not added at all.
        Bitmap image = bitmap(menu.getImg());
        if (image == null) {
            LogUtil.e("float menu image is missing: " + menu.getType());
            return;
        }
        FrameLayout item = new FrameLayout(activity);
        ImageView icon = new ImageView(activity);
        icon.setImageBitmap(image);
        item.addView(icon, new FrameLayout.LayoutParams(dp(40), dp(40)));

        final View redPoint = new View(activity);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redPoint.setBackground(dot);
        // The red point shows while SpUtil reports an unread message for this type and time.
        redPoint.setVisibility(SpUtil.hasFloatMenuMsg(menu.getType(), menu.getTime()) ? View.VISIBLE : View.GONE);
        item.addView(redPoint, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END));

        item.setPadding(dp(4), dp(4), dp(4), dp(4));
        // The click handler reads each item's FloatMenu back from this tag.
        item.setTag(menu);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This marks the item read, then rescans every item so the logo's message flag
                // clears only when none has a message left. For example, with A and B both unread,
                // tapping A leaves the flag set because of B.
                SpUtil.saveFloatMenuMsg(menu.getType(), menu.getTime());
                redPoint.setVisibility(View.GONE);
                boolean hasMsg = false;
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    // Every child of menuView was added here with a FloatMenu tag, so the cast
                    // holds.
                    FloatMenu other = (FloatMenu) menuView.getChildAt(i).getTag();
                    hasMsg |= SpUtil.hasFloatMenuMsg(other.getType(), other.getTime());
                }
                SpUtil.setFloatMsg(hasMsg);
                menuView.setVisibility(View.GONE);
                refreshLogo();
                // The menu closes before the page opens.
                WebActivity.openWebFloatView(activity, menu.getUrl());
            }
        });
        menuView.addView(item);
    }

    private static void refreshLogo() {
        boolean menuOpen = menuView.getVisibility() == View.VISIBLE;
        String url;
        // Priority: the close image while the menu is open and showClose is set, then the message
        // logo, then the plain logo.
        if (menuOpen && floatInfo.isShowClose()) {
            url = isLeft ? floatInfo.getCloseLeft() : floatInfo.getCloseRight();
        } else if (SpUtil.isFloatMsg()) {
            url = isLeft ? floatInfo.getLogoLeftMsg() : floatInfo.getLogoRightMsg();
        } else {
            url = isLeft ? floatInfo.getLogoLeft() : floatInfo.getLogoRight();
        }
        Bitmap logo = bitmap(url);
        // If the chosen image is not cached, the plain logo for the same side is used. For
        // example, docked right with a message and no cached logoRightMsg, logoRight shows.
        logoView.setImageBitmap(logo != null ? logo : bitmap(isLeft ? floatInfo.getLogoLeft() : floatInfo.getLogoRight()));
    }

    /**
     * The menu opens on the inner side of the logo.
     */
    private static void dock(boolean left) {
        // This is set before refreshLogo so the images for the new side are picked.
        isLeft = left;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatView.getLayoutParams();
        params.gravity = Gravity.TOP | (left ? Gravity.LEFT : Gravity.RIGHT);
        floatView.setLayoutParams(params);
        floatView.removeView(logoView);
        // Index 0 puts the logo before menuView in the row and index 1 after it.
        floatView.addView(logoView, left ? 0 : 1);
        refreshLogo();
    }

    private static Bitmap bitmap(String url) {
        // Empty or null URLs give null without touching the cache.
        return TextUtils.isEmpty(url) ? null : ImageLoader.getInstance().getLocalCache().getBitmap(url);
    }

    private static int dp(int value) {
        // Adding 0.5 rounds to the nearest pixel: at density 2.625, 48 gives 126.5, which becomes
        // 126.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A touch that moves further than the touch slop drags the float; on release it docks at the
     * nearer edge. Any other touch is a tap.
     */
    private static class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int downTop;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // dx and dy are measured from the last ACTION_DOWN, so their values on DOWN itself are
            // stale and unused.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatView.getLayoutParams();
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // The margin at touch-down is kept so the vertical drag moves relative to
                    // where it began.
                    downTop = params.topMargin;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A touch stays a tap until it passes the slop: with a slop of 24 px, a move
                    // of (10, 15) has length 18 and is ignored.
                    if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        break;
                    }
                    dragging = true;
                    // Vertical moves change topMargin, clamped at 0, while horizontal moves use
                    // translation only, so the dock gravity holds until release.
                    params.topMargin = Math.max(0, downTop + (int) dy);
                    floatView.setLayoutParams(params);
                    floatView.setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        // Returning true consumes the touch, so the view's own click detection
                        // never runs and the tap must call the click listener itself.
                        v.performClick();
                        break;
                    }
                    floatView.setTranslationX(0);
                    // The float docks by the finger's raw X: in a parent 1080 px wide, a release
                    // at 400 is below 540, so it docks left.
                    dock(event.getRawX() < ((View) floatView.getParent()).getWidth() / 2f);
                    break;
                default:
                    break;
            }
            // Every event is consumed, so this listener alone decides between a tap and a drag.
            return true;
        }
    }
}
