/*
 * Connects the SDK's billing interface to Google Play in-app billing through IabHelper, with this
 * object acting as the callback for every asynchronous helper operation. billingInit creates the
 * helper and starts setup. The setup callback registers a purchases-updated receiver and sets
 * mConnected. requestProducts, purchase and consume each check mHelper and mConnected, then start
 * one helper call, and the matching callback reports to the trade listener and closes the state
 * listener's start call. mPurchasing and mOrder track the single purchase in flight, and mPurchase
 * keeps the last completed purchase, which consume acts on. The host activity has to forward its
 * activity results to billingActivityResult.
 */
package com.caltanix.mosdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.caltanix.mosdk.MOBilling;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOOrder;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOTradeListener;
import com.caltanix.mosdk.google.iab.IabBroadcastReceiver;
import com.caltanix.mosdk.google.iab.IabHelper;
import com.caltanix.mosdk.google.iab.IabResult;
import com.caltanix.mosdk.google.iab.Inventory;
import com.caltanix.mosdk.google.iab.Purchase;
import com.caltanix.mosdk.google.iab.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Billing implements
                        MOConstants,
                        MOBilling,
                        IabHelper.OnIabSetupFinishedListener,
                        IabBroadcastReceiver.IabBroadcastListener,
                        IabHelper.QueryInventoryFinishedListener,
                        IabHelper.OnIabPurchaseFinishedListener,
                        IabHelper.OnConsumeFinishedListener {
    /**
     * Request code given to launchPurchaseFlow; activity results carrying it are passed to the
     * helper through billingActivityResult.
     */
    public static final int PURCHASE_REQUEST_CODE = mosdk_google_PURCHASE_REQUEST_CODE;

    /**
     * Set only on the first billingInit that builds a helper; the receiver is registered and
     * unregistered on this context.
     */
    private Context mContext;
    private StateListener mStateListener;
    private MOTradeListener mTradeListener;
    /**
     * Non-null from billingInit until billingDestroy; mHelper together with mConnected forms the
     * readiness check used by every operation.
     */
    private IabHelper mHelper;
    private IabBroadcastReceiver mReceiver;
    /**
     * Keyed by SKU; cleared and refilled on every successful inventory query, including queries
     * started by a broadcast.
     */
    private HashMap<String, MOProduct> mProducts = new HashMap<>();
    /**
     * Replaced on every billingInit call, including a re-init, but the existing helper keeps the
     * key it was built with.
     */
    private String mPublicKey;
    /**
     * Order of the purchase in flight; set in purchase and cleared on every outcome.
     */
    private MOOrder mOrder;
    /**
     * True from a purchase launch until its callback or completeOrder; while it is set, purchase
     * rejects new calls.
     */
    private boolean mPurchasing;
    /**
     * Last purchase handed to completeOrder, either from a purchase flow or from an inventory
     * query; consume acts on it.
     */
    private Purchase mPurchase;
    /**
     * Becomes true only after setup succeeds and the receiver is registered; billingDestroy sets
     * it back to false.
     */
    private boolean mConnected;

    //////////////////////////////////////////////////////////////////////////////
    // Life Cycle
    //////////////////////////////////////////////////////////////////////////////

    public Billing() {
    }

    @Override
    public boolean billingInit(Map<String, Object> data) {
        // A null map fails without logging.
        if (data == null) {
            return false;
        }

        Object argContext = data.get("arg.context");
        // Anything that is not an Android Context under arg.context fails init before any state
        // changes.
        if (argContext == null || !(argContext instanceof Context)) {
            MOLog.error("GoogleBilling: Invalid context");
            return false;
        }
        Context context = (Context)argContext;

        Object argKey = data.get("mosdk_google_iab_public_key");
        if (argKey == null || !(argKey instanceof String)) {
            MOLog.error("GoogleBilling: Invalid public key");
            return false;
        }
        mPublicKey = (String)argKey;

        // A second call after a helper exists only updates the key and returns true; the context
        // passed in this call is ignored.
        if (mHelper != null) {
            MOLog.info("GoogleBilling: Re-inited");
            return true;
        }

        mContext = context;

        // The helper must be assigned before setup starts, since the setup callback reads it
        IabHelper helper = new IabHelper(context, mPublicKey);
        mHelper = helper;
        helper.enableDebugLogging(true);
        // Setup is asynchronous, so this returns true before the connection exists; mConnected
        // only turns true in onIabSetupFinished.
        helper.startSetup(this);

        MOLog.info("GoogleBilling: inited");
        return true;
    }

    @Override
    public void billingDestroy(Map<String, Object> data) {
        // A receiver exists only after a successful setup, so a destroy before that skips
        // unregistering.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mHelper != null) {
            // Later setup or query callbacks then find mHelper null or mConnected false and take
            // their not-setup branches.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
        mConnected = false;
    }

    @Override
    public boolean billingActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        MOLog.info("GoogleBilling: billingActivityResult");

        // Returning false lets the caller handle the result elsewhere; otherwise the helper's
        // return value tells whether the result was its own.
        if (mHelper == null || !mConnected) {
            MOLog.info("IabHelper is not setup");
            return false;
        }

        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Properties
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void setStateListener(StateListener obj) {
        mStateListener = obj;
    }

    @Override
    public StateListener getStateListener() {
        return mStateListener;
    }

    @Override
    public void setTradeListener(MOTradeListener obj) {
        mTradeListener = obj;
    }

    @Override
    public MOTradeListener getTradeListener() {
        return mTradeListener;
    }

    @Override
    public boolean canProcessPayments() {
        // True once setup has succeeded, whether or not a purchase is running.
        return isConnected();
    }

    @Override
    public boolean isProcessPayments() {
        // True only while connected and a purchase is in flight.
        return isConnected() && isPurchasing();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Overrides the flag that purchase checks and that the purchase callbacks clear.
     */
    public void setPurchasing(boolean value) {
        mPurchasing = value;
    }

    public boolean isPurchasing() {
        return mPurchasing;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Requesting Products
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void requestProducts(Activity activity, MOProduct products[]) {
        // With no trade listener there is nowhere to report a failure, so the call returns
        // silently.
        if (mTradeListener == null) {
            MOLog.error("GBilling.requestProducts: invalid trade listener");
            return;
        }

        // Null or empty input is invalid. For example, two products where the second has an empty
        // identifier stop the loop at index 1 and report PRODUCT_INVALID.
        boolean valid = (products != null);
        int length = ((valid) ? (products.length) : (0));

        valid = (valid && length > 0);

        String array[] = null;
        if (valid) {
            array = new String[length];

            for (int i = 0; i < length; ++i) {
                MOProduct product = products[i];
                if (product == null) {
                    valid = false;
                    break;
                }

                String name = product.getIdentifier();
                if (name == null || name.isEmpty()) {
                    valid = false;
                    break;
                }

                array[i] = name;
            }
        }

        if (!valid) {
            MOLog.error("GBilling.requestProducts: invalid products");
            mTradeListener.requestProductsFailure(new MOError(MOError.MOERROR_PRODUCT_INVALID, "Invalid product id"));
            return;
        }

        // Input is validated before the connection check, so bad input reports a product error
        // even while disconnected.
        if (mHelper == null || !mConnected) {
            MOLog.info("GBilling.requestProducts: IabHelper is not setup");
            mTradeListener.requestProductsFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_ERROR, "Google is not connect"));
            return;
        }

        // startRequestProducts is sent only after all checks pass, so each start is matched by
        // exactly one endRequestingProducts: in the busy path below or in
        // onQueryInventoryFinished.
        if (mStateListener != null) {
            mStateListener.startRequestProducts(this);
        }

        MOLog.info("GBilling.requestProducts: " + Arrays.toString(array));

        String message = null;
        try {
            // Requests item details for these SKUs and no subscription SKUs; the result arrives in
            // onQueryInventoryFinished.
            mHelper.queryInventoryAsync(true, Arrays.asList(array), null, this);
            return;
        } catch (IabHelper.IabAsyncInProgressException e) {
            message = e.toString();
        }

        MOLog.info("GBilling.requestProducts:" + message);

        if (mStateListener != null) {
            mStateListener.endRequestingProducts(this);
        }
        mTradeListener.requestProductsFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_ERROR, message));
    }

    //////////////////////////////////////////////////////////////////////////////
    // Purchase
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void purchase(Activity activity, MOOrder order) {
        MOLog.info("GBilling.purchase");

        if (mTradeListener == null) {
            MOLog.info("GBilling.purchase: invalid trade listener");
            return;
        }

        if (activity == null) {
            MOLog.info("GBilling.purchase: invalid activity");
            mTradeListener.buyProductFailure(new MOError(MOError.MOERROR_ARGS_ERROR, "Invalid activity"));
            return;
        }

        if (order == null) {
            MOLog.info("GBilling.purchase: invalid order");
            mTradeListener.buyProductFailure(new MOError(MOError.MOERROR_ARGS_ERROR, "Invalid order"));
            return;
        }

        // Only one purchase can run at a time; a second call fails without touching the state
        // listener.
        if (mPurchasing) {
            MOLog.info("GBilling.purchase: purchasing");
            mTradeListener.buyProductFailure(new MOError(MOError.MOERROR_PROCESSING_PAYMENTS, "Purchasing"));
            return;
        }

        if (mHelper == null || !mConnected) {
            MOLog.info("GBilling.purchase: IabHelper is not setup");
            mTradeListener.buyProductFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_DISCONNECTED, "Invalid IabHelper"));
            return;
        }

        if (mStateListener != null) {
            mStateListener.startBuyProduct(this);
        }

        // Set before launching so the in-flight state already exists when the purchase callback
        // arrives.
        mPurchasing = true;
        mOrder = order;

        String message = null;
        try {
            // The order ID is sent as the developer payload; it comes back through
            // getDeveloperPayload as arg.order in the buy and consume success maps.
            mHelper.launchPurchaseFlow(activity, order.getProduct().getIdentifier(), PURCHASE_REQUEST_CODE, this, order.getID());
            return;
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Rolls back the in-flight state so a later purchase call is not rejected as busy.
            mPurchasing = false;
            mOrder = null;

            message = e.toString();
        }

        MOLog.info("GBilling.purchase: " + message);

        if (mStateListener != null) {
            mStateListener.endBuyProduct(this);
        }
        mTradeListener.buyProductFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_ERROR, message));
    }

    //////////////////////////////////////////////////////////////////////////////
    // Consume
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void consume() {
        MOLog.info("GBilling.consume");

        // startConsume is sent before any check, so every exit path below calls endConsume; the
        // asynchronous path ends in onConsumeFinished.
        MOTradeListener tradeListener = mTradeListener;
        StateListener stateListener = mStateListener;
        if (stateListener != null) {
            stateListener.startConsume(this);
        }

        if (tradeListener == null) {
            MOLog.info("GBilling.consume: invalid trade listener");
            if (stateListener != null) {
                stateListener.endConsume(this);
            }
            return;
        }

        if (mHelper == null || !mConnected) {
            MOLog.info("GBilling.consume: invalid IabHelper");
            if (stateListener != null) {
                stateListener.endConsume(this);
            }
            tradeListener.consumeFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_DISCONNECTED, "Invalid IabHelper"));
            return;
        }

        // Set by completeOrder; it stays null until some purchase has been completed in this
        // object's lifetime.
        Purchase purchase = mPurchase;
        if (purchase == null) {
            MOLog.info("GBilling.consume: invalid purchase");
            if (stateListener != null) {
                stateListener.endConsume(this);
            }
            tradeListener.consumeFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "Invalid purchase"));
            return;
        }

        String message = null;
        try {
            // The result arrives in onConsumeFinished.
            mHelper.consumeAsync(purchase, this);
            return;
        } catch (IabHelper.IabAsyncInProgressException e) {
            message = e.toString();
        }

        MOLog.info("GBilling.consume: " + message);

        if (stateListener != null) {
            stateListener.endConsume(this);
        }
        tradeListener.consumeFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_ERROR, message));
    }

    //////////////////////////////////////////////////////////////////////////////
    // IAB: OnIabSetupFinishedListener
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onIabSetupFinished(IabResult result) {
        // On failure nothing is registered and mConnected stays false, so every operation keeps
        // reporting not-setup.
        if (!result.isSuccess()) {
            MOLog.info("GBilling.onISF: result is failure - " + result);
            return;
        }

        Context context = mContext;
        IabHelper helper = mHelper;

        // The helper is null here if billingDestroy ran before setup finished. In that case
        // mConnected stays false and no receiver is registered.
        if (helper == null) {
            MOLog.info("GBilling.onISF: IabHelper is null");
            return;
        }

        // The receiver routes purchases-updated broadcasts to receivedBroadcast.
        IabBroadcastReceiver receiver = new IabBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(receiver, filter);
        mReceiver = receiver;

        // Set last, after the receiver is registered, so code that sees a connection can rely on
        // both.
        mConnected = true;
        MOLog.info("GBilling.onISF: IAB setup success");
    }

    //////////////////////////////////////////////////////////////////////////////
    // IAB: IabBroadcastListener
    //////////////////////////////////////////////////////////////////////////////


    @Override
    public void receivedBroadcast() {
        MOLog.info("GBilling.receivedBroadcast");

        if (mHelper == null || !mConnected) {
            MOLog.info("GBilling.receivedBroadcast: IabHelper is not setup");
            return;
        }

        try {
            // The query has no SKU list and goes to onQueryInventoryFinished, like
            // requestProducts. So a broadcast also completes owned purchases and calls
            // endRequestingProducts and requestProductsSuccess, even though no
            // startRequestProducts was sent.
            mHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            MOLog.info("GBilling.receivedBroadcast: " + e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // IAB: QueryInventoryFinishedListener
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        MOLog.info("GBilling.onQIF");

        // Listeners are read once so the whole callback reports to the same pair; every exit calls
        // endRequestingProducts when a state listener exists.
        MOTradeListener tradeListener = mTradeListener;
        StateListener stateListener = mStateListener;

        if (tradeListener == null) {
            MOLog.error("GBilling.onQIF: invalid trade listener");
            if (stateListener != null) {
                stateListener.endRequestingProducts(this);
            }
            return;
        }

        if (mHelper == null || !mConnected) {
            MOLog.info("GBilling.onQIF: IabHelper is not setup");
            if (stateListener != null) {
                stateListener.endRequestingProducts(this);
            }
            tradeListener.requestProductsFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_ERROR, "Google is not connect"));
            return;
        }

        if (result.isFailure()) {
            MOLog.info("GBilling.onQIF: result is failure - " + result.toString());

            if (stateListener != null) {
                stateListener.endRequestingProducts(this);
            }
            tradeListener.requestProductsFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_ERROR, result.toString()));
            return;
        }

        // The cache is cleared before reading the details, so an empty result also leaves it
        // empty.
        HashMap<String, MOProduct> prods = mProducts;
        prods.clear();

        Map<String, SkuDetails> details = inventory.getSkuDetails();

        MOProduct[] products = null;

        String locale = null;

        // No details still counts as success and delivers a zero-length array.
        if (details.isEmpty()) {
            products = new MOProduct[0];
            MOLog.info("GBilling.onQIF: SkuDetails are empty");
        } else {
            Set<Map.Entry<String, SkuDetails>> entries = details.entrySet();

            int size = entries.size();
            products = new MOProduct[size];
            // The locale is read once per query and shared by all products.
            locale = MOPlatform.instance().getLocale();

            int i = 0;
            for (Map.Entry<String, SkuDetails> entry : entries) {
                String identifier = entry.getKey();
                SkuDetails skuDetails = entry.getValue();

                // The amount is in micros, so a price of 1.99 gives 1990000.
                long price = skuDetails.getPriceAmountMicros();

                // Passes the formatted price string, the currency code and the micros amount, with
                // two fields left as empty strings.
                MOProduct value = new MOProduct(identifier,
                        billingChannel(),
                        locale,
                        skuDetails.getTitle(),
                        skuDetails.getDescription(),
                        skuDetails.getPrice(),
                        skuDetails.getPriceCurrencyCode(),
                        "",
                        price,
                        "");
                // Array order follows the details map's iteration order.
                products[i++] = value;
                prods.put(identifier, value);
            }
        }

        // Each owned in-app purchase goes through completeOrder, so an unconsumed earlier purchase
        // is reported to buyProductSuccess again, and mPurchase ends as the last one processed.
        // completeOrder also clears mPurchasing and mOrder.
        List<Purchase> purchases = inventory.getAllPurchases();

        if (purchases.isEmpty()) {
            MOLog.info("GBilling.onQIF: purchases are empty");
        } else {
            for (Purchase purchase : purchases) {
                // Purchases of any other item type, such as subscriptions, are skipped.
                if (purchase.getItemType().equals(IabHelper.ITEM_TYPE_INAPP)) {
                    completeOrder(purchase);
                }
            }
        }

        // Runs after the purchases, so the listener receives buy results before the product list.
        if (stateListener != null) {
            stateListener.endRequestingProducts(this);
        }
        tradeListener.requestProductsSuccess(products);
    }

    //////////////////////////////////////////////////////////////////////////////
    // IAB: OnIabPurchaseFinishedListener
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        MOLog.info("GBilling.onIPF: " + result + ", Info: " + info);

        // The helper's response code decides whether to complete, cancel or fail.
        int code = result.getResponse();

        MOTradeListener tradeListener = mTradeListener;
        StateListener stateListener = mStateListener;

        switch (code) {
        // A user cancel clears the in-flight state and reports BILLING_CANCELLED.
        case IabHelper.IABHELPER_USER_CANCELLED:
            mPurchasing = false;
            mOrder = null;

            MOLog.info("GBilling.onIPF: cancelled - " + result);

            if (stateListener != null) {
                stateListener.endBuyProduct(this);
            }
            if (tradeListener != null) {
                tradeListener.buyProductFailure(new MOError(MOError.MOERROR_BILLING_CANCELLED, result.toString()));
            }
            break;
        // mPurchasing stays true until completeOrder, which clears it and reports according to the
        // purchase state.
        case IabHelper.BILLING_RESPONSE_RESULT_OK:
            completeOrder(info);
            break;
        case 7: // item already owned
            {
                // The order is read before clearing so its SKU can be queried. Failure is reported
                // at once. The query's callback then passes the owned purchase to completeOrder,
                // which reports buy success with mPurchasing already false, so no second
                // endBuyProduct is sent.
                MOOrder order = mOrder;
                mPurchasing = false;
                mOrder = null;

                IabHelper helper = mHelper;
                if (helper != null && mConnected) {
                    if (order == null) {
                        MOLog.info("GBilling.onIPF: invalid order");
                    } else {
                        List<String> additionalSkuList = new ArrayList<>();
                        additionalSkuList.add(order.getProduct().getIdentifier());

                        try {
                            // The result goes to onQueryInventoryFinished, which also calls
                            // requestProductsSuccess with just this product; a busy helper means
                            // no query and no later success.
                            helper.queryInventoryAsync(true, additionalSkuList, null, this);
                        } catch (IabHelper.IabAsyncInProgressException e) { }
                    }
                } else {
                    MOLog.info("GBilling.onIPF: IabHelper is not setup");
                }

                if (stateListener != null) {
                    stateListener.endBuyProduct(this);
                }
                if (tradeListener != null) {
                    tradeListener.buyProductFailure(new MOError(MOError.MOERROR_BILLING_ERROR, result.toString()));
                }
            }
            break;
        default:
            {
                // Any other code clears the in-flight state and reports BILLING_ERROR with the
                // result text.
                mPurchasing = false;
                mOrder = null;

                if (stateListener != null) {
                    stateListener.endBuyProduct(this);
                }
                if (tradeListener != null) {
                    tradeListener.buyProductFailure(new MOError(MOError.MOERROR_BILLING_ERROR, result.toString()));
                }
            }
            break;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // IAB: OnConsumeFinishedListener
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        MOLog.info("GBilling.onCF: " + result + purchase);

        MOTradeListener tradeListener = mTradeListener;
        StateListener stateListener = mStateListener;

        // endConsume is sent first, whatever the result, matching the startConsume sent in
        // consume.
        if (stateListener != null) {
            stateListener.endConsume(this);
        }

        if (result.isSuccess()) {
            HashMap<String, Object> arguments = new HashMap<>();
            arguments.put("arg.channel", billingChannel());
            // The payload is the order ID that purchase passed to launchPurchaseFlow.
            arguments.put("arg.order", purchase.getDeveloperPayload());

            tradeListener.consumeSuccess(arguments);
        } else {
            if (tradeListener != null) {
                tradeListener.consumeFailure(new MOError(MOError.MOERROR_GOOGLE_IAB_ERROR, "Result: " + result));
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Purchase Handling
    //////////////////////////////////////////////////////////////////////////////

    private void completeOrder(Purchase info) {
        MOLog.info("GBilling.completeOrder: " + info);

        // Stored before branching so choSuccess can read it and consume can act on it later, even
        // when the state leads to failure.
        mPurchase = info;

        int state = info.getPurchaseState();

        // Only state 0 succeeds; any other state fails with its number in the message. For
        // example, state 2 gives "Unprocessed purchase state 2".
        switch (state) {
        case 0:
            choSuccess();
            break;
        case 1:
            choFailure("Unprocessed purchase state " + 1);
            break;
        case 2:
            choFailure("Unprocessed purchase state " + 2);
            break;
        default:
            choFailure("Unprocessed purchase state " + state);
            break;
        }
    }

    /**
     * Clears the in-flight state and reports the purchase as COMPLETE_ORDER_FAIL with the given
     * message.
     */
    private void choFailure(String message) {
        MOLog.info(message);
        // The in-flight state is cleared before the listeners run, so a callback may start a new
        // purchase. endBuyProduct matches the startBuyProduct of a purchase in flight, so an
        // owned purchase found by an inventory query does not send one.
        boolean purchasing = mPurchasing;
        mPurchasing = false;
        mOrder = null;

        MOTradeListener tradeListener = mTradeListener;
        StateListener stateListener = mStateListener;

        if (stateListener != null && purchasing) {
            stateListener.endBuyProduct(this);
        }

        if (tradeListener == null) {
            MOLog.info("GBilling.choFailure: invalid trade listener");
            return;
        }

        // The error carries the message built in completeOrder.
        tradeListener.buyProductFailure(new MOError(MOError.MOERROR_COMPLETE_ORDER_FAIL, message));
    }

    /**
     * Clears the in-flight state and reports the purchase in mPurchase to buyProductSuccess.
     */
    private void choSuccess() {
        // As in choFailure, endBuyProduct only ends a purchase in flight.
        boolean purchasing = mPurchasing;
        mPurchasing = false;
        mOrder = null;

        MOTradeListener tradeListener = mTradeListener;
        StateListener stateListener = mStateListener;

        if (stateListener != null && purchasing) {
            stateListener.endBuyProduct(this);
        }

        if (tradeListener == null) {
            MOLog.info("GBilling.choSuccess: invalid trade listener");
            return;
        }

        // completeOrder has just stored it, so it is normally non-null here.
        Purchase purchase = mPurchase;
        if (purchase == null) {
            MOLog.info("GBilling.choSuccess: invalid purchase");
            tradeListener.buyProductFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "Invalid purchase"));
            return;
        }

        // Alongside the channel and the order ID from the payload, the map carries the store order
        // ID, the original purchase JSON and its signature under the gp_ keys.
        HashMap<String, Object> data = new HashMap<>();
        data.put("arg.channel", billingChannel());
        data.put("arg.order", purchase.getDeveloperPayload());
        data.put("gp_order", purchase.getOrderId());
        data.put("gp_json", purchase.getOriginalJson());
        data.put("gp_sign", purchase.getSignature());

        tradeListener.buyProductSuccess(data);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Public Key
    //////////////////////////////////////////////////////////////////////////////

    public void setPublicKey(String key) {
        // Only changes the field; a helper that already exists keeps the key it was built with.
        mPublicKey = key;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    /**
     * False for null or empty.
     */
    public boolean isPublicKeySet() {
        String publicKey = mPublicKey;
        return (publicKey != null && !publicKey.isEmpty());
    }

    //////////////////////////////////////////////////////////////////////////////
    // MOBilling
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public String billingChannel() {
        // This tag is used as each product's channel and as arg.channel in the buy and consume
        // success maps.
        return "gp";
    }

    @Override
    public String billingName() {
        return "Google Billing";
    }
}
