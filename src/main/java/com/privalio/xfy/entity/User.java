/*
 * Read-only holder of one user's string fields: uid, udid, role ids, name, organisation, position,
 * location, phone, id card and head image. There are no setters, so values are set only from
 * outside this class's methods.
 */
package com.privalio.xfy.entity;

public class User {

    private String uid;
    private String udid;
    /**
     * A single string, not a list; any splitting into separate ids happens outside this class.
     */
    private String roleIds;
    private String u_real_name;
    private String orgName;
    private String u_position;
    private String u_localtion;
    private String u_telphone;
    private String u_idcard;
    private String u_headimg;

    public String getUid() {
        return uid;
    }

    public String getUdid() {
        return udid;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public String getU_real_name() {
        return u_real_name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getU_position() {
        return u_position;
    }

    public String getU_localtion() {
        return u_localtion;
    }

    public String getU_telphone() {
        return u_telphone;
    }

    public String getU_idcard() {
        return u_idcard;
    }

    public String getU_headimg() {
        return u_headimg;
    }
}
