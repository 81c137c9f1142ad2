/*
 * String constants naming the app's local data stores. UserDataHandle hashes MEDATA with MD5 to
 * open the store for the current user's profile.
 */
package com.telnemex.chuantu.utils;

public class TableName {
    public final static String CONTACT = "contact";
    public final static String SETTING = "SetTing";
    public final static String NOTICE= "notice";
    public final static String HOMEPAGER = "HomePager";    //首页的数据库名
    public final static String HOMEDATA = "HomeData";    //关注页的数据库名
    public final static String FOLLOWUSER = "FollowUser";    //关注用户的名字
    public final static String FOLLOWUSERDATA = "FollowUserData";    //关注用户的数据


    public final static String MEDATA = "MeData";    //我的数据库名字

}
