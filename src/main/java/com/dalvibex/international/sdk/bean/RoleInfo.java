/*
 * Holds a game role's ten text attributes, which can only be set. They are read back only through
 * getJson, which is how WanRequestHelper sends them as role_info text.
 */
package com.dalvibex.international.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleInfo {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vip;
    private String balance;
    private String partyName;
    private String zoneId;
    private String zoneName;
    private String createTime;
    private String levelTime;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLevelTime(String levelTime) {
        this.levelTime = levelTime;
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            // Each key equals its field's name. Null fields are dropped by put, so a role with
            // only roleId "7" set serializes as {"roleId":"7"}.
            json.put("roleId", roleId).put("roleName", roleName).put("roleLevel", roleLevel).put("vip", vip)
                    .put("balance", balance).put("partyName", partyName).put("zoneId", zoneId)
                    .put("zoneName", zoneName).put("createTime", createTime).put("levelTime", levelTime);
        } catch (JSONException e) {
            // put fails only for a null key or a non-finite number, so with these String values
            // this is not expected, and it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
