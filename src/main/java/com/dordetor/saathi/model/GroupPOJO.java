/*
 * A bean with only String fields and no logic. GroupListAdapter reads the name, start date, icon,
 * id and users, and filters on the name.
 */
package com.dordetor.saathi.model;

/**
 * A group, or one member of a group (then groupname is the member's name).
 */
public class GroupPOJO {

    private String _id;
    private String groupname;
    private String groupIcon;
    private String groupStartDate;
    /**
     * One string, passed intact as the "groupMemberList" extra. Nothing here splits it into
     * members.
     */
    private String users;
    private String __v;
    private String groupMemberMobile;
    /**
     * Held as text rather than boolean, so callers compare strings.
     */
    private String isAdmin;
    private String groupAdmin;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * The name filter skips any group whose name is null.
     */
    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupStartDate() {
        return groupStartDate;
    }

    public void setGroupStartDate(String groupStartDate) {
        this.groupStartDate = groupStartDate;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String get__v() {
        return __v;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public String getGroupMemberMobile() {
        return groupMemberMobile;
    }

    public void setGroupMemberMobile(String groupMemberMobile) {
        this.groupMemberMobile = groupMemberMobile;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getGroupAdmin() {
        return groupAdmin;
    }

    public void setGroupAdmin(String groupAdmin) {
        this.groupAdmin = groupAdmin;
    }
}
