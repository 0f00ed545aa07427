/*
 * A purchase moves through four steps. startSetup binds the store's service and checks billing
 * support. launchPurchaseFlow opens the purchase screen, and its result comes back through
 * handleActivityResult. queryInventoryAsync lists owned items and prices on a worker thread, and
 * consumeAsync uses up an item. flagStartAsync throws while another operation runs; flagEndAsync
 * clears the flag and then runs any disposal that disposeWhenFinished deferred. Every operation
 * first passes checkSetupDone, so it needs a finished setup and a connected service.
 */
package com.caltanix.mosdk.google.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API 3) over the bound IInAppBillingService. One asynchronous
 * operation runs at a time; every listener is called on the main thread. Purchase data is accepted
 * only with a valid SHA1withRSA signature under the app's public key.
 */
public class IabHelper
{

    /**
     * Codes 0, 3 and 6 are store response codes. The negative IABHELPER codes come from this
     * helper for failures it detects, such as a RemoteException (-1001) or a cancelled purchase
     * screen (-1005).
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * This is the only item type used: every store call and every Purchase here is for one-time
     * in-app items.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult aResult);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult aResult, Inventory aInventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult aResult, Purchase aInfo);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase aPurchase, IabResult aResult);
    }

    /**
     * Thrown by flagStartAsync when an operation is already running; the running operation is not
     * affected.
     */
    public static class IabAsyncInProgressException extends Exception
    {
        public IabAsyncInProgressException(String aMessage)
        {
            super(aMessage);
        }
    }

    public IabHelper(Context aContext, String aPublicKey)
    {
        // Only the application context is kept, so the helper holds no Activity and the service
        // binding is tied to the application.
        mContext = aContext.getApplicationContext();
        mPublicKey = aPublicKey;
    }

    public void enableDebugLogging(boolean aEnable)
    {
        mDebugLog = aEnable;
    }

