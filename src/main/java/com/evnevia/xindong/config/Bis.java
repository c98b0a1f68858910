/*
 * String constants shared across the app: plain key names, most of which hold their own name as
 * value, and three dotted action strings named for broadcasts. Code that matches on any of them
 * has to use the exact value, so referring to the constant keeps both sides in step.
 */
package com.evnevia.xindong.config;

public class Bis {
    /**
     * The value "hasSetTag" differs from the field name TAG.
     */
    public static final String TAG="hasSetTag";
    public static final String FirstSetWifi="FirstSetWifi";
    /**
     * The value is one word repeated three times, not the field name.
     */
    public static final String ListMode="listmodelistmodelistmode";
    public static final String MMMMM="MMMMMM";
    public static final String NAN="1";
    /**
     * The two BROADCAST strings share one prefix, while cleanMemory uses another.
     */
    public static final String BROADCAST_RECEIVER_LOGIN="com.evnevia.xingdong.commnuity";
    public static final String BROADCAST_RECEIVER_SWITCH="com.evnevia.xingdong.listmodeswitch";
    public static final String cleanMemory="com.instar.xingdong.cleanMemory";
    public static final String ADDR="ADDR";
    /**
     * From username through face, each value spells its own field name.
     */
    public static final String username = "username";
    public static final String sex = "sex";
    public static final String userface = "userface";
    public static final String nickname = "nickname";
    public static final String type = "type";
    public static final String mode="mode";
    public static final String password = "password";
    public static final String userid = "userid";
    public static final String openid = "openid";
    public static final String token = "token";
    public static final String hasread = "hasread";
    public static final String freshUpdate = "freshUpdate";
    public static final String face = "face";
    /**
     * The value is lower case, unlike the name.
     */
    public static final String LOGOUT = "logout";
    public static final String FIRST_APP = "FIRST_APP";
    public static final String FIRST_SET = "FIRST_SET";
}
