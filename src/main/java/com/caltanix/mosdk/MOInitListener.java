/*
 * Told when platform setup ends, with the ready MOPlatform or with an MOError.
 */
package com.caltanix.mosdk;

/**
 * 平台初始化監聽器
 */
public interface MOInitListener {
    void initSuccess(MOPlatform platform);

    void initFailure(MOError error);
}
