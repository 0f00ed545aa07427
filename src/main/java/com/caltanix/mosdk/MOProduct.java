/*
 * Holds a store product's identity, store channel, locale, display text and price, keeping the
 * price both as the store's formatted string and as an amount in micros.
 */
package com.caltanix.mosdk;

public class MOProduct {
    /**
     * Store channel names; getType's value is sent as the order's channel field.
     */
    public static final String TYPE_GP = "gp";
    public static final String TYPE_ONESTORE = "onestore";
    public static final String TYPE_IOS = "ios";
    // test
    public static final String TYPE_TEST = "test";
    // mol
    public static final String TYPE_MOL = "mol";
    public static final String TYPE_web_pay = "mol";
    // mycard
    public static final String TYPE_MYCARD = "mycard";
    // paypal
    public static final String TYPE_PAYPAL = "paypal";

    public static final float EX_MC_PT_USD = 0.032f;


    private String mIdentifier;
    private String mType;
    private String mLocale;
    private String mName;
    private String mDescription;
    private String mPrice;
    private String mCurrencyCode;
    private String mCurrencySymbol;
    private long mPriceAmountMicros;
    private String mInternalNumber;

    /**
     * priceAmountMicros is unboxed into a long, so it must not be null, and a null or empty locale
     * becomes "zh-Hant".
     */
    public MOProduct(String identifier, String type, String locale,
            String name, String description, String price,
            String currencyCode, String currencySymbol,
            Long priceAmountMicros, String internalNumber)
    {
        if (locale == null || locale.isEmpty()) {
            // default locale
            locale = "zh-Hant";
        }

        mIdentifier = identifier;
        mType = type;
        mLocale = locale;

        mName = name;
        mDescription = description;

        mPrice = price;
        mCurrencyCode = currencyCode;
        mCurrencySymbol = currencySymbol;
        mPriceAmountMicros = priceAmountMicros;

        mInternalNumber = internalNumber;

    }

    public String getIdentifier() {
        return mIdentifier;
    }


    public String getType() {
        return mType;
    }

    /**
     * The only setter, which lets the channel change after construction.
     */
    public void setType(String type) {
        mType = type;
    }

    public String getLocale() {
        return mLocale;
    }


    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getCurrencySymbol() {
        return mCurrencySymbol;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    /**
     * Converts micros to units by dividing by one million in float, so 1990000 becomes 1.99,
     * rounded to float precision.
     */
    public float getFloatPrice() {
        float f;
        f = mPriceAmountMicros;
        f = f/1000000;
        return f;
    }

    public String getInternalNumber() {
        return mInternalNumber;
    }

    /**
     * Every product reports itself as enabled.
     */
    public boolean isEnabled() {
        return true;
    }
}
