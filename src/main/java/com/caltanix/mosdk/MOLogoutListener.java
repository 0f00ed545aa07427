/*
 * Receives the end of a logout: the user string on success, or an MOError.
 */
package com.caltanix.mosdk;

/**
 * 平台登出監聽器
 */
public interface MOLogoutListener {
    void logoutSuccess(String user);

    void logoutFailure(MOError error);
}
