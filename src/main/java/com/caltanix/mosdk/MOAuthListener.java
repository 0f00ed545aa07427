/*
 * Receives a provider's login and logout outcomes; each callback passes the MOAuth that produced
 * it.
 */
package com.caltanix.mosdk;

/**
 * 認證監聽器
 */
public interface MOAuthListener {
    void authLoginSuccess(MOAuth auth);

    void authLoginCancelled(MOAuth auth);

    void authLoginFailure(MOAuth auth, MOError error);

    void authLogoutSuccess(MOAuth auth);

    void authLogoutFailure(MOAuth auth, MOError error);
}
