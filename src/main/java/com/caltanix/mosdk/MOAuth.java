/*
 * Contract for a third-party sign-in provider: it is set up with authInit, logs in and out,
 * reports outcomes to the listener set with setAuthListener, and exposes the signed-in user's id,
 * token and email.
 */
package com.caltanix.mosdk;

import java.util.Map;

/**
 * 第三方認證
 */
public interface MOAuth {
    enum SIZE { SMALL, MIDDLE, LARGE }

    String authId();

    String authVersion();

    String authName();

    String authIcon(SIZE size);

    boolean authInit(Map<String, Object> args);

    boolean authInited();

    void authDestroy();

    void setAuthListener(MOAuthListener listener);

    MOAuthListener getAuthListener();

    void authLogin(Map<String, Object> args);

    void authLogout();

    boolean authLogined();

    String authUserId();

    String authUserToken();

    String authUserEmail();
}
