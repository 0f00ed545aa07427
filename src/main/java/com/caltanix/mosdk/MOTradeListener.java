/*
 * Receives each billing step's result: the product list, a purchase receipt or a consume receipt
 * on success, and an MOError on failure.
 */
package com.caltanix.mosdk;

import java.util.Map;

/**
 * 平台交易監聽器
 */
public interface MOTradeListener {
    void requestProductsSuccess(MOProduct[] products);

    void requestProductsFailure(MOError error);

    void buyProductSuccess(Map<String, Object> receipt);

    void buyProductFailure(MOError error);

    void consumeSuccess(Map<String, Object> receipt);

    void consumeFailure(MOError error);
}
