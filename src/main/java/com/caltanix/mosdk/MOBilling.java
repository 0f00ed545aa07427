/*
 * Contract for a payment channel: billingInit sets it up and billingDestroy tears it down, and in
 * between it requests product listings, purchases an order and consumes it. Results go to the
 * MOTradeListener and progress goes to the StateListener. Activity results from the store screen
 * come in through billingActivityResult.
 */
package com.caltanix.mosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * 計費方式
 */
public interface MOBilling {
    /**
     * 計費狀態監聽器
     */
    interface StateListener {
        void startRequestProducts(MOBilling billing);

        void endRequestingProducts(MOBilling billing);

        void startBuyProduct(MOBilling billing);

        void endBuyProduct(MOBilling billing);

        void startConsume(MOBilling billing);

        void endConsume(MOBilling billing);
    }

    boolean billingInit(Map<String, Object> args);

    void billingDestroy(Map<String, Object> args);

    boolean billingActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void setStateListener(StateListener listener);

    StateListener getStateListener();

    void setTradeListener(MOTradeListener listener);

    MOTradeListener getTradeListener();

    boolean canProcessPayments();

    boolean isProcessPayments();

    void requestProducts(Activity activity, MOProduct[] products);

    void purchase(Activity activity, MOOrder order);

    void consume();

    String billingName();

    String billingChannel();
}
