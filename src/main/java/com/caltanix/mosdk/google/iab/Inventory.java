/*
 * Filled in by IabHelper's inventory query through its package-private maps, then read by callers.
 */
package com.caltanix.mosdk.google.iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of an inventory query: SKU details by SKU, in the order the store listed them, and the
 * owned purchases.
 */
public class Inventory
{

    public Map<String, SkuDetails> getSkuDetails()
    {
        // Returns the live map, not a copy.
        return mSkuMap;
    }

    public List<Purchase> getAllPurchases()
    {
        // Returns a fresh list in insertion order; changing the list leaves the inventory as it
        // was.
        return new ArrayList<>(mPurchaseMap.values());
    }

    Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

}
