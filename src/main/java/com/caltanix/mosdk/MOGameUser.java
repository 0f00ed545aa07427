/*
 * A mutable holder for a player's user id, server id, locale and an extra string, each with one
 * getter and one setter and no validation.
 */
package com.caltanix.mosdk;

public class MOGameUser {

    private String mUserId;
    private String mServerId;
    private String mLocale;
    private String mExtra;

    /**
     * Here extra starts as "", while the four-argument form stores whatever is passed, including
     * null, so getExtra can return null only through that form or setExtra.
     */
    public MOGameUser(String userId, String serverId, String locale) {
        mUserId = userId;
        mServerId = serverId;
        mLocale = locale;
        mExtra = "";
    }

    public MOGameUser(String userId, String serverId, String locale, String extra) {
        mUserId = userId;
        mServerId = serverId;
        mLocale = locale;
        mExtra = extra;
    }

    /**
     * 设置玩家ID
     */
    public void setUserId(String userId) {
        // The setters store their argument as given, with no null or empty check, so a later
        // getter returns exactly what was set.
        mUserId = userId;
    }

    /**
     * 获取玩家ID
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 设置游戏区服ID
     */
    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    /**
     * 获取游戏区服ID
     */
    public String getServerId() {
        return mServerId;
    }

    /**
     * 设置语言
     */
    public void setLocale(String locale) {
        mLocale = locale;
    }

    /**
     * 获取语言
     */
    public String getLocale() {
        return mLocale;
    }

    /**
     * 设置额外参数
     */
    public void setExtra(String extra) {
        mExtra = extra;
    }

    /**
     * 获取额外参数
     */
    public String getExtra() {
        return mExtra;
    }

}
