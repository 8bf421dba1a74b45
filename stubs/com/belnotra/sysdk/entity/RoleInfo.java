// Stand-in for the platform game SDK (com.belnotra.sysdk), which cannot be had here: not the real SDK.
package com.belnotra.sysdk.entity;

/**
 * Role details that can be set but not read back; toString lists all eleven fields, with unset
 * ones as null.
 */
public class RoleInfo {
    private String dataType, moneyNum, roleID, roleNAME, roleLevel, serverID, serverNAME, vipLevel,
            roleCreateTime, roleLevelUpTime, userNAME;

    public void setDataType(String dataType) { this.dataType = dataType; }

    public void setMoneyNum(String moneyNum) { this.moneyNum = moneyNum; }

    public void setRoleID(String roleID) { this.roleID = roleID; }

    public void setRoleNAME(String roleNAME) { this.roleNAME = roleNAME; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    public void setServerID(String serverID) { this.serverID = serverID; }

    public void setServerNAME(String serverNAME) { this.serverNAME = serverNAME; }

    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }

    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }

    public void setRoleLevelUpTime(String roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }

    public void setUserNAME(String userNAME) { this.userNAME = userNAME; }

    @Override
    public String toString() {
        return "RoleInfo{dataType=" + dataType + ", moneyNum=" + moneyNum + ", roleID=" + roleID
                + ", roleNAME=" + roleNAME + ", roleLevel=" + roleLevel + ", serverID=" + serverID
                + ", serverNAME=" + serverNAME + ", vipLevel=" + vipLevel + ", roleCreateTime=" + roleCreateTime
                + ", roleLevelUpTime=" + roleLevelUpTime + ", userNAME=" + userNAME + "}";
    }
}
