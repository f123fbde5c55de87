/*
 * Parses the server JSON for the floating logo menu into logo, close-button and menu image URLs
 * and collects every URL in allImgList. The constructor pulls out the logo, close and menu
 * sections and passes each to its setter. Each setter sends its URLs through addImgUrl, which
 * saves each URL in preferences and evicts the cached image when a key's stored URL has changed.
 * isShowFloat and isShowClose then report whether enough data arrived to show each part.
 */
package com.dalvibex.international.sdk.bean;

import android.text.TextUtils;

import com.dalvibex.international.sdk.floatview.FloatMenu;
import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatInfo {
    /**
     * Non-empty image URLs in parse order (logo, then close, then menu); stays null when the JSON
     * is empty.
     */
    private List<String> allImgList;
    /**
     * logo相关
     */
    private String logoRight;
    private String logoRightMsg;
    private String logoLeft;
    private String logoLeftMsg;

    //bg_color
    private String bgColor;

    /**
     * close相关
     */
    private String closeLeft;
    private String closeRight;

    /**
     * 浮层菜单
     */
    private List<FloatMenu> menuList;

    public FloatInfo(String jsonMsg) {
        // Empty input returns before any list is created, so the lists and all strings stay null;
        // isShowFloat still returns false because it checks menuList for null.
        if (TextUtils.isEmpty(jsonMsg)) {
            return;
        }
        allImgList = new ArrayList<>();
        String logoMsg = JsonUtils.getStringValue(jsonMsg, "logo");
        String menuMsg = JsonUtils.getStringValue(jsonMsg, "menu");
        String closeMsg = JsonUtils.getStringValue(jsonMsg, "close");

        setLogo(logoMsg);
        setClose(closeMsg);
        setMenuList(menuMsg);
    }

    public String getLogoLeft() {
        return logoLeft;
    }

    public String getLogoLeftMsg() {
        return logoLeftMsg;
    }

    public String getLogoRight() {
        return logoRight;
    }

    public String getLogoRightMsg() {
        return logoRightMsg;
    }

    public String getCloseLeft() {
        return closeLeft;
    }

    public String getCloseRight() {
        return closeRight;
    }

    public String getBgColor() {
        return bgColor;
    }

    public List<String> getAllImgList() {
        return allImgList;
    }

    public List<FloatMenu> getMenuList() {
        return menuList;
    }

    /**
     * At least one menu item and all four logo images are required; bgColor is not checked.
     */
    public boolean isShowFloat() {
        if (menuList == null || menuList.size() == 0) {
            LogUtil.e("float menuList is null or size is 0");
            return false;
        }

        if (TextUtils.isEmpty(logoLeft)) {
            LogUtil.e("float logoLeft is empty");
            return false;
        }
        if (TextUtils.isEmpty(logoLeftMsg)) {
            LogUtil.e("float logoLeftMsg is empty");
            return false;
        }
        if (TextUtils.isEmpty(logoRight)) {
            LogUtil.e("float logoRight is empty");
            return false;
        }
        if (TextUtils.isEmpty(logoRightMsg)) {
            LogUtil.e("float logoRightMsg is empty");
            return false;
        }

        return true;
    }

    public boolean isShowClose() {
        // Both close images must be present, or no close button is shown.
        if (TextUtils.isEmpty(closeLeft)
                || TextUtils.isEmpty(closeRight)) {
            return false;
        }
        return true;
    }

    private void setLogo(String logoMsg) {
        if (TextUtils.isEmpty(logoMsg)) {
            return;
        }

        bgColor = JsonUtils.getStringValue(logoMsg, "bg_color");
        logoLeft = JsonUtils.getStringValue(logoMsg, "left_img");
        logoLeftMsg = JsonUtils.getStringValue(logoMsg, "left_msg_img");
        logoRight = JsonUtils.getStringValue(logoMsg, "right_img");
        logoRightMsg = JsonUtils.getStringValue(logoMsg, "right_msg_img");

        addImgUrl("left_img", logoLeft);
        addImgUrl("left_msg_img", logoLeftMsg);
        addImgUrl("right_img", logoRight);
        addImgUrl("right_msg_img", logoRightMsg);
    }

    private void setClose(String closeMsg) {
        if (TextUtils.isEmpty(closeMsg)) {
            return;
        }
        closeLeft = JsonUtils.getStringValue(closeMsg, "left_img");
        closeRight = JsonUtils.getStringValue(closeMsg, "right_img");

        addImgUrl("left_close_img", closeLeft);
        addImgUrl("right_close_img", closeRight);
    }

    private void setMenuList(String menuMsg) {
        // Created here whenever the constructor got non-empty JSON, so menuList is non-null even
        // if parsing below fails.
        if (menuList == null) {
            menuList = new ArrayList<>();
        }

        try {
            // A missing or malformed menu section throws here and is caught below, leaving
            // menuList empty. An item missing type, img or time throws after it was added to
            // menuList, which stops the loop but keeps the items added so far.
            JSONArray jsonArray = new JSONArray(menuMsg);
            boolean hasShowRedPoint = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = (JSONObject) jsonArray.get(i);

                // 添加浮层菜单项
                menuList.add(new FloatMenu(itemObj.toString()));

                // 有红点显示，以及红点new标志
                String type = itemObj.getString("type");
                String url = itemObj.getString("img");
                String time = itemObj.getString("time");
                // Once one item has set the red-dot flag, && skips hasFloatMenuMsg for all later
                // items. This method only ever sets the flag to true.
                if (!hasShowRedPoint && SpUtil.hasFloatMenuMsg(type, time)) {
                    SpUtil.setFloatMsg(true);
                    hasShowRedPoint = true;
                }

                // 记录图片地址
                addImgUrl(type, url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * spKey is used as the preference key. Menu types share one key space with the logo and close
     * keys.
     */
    private void addImgUrl(String spKey, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(spKey)) {
            return;
        }
        allImgList.add(url);

        // 获取之前的地址，地址变化时删除旧图片缓存
        String oldUrl = (String) SpUtil.get(spKey, "");
        // Example: if "left_img" was stored as a.png and now parses as b.png, the cached a.png is
        // deleted and b.png is saved. An equal URL or an empty stored value deletes nothing.
        if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(url)) {
            ImageLoader.getInstance().getLocalCache().deleteCache(oldUrl);
        }

        // 覆盖保存
        SpUtil.put(spKey, url);
    }

}
