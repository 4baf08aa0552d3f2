/*
 * A mutable holder for one game role's details: server, id, name, level, VIP level, diamonds and
 * castle level. Every field is a String. The overloaded constructors let callers supply the first
 * three, four or seven fields, and any field not supplied starts as an empty string. isIncomplete
 * checks the three identifying fields, and toString prints all seven in single quotes.
 */
package com.lanrato.riversdk.data;

public class RoleData {
    private String diamonds;
    private String castleLevel;
    private String vipLevel;
    private String roleLevel;
    private String roleName;
    private String roleId;
    private String serverId;

    /**
     * Every field becomes "", so a default-built role is never null-valued and isIncomplete
     * returns false for it.
     */
    public RoleData() {
        this.serverId = "";
        this.roleId = "";
        this.roleName = "";
        this.roleLevel = "";
        this.vipLevel = "";
        this.diamonds = "";
        this.castleLevel = "";
    }

    /**
     * The empty-string assignments are overwritten by the arguments that follow. A null argument
     * stays null, so passing null for serverId makes isIncomplete true.
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds, String castleLevel) {
        this.roleLevel = "";
        this.vipLevel = "";
        this.diamonds = "";
        this.castleLevel = "";
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
    }

    /**
     * Only vipLevel, diamonds and castleLevel keep their empty defaults here.
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel) {
        this.vipLevel = "";
        this.diamonds = "";
        this.castleLevel = "";
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    /**
     * roleLevel, vipLevel, diamonds and castleLevel all stay "".
     */
    public RoleData(String serverId, String roleId, String roleName) {
        this.roleLevel = "";
        this.vipLevel = "";
        this.diamonds = "";
        this.castleLevel = "";
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getCastleLevel() {
        return this.castleLevel;
    }

    public String getDiamonds(){
        return this.diamonds;
    }

    public String getRoleId(){
        return this.roleId;
    }

    public String getRoleLevel(){
        return this.roleLevel;
    }

    public String getRoleName(){
        return this.roleName;
    }

    public String getServerId(){
        return this.serverId;
    }

    public String getVipLevel(){
        return this.vipLevel;
    }

    /**
     * Only null counts as missing; an empty string counts as present. For example, new
     * RoleData("", "", "") returns false, while setRoleId(null) on any instance makes this return
     * true.
     */
    public boolean isIncomplete() {
        return serverId == null || roleId == null || roleName == null;
    }

    @Override
    public String toString() {
        return "RoleData{"
                + "serverId='" + serverId + "\', roleId="
                + "'" + roleId + "\', roleName=" + "'" + roleName + "\',"
                + " roleLevel='" + roleLevel + "\', vipLevel="
                + "'" + vipLevel + "\', diamonds=" + "'" + diamonds + "\',"
                + " castleLevel='" + castleLevel + "\'}";
    }

    public void setCastleLevel(String castleLevel){
        this.castleLevel = castleLevel;
    }

    public void setDiamonds(String diamonds){
        this.diamonds = diamonds;
    }

    public void setRoleId(String roleId){
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel){
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName){
        this.roleName = roleName;
    }

    public void setServerId(String serverId){
        this.serverId = serverId;
    }

    public void setVipLevel(String vipLevel){
        this.vipLevel = vipLevel;
    }
}
