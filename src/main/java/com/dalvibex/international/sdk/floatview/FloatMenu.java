package com.dalvibex.international.sdk.floatview;

import com.dalvibex.international.sdk.utils.JsonUtils;

/**
 * One item of the float menu: its type (also its image's preference key), image, the time of its
 * latest message (for the red point) and the page it opens.
 */
public class FloatMenu {
    private final String type;
    private final String img;
    private final String time;
    private final String url;

    public FloatMenu(String jsonMsg) {
        type = JsonUtils.getStringValue(jsonMsg, "type");
        img = JsonUtils.getStringValue(jsonMsg, "img");
        time = JsonUtils.getStringValue(jsonMsg, "time");
        url = JsonUtils.getStringValue(jsonMsg, "url");
    }

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
