/*
 * Profile of the logged-in member, with every field a String; it is Serializable, so it can travel
 * in an Intent or Bundle extra. Only the nickname and picture URL can be changed through setters;
 * the other fields are read-only after parsing.
 */
package com.evnevia.xindong.entity;

import java.io.Serializable;

/**
 * The logged-in member's profile; province and city are region ids, sex "1" is male.
 */
public class Me implements Serializable {

    private String userid;
    private String user_nickname;
    private String user_pic_url;
    private String password;
    private String sex;
    private String birthday;
    /**
     * A region id rather than a name; no mapping to a display name is done in this class.
     */
    private String province;
    private String city;
    private String user_email;
    private String qqname;

    public String getUserid() {
        return userid;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_pic_url() {
        return user_pic_url;
    }

    public void setUser_pic_url(String user_pic_url) {
        this.user_pic_url = user_pic_url;
    }

    public String getPassword() {
        return password;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getQqname() {
        return qqname;
    }
}
