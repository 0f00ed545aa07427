/*
 * Callback for one request: a result code with its response, or an MOError.
 */
package com.caltanix.mosdk;

/**
 * 活動服務請求回調
 */
public interface MOBaseHttpInterface {
    void onRequestFinish(int code, Object response);

    void onRequestError(MOError error);
}
