/*
 * IabHelper builds one SkuDetails per DETAILS_LIST entry and stores it in the inventory by SKU;
 * the getters return the parsed fields unchanged.
 */
package com.caltanix.mosdk.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU, parsed from the JSON Google Play returns in DETAILS_LIST.
 */
public class SkuDetails
{

    SkuDetails(String aJson) throws JSONException
    {
        // Malformed JSON throws JSONException, which IabHelper reports as -1002; missing keys fall
        // back to empty text or 0.
        JSONObject o = new JSONObject(aJson);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        // The price is in millionths of the currency unit, so 1.99 would be 1990000; as a long it
        // needs no floating-point rounding.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public long getPriceAmountMicros()
    {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode()
    {
        return mPriceCurrencyCode;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getDescription()
    {
        return mDescription;
    }

    String mSku;
    String mPrice;
    long mPriceAmountMicros;
    String mPriceCurrencyCode;
    String mTitle;
    String mDescription;

}
