/*
 * Receives the end of a share: success, error or cancellation, with no details attached.
 */
package com.caltanix.mosdk;

/**
 * 平台分享監聽器
 */
public interface MOShareListener {
    void onShareSuccess();

    void onShareError();

    void onShareCancel();
}
