/*
 * A holder the game fills and passes through UserProxy.submitExtraData to the loaded channel,
 * which decides what gets sent. Nothing here checks that type is one of the listed event names, or
 * that the fields match the event.
 */
package com.cynevel.sdk.plugin.user;

/**
 * Role data the game submits; type names the event ("enterGame", "createRole", "levelUp",
 * "clickEvent", "level_achieved"), extraData the event's value.
 */
public class UserExtraData {

    private String type;
    private String roleId;
    private String roleName;
    /**
     * The number fields default to 0 and the strings to null when the game leaves them unset, so a
     * channel can't tell an unset level or zone from 0.
     */
    private int roleLevel;
    private int zoneId;
    private String zoneName;
    private long roleCreateTime;
    private int vipLevel;
    private String extraData;

    public String getType() {
        return type;
    }

    /**
     * Only type tells the events apart; the setter stores any value, null included.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * Holds the event's value as text, whatever the event type; the class does no parsing.
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
