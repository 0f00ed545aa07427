/*
 * Receives the end of a platform login: a cancellation, the signed-in MOUser, or an MOError.
 */
package com.caltanix.mosdk;

/**
 * 平台登陸監聽器
 */
public interface MOLoginListener {
    void loginCancelled();

    void loginSuccess(MOUser user);

    void loginFailure(MOError error);
}
