/*
 * IabHelper builds a Purchase only after the data's signature has verified. The constructor parses
 * a few fields out of the JSON and the getters return them unchanged.
 */
package com.caltanix.mosdk.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as Google Play reports it: the purchase data JSON exactly as received and its
 * signature.
 */
public class Purchase
{

    Purchase(String aItemType, String aJson, String aSignature) throws JSONException
    {
        // Parsing comes first, so JSON that is not an object throws JSONException before any field
        // is set.
        JSONObject o = new JSONObject(aJson);
        mItemType = aItemType;
        // Kept verbatim because the signature was checked over these exact characters;
        // re-serialising the JSONObject could change them.
        mOriginalJson = aJson;
        mSignature = aSignature;
        // Missing keys do not throw: the opt getters fall back to empty text, or to 0 for the
        // purchase state.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType()
    {
        return mItemType;
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getSku()
    {
        return mSku;
    }

    public int getPurchaseState()
    {
        return mPurchaseState;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }

    String mItemType;
    String mOrderId;
    String mSku;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

}
