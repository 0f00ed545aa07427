/*
 * Stand-in for the Play Store's billing service (com.android.vending, action
 * com.android.vending.billing.InAppBillingService.BIND). SKU details come from the stand-in
 * catalogue (stubs/products.json, channel "gp"); purchase data is signed SHA1withRSA with the key
 * in stubs/play-billing-private-key.txt, whose public half is the app var
 * mosdk_google_iab_public_key. The user declines every purchase (response 1) unless a test's own
 * call to setPaying(true) makes them pay. Owned items stay owned until consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService extends Service {
    /** The running service, for the store's purchase screen in the same process. */
    static StandInBillingService current;

    private JSONArray mCatalogue;
    private PrivateKey mKey;
    private final Map<String, String> mOwned = new LinkedHashMap<>(); // purchase token -> purchase data
    private boolean mPaying;
    private int mOrders;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            String dir = System.getProperty("standin.dir", "stubs");
            mCatalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(dir, "products.json")), StandardCharsets.UTF_8))
                    .getJSONArray("products");
            byte[] pk8 = Base64.decode(new String(Files.readAllBytes(Paths.get(dir, "play-billing-private-key.txt")),
                    StandardCharsets.US_ASCII).trim(), Base64.DEFAULT);
            mKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pk8));
        } catch (Exception e) {
            throw new IllegalStateException("StandInBillingService: " + e, e);
        }
        current = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Only "inapp" gets 0 here; Google Play also answers 0 for "subs" at API version
                // 3.
                return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
            }

            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                try {
                    // The type is copied into each detail without a check, so a "subs" query lists
                    // in-app catalogue items, which Google Play keeps apart.
                    return details(type, skus.getStringArrayList("ITEM_ID_LIST"));
                } catch (JSONException e) {
                    return response(6);
                }
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                try {
                    return buyIntent(packageName, sku, payload);
                } catch (JSONException e) {
                    return response(6);
                }
            }

            public Bundle getPurchases(int apiVersion, String packageName, String type) {
                try {
                    // The type is ignored and no INAPP_CONTINUATION_TOKEN is ever set, whereas
                    // Google Play returns only items of the asked type and pages long lists with
                    // that token.
                    return purchases(packageName);
                } catch (JSONException e) {
                    return response(6);
                }
            }

            public int consumePurchase(int apiVersion, String packageName, String token) {
                synchronized (mOwned) {
                    return mOwned.remove(token) != null ? 0 : 8; // 8: item not owned
                }
            }
        };
    }

    private Bundle details(String type, ArrayList<String> skus) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skus) {
            JSONObject o = listing(sku);
            if (o != null) list.add(new JSONObject().put("productId", sku).put("type", type)
                    .put("price", o.getString("price")).put("price_amount_micros", o.getLong("priceAM"))
                    .put("price_currency_code", o.getString("curCode")).put("title", o.getString("title"))
                    .put("description", o.getString("desc")).toString());
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", list);
        return b;
    }

    private Bundle buyIntent(String packageName, String sku, String payload) throws JSONException {
        if (listing(sku) == null) return response(4); // item unavailable
        if (ownedData(sku) != null) return response(7);
        Intent screen = new Intent().setClassName("com.android.vending", StandInPurchaseActivity.class.getName())
                .putExtra("package", packageName).putExtra("sku", sku).putExtra("payload", payload);
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(this, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    private Bundle purchases(String packageName) throws JSONException {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        synchronized (mOwned) {
            for (String json : mOwned.values()) {
                JSONObject o = new JSONObject(json);
                if (!packageName.equals(o.getString("packageName"))) continue;
                skus.add(o.getString("productId"));
                data.add(json);
                signatures.add(sign(json));
            }
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    /** The test's call: from now on the user pays for what they buy (or, with false, declines). */
    public void setPaying(boolean paying) {
        mPaying = paying;
    }

    /** What the purchase screen answers: signed purchase data, or response 1 when the user declines. */
    public Bundle buy(String packageName, String sku, String payload) throws JSONException {
        if (!mPaying) return response(1);
        if (listing(sku) == null) return response(4);
        if (ownedData(sku) != null) return response(7);
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", String.format(Locale.US, "GPA.3301-%04d", ++mOrders))
                .put("packageName", packageName).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("developerPayload", payload).put("purchaseToken", token).toString();
        synchronized (mOwned) {
            mOwned.put(token, json);
        }
        Bundle b = response(0);
        b.putString("INAPP_PURCHASE_DATA", json);
        b.putString("INAPP_DATA_SIGNATURE", sign(json));
        return b;
    }

    /** The owned item's purchase data, or null when the SKU is not owned. */
    public String ownedData(String sku) throws JSONException {
        synchronized (mOwned) {
            for (String json : mOwned.values()) if (sku.equals(new JSONObject(json).getString("productId"))) return json;
        }
        return null;
    }

    /** The store's listing of a SKU: its "gp" catalogue entry, in the device language if there is one. */
    private JSONObject listing(String sku) throws JSONException {
        JSONObject found = null;
        for (int i = 0; i < mCatalogue.length(); i++) {
            JSONObject o = mCatalogue.getJSONObject(i);
            if (!"gp".equals(o.getString("channel")) || !sku.equals(o.getString("name"))) continue;
            if (found == null || o.getString("locale").startsWith(Locale.getDefault().getLanguage())) found = o;
        }
        return found;
    }

    private String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(mKey);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
