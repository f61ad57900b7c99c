/*
 * Mutable holder for the role data the game fills in before calling IGSDK.collectData, which sends
 * it with ApiRequests.collectInfo only while a user is logged in.
 */
package com.melberel.open;

/**
 * 游戏上报的角色数据
 */
public class IGCollectInfo {
    private int type;
    private String serverId;
    private String roleName;
    private String roleLevel;
    private String extra;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Prints all five fields, and string fields are quoted even when null, so an unset server
        // id shows as 'null'.
        return "IGCollectInfo{type=" + type + ", serverId='" + serverId + "', roleName='" + roleName
                + "', roleLevel='" + roleLevel + "', extra='" + extra + "'}";
    }
}
