package com.dalvibex.international.sdk.config;

public class Constants {
    /** The SDK server, from the setting WAN_API_BASE. */
    public static final String API_BASE = ConfigUtil.instance().getApiBase();
}