    /**
     * Binds Google Play's billing service and reports the outcome to the listener once.
     */
    public void startSetup(final OnIabSetupFinishedListener aListener)
    {
        mSetupListener = aListener;
        mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName aName, IBinder aService)
            {
                // After disposal a late connection is ignored: no listener is told and mService
                // stays null.
                if (mDisposed)
                {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(aService);
                // Starts as 3, so a null binder is reported as billing unavailable.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try
                {
                    if (mService != null)
                    {
                        // Asks whether API version 3 supports in-app items; any answer other than
                        // 0 is a failure.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                }
                catch (RemoteException e)
                {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                if (response == BILLING_RESPONSE_RESULT_OK)
                {
                    mSetupDone = true;
                    reportSetup(new IabResult(response, "Setup successful."));
                }
                else
                {
                    // Dropped on failure so that checkSetupDone keeps refusing operations.
                    mService = null;
                    reportSetup(new IabResult(response, "Billing is not available"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName aName)
            {
                // mSetupDone stays true, but checkSetupDone also needs mService, so operations
                // fail at once until onServiceConnected runs again.
                mService = null;
            }
        };

        // The explicit package limits the bind to the Play Store app; newer Android versions
        // reject implicit service intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
        {
            // Cleared so that disposeWhenFinished does not try to unbind a connection that never
            // bound.
            mConnection = null;
            reportSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds now, or after the running asynchronous operation has reported.
     */
    public void disposeWhenFinished()
    {
        // Disposing mid-operation would null mService under the worker thread, so disposal is
        // deferred until flagEndAsync.
        if (mAsyncInProgress)
        {
            mDisposeAfterAsync = true;
            return;
        }
        mDisposed = true;
        mSetupDone = false;
        if (mConnection != null)
        {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
        mService = null;
        // With the purchase listener dropped, a later handleActivityResult returns false.
        mPurchaseListener = null;
    }

    /**
     * Starts the store's purchase screen for the SKU. Its result must be handed to
     * handleActivityResult. An item already owned is reported at once with response 7.
     */
    public void launchPurchaseFlow(Activity aActivity, String aSku, int aRequestCode,
            OnIabPurchaseFinishedListener aListener, String aPayload) throws IabAsyncInProgressException
    {
        // Both checks throw before mService is used, and checkSetupDone runs first, so a failed
        // check leaves no async flag set.
        checkSetupDone();
        flagStartAsync("launchPurchaseFlow");

        IabResult result;
        try
        {
            // The developer payload goes to the store and comes back inside the purchase data,
            // where Purchase reads it.
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), aSku, ITEM_TYPE_INAPP, aPayload);
            int response = buy.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // Saved before the screen starts, because handleActivityResult matches its call
                // against them.
                mRequestCode = aRequestCode;
                mPurchaseListener = aListener;
                aActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), aRequestCode, new Intent(), 0, 0, 0);
                // The async flag stays set until handleActivityResult ends it; if the result never
                // reaches that method, no other operation can start.
                return;
            }
            // Example: response 7 lands here and is reported as "Unable to buy item (response: 7)"
            // with a null purchase.
            result = new IabResult(response, "Unable to buy item");
        }
        catch (RemoteException | IntentSender.SendIntentException e)
        {
            mPurchaseListener = null;
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase: " + e);
        }

        // Every failure path ends the operation before the listener runs, so the listener may
        // start another operation.
        flagEndAsync();
        if (aListener != null)
        {
            aListener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the purchase screen's result. Returns false for any request code but the one the
     * running purchase flow was started with.
     */
    public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData)
    {
        // Copied first because flagEndAsync may run a deferred dispose that nulls
        // mPurchaseListener; the copy still receives the result.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (aRequestCode != mRequestCode || listener == null)
        {
            return false;
        }
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra reads as 0 (OK), and missing data altogether reads as 6
        // (error).
        int response = (aData == null) ? BILLING_RESPONSE_RESULT_ERROR : aData.getIntExtra("RESPONSE_CODE", 0);
        // A cancellation takes precedence over any response code in the data.
        if (aResultCode == Activity.RESULT_CANCELED)
        {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        else if (aResultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
        {
            // Example: RESULT_OK with response 7 reports 7, and any result code other than OK or
            // cancelled with response 0 reports -1006.
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_UNKNOWN_PURCHASE_RESPONSE : response,
                    "Problem purchashing item.");
        }
        else
        {
            // Reaching this branch needs response 0, which a null aData cannot give, so aData is
            // non-null here.
            String data = aData.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = aData.getStringExtra("INAPP_DATA_SIGNATURE");
            if (data == null || signature == null)
            {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
            }
            else if (!verify(data, signature))
            {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
            }
            else
            {
                try
                {
                    purchase = new Purchase(ITEM_TYPE_INAPP, data, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                }
                catch (JSONException e)
                {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener aListener) throws IabAsyncInProgressException
    {
        queryInventoryAsync(false, null, null, aListener);
    }

    /**
     * Queries owned in-app purchases and, when asked, the details of those SKUs and the listed
     * ones. Subscriptions are not sold by this app, so aMoreSubsSkus is not queried.
     */
    public void queryInventoryAsync(final boolean aQuerySkuDetails, final List<String> aMoreItemSkus,
            List<String> aMoreSubsSkus, final QueryInventoryFinishedListener aListener) throws IabAsyncInProgressException
    {
        checkSetupDone();
        flagStartAsync("refresh inventory");
        new Thread(new Runnable()
        {
            public void run()
            {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try
                {
                    // Runs on the worker thread; the remote calls inside block, so they stay off
                    // the main thread.
                    inventory = queryInventory(aQuerySkuDetails, aMoreItemSkus);
                }
                catch (IabException e)
                {
                    // Any failure replaces the success result and leaves the inventory null.
                    result = e.getResult();
                }
                final IabResult fResult = result;
                final Inventory fInventory = inventory;
                endAsyncOnMainThread(new Runnable()
                {
                    public void run()
                    {
                        aListener.onQueryInventoryFinished(fResult, fInventory);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase aPurchase, final OnConsumeFinishedListener aListener) throws IabAsyncInProgressException
    {
        checkSetupDone();
        flagStartAsync("consume");
        new Thread(new Runnable()
        {
            public void run()
            {
                IabResult result;
                try
                {
                    // The purchase token parsed from the verified purchase data identifies what to
                    // consume.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), aPurchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + aPurchase.getSku() : "Error consuming sku " + aPurchase.getSku());
                }
                catch (RemoteException | RuntimeException e)
                {
                    // RuntimeException is caught too, so a null purchase or a null service reports
                    // -1001 instead of ending the worker thread with an exception.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + e);
                }
                final IabResult fResult = result;
                endAsyncOnMainThread(new Runnable()
                {
                    public void run()
                    {
                        aListener.onConsumeFinished(aPurchase, fResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread and turns every failure into an IabException with a response code:
     * a JSON error becomes -1002, and any remote or runtime error becomes -1001.
     */
    private Inventory queryInventory(boolean aQuerySkuDetails, List<String> aMoreItemSkus) throws IabException
    {
        Inventory inventory = new Inventory();
        String packageName = mContext.getPackageName();
        try
        {
            // Only in-app items are fetched, in a single getPurchases call.
            Bundle owned = mService.getPurchases(3, packageName, ITEM_TYPE_INAPP);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel: entry i of the signatures signs entry i of the data. A
            // missing list throws NullPointerException, which is reported as -1001.
            for (int i = 0; i < data.size(); i++)
            {
                // A purchase that fails verification is dropped, so this inventory neither lists
                // it nor lets it be consumed.
                if (!verify(data.get(i), signatures.get(i)))
                {
                    logDebug("Purchase signature verification FAILED, skipped: " + data.get(i));
                    continue;
                }
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
                // Purchases are keyed by SKU, so a second purchase of the same SKU replaces the
                // first.
                inventory.mPurchaseMap.put(purchase.getSku(), purchase);
            }

            if (aQuerySkuDetails)
            {
                // Example: owned [a] plus extra [a, b] gives [a, b]; owned SKUs come first and
                // duplicates are skipped.
                ArrayList<String> skus = new ArrayList<>(inventory.mPurchaseMap.keySet());
                if (aMoreItemSkus != null)
                {
                    for (String sku : aMoreItemSkus)
                    {
                        if (!skus.contains(sku))
                        {
                            skus.add(sku);
                        }
                    }
                }
                // With no SKUs the details call is skipped and mSkuMap stays empty.
                if (!skus.isEmpty())
                {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = mService.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, query);
                    response = details.getInt("RESPONSE_CODE");
                    if (response != BILLING_RESPONSE_RESULT_OK)
                    {
                        throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                    }
                    for (String json : details.getStringArrayList("DETAILS_LIST"))
                    {
                        SkuDetails d = new SkuDetails(json);
                        inventory.mSkuMap.put(d.getSku(), d);
                    }
                }
            }
        }
        catch (RemoteException | RuntimeException e)
        {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        }
        catch (JSONException e)
        {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * True when the signature is a valid SHA1withRSA signature of the data under the public key.
     */
    boolean verify(String aData, String aSignature)
    {
        // The key is decoded and built again on every call; a malformed key or signature lands in
        // the catch and counts as not verified.
        try
        {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the data's UTF-8 bytes, so the data must be the exact text
            // received.
            sig.update(aData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(aSignature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            Log.e("IabHelper", "Signature check failed: " + e);
            return false;
        }
    }

    private void reportSetup(IabResult aResult)
    {
        // The listener is cleared before it runs, so a repeated connection callback reports
        // nothing.
        OnIabSetupFinishedListener listener = mSetupListener;
        mSetupListener = null;
        if (listener != null)
        {
            listener.onIabSetupFinished(aResult);
        }
    }

    private void checkSetupDone()
    {
        // Throws IllegalStateException, which is unchecked, unlike the checked
        // IabAsyncInProgressException from flagStartAsync.
        if (!mSetupDone || mService == null)
        {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    private void flagStartAsync(String aOperation) throws IabAsyncInProgressException
    {
        // Example: starting consume while "refresh inventory" runs throws a message naming both
        // operations, and leaves the flags as they were.
        if (mAsyncInProgress)
        {
            throw new IabAsyncInProgressException("Can't start async operation (" + aOperation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = aOperation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + aOperation);
    }

    private void flagEndAsync()
    {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
        // A dispose requested mid-operation runs now, after the flag is cleared, so
        // disposeWhenFinished does not defer it again.
        if (mDisposeAfterAsync)
        {
            mDisposeAfterAsync = false;
            disposeWhenFinished();
        }
    }

    /**
     * Ends the async operation on the main thread, then reports unless the helper was disposed.
     */
    private void endAsyncOnMainThread(final Runnable aReport)
    {
        // Posted to the main looper, so the flag change and the report happen on the main thread,
        // in order with other main-thread work.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                flagEndAsync();
                // flagEndAsync may have just run a deferred dispose; in that case the result is
                // dropped instead of reported.
                if (!mDisposed)
                {
                    aReport.run();
                }
            }
        });
    }

    private void logDebug(String aMessage)
    {
        if (mDebugLog)
        {
            Log.d("IabHelper", aMessage);
        }
    }

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Bound to the main looper whichever thread builds the helper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mSetupDone;
    /**
     * Set only by disposeWhenFinished and never reset, so a disposed helper cannot be set up
     * again.
     */
    private boolean mDisposed;
    private boolean mDisposeAfterAsync;
    private boolean mAsyncInProgress;
    /**
     * Name of the running operation, used in error messages; empty when no operation runs.
     */
    private String mAsyncOperation = "";
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    private OnIabSetupFinishedListener mSetupListener;
    /**
     * Holds -1 until a purchase flow starts and keeps its value afterward, so a match also needs a
     * live purchase listener.
     */
    private int mRequestCode = -1;
    private OnIabPurchaseFinishedListener mPurchaseListener;

}
