/*
 * Stand-in for the PartyTrack SDK's Track (an ad attribution service, not reached from here). It
 * keeps the payments reported after start, in order, so they can be read back; nothing is sent.
 */
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Track {
    /** One reported payment. */
    public static class Payment {
        public final String item;
        public final float price;
        public final String currency;
        public final int count;

        Payment(String item, float price, String currency, int count) {
            this.item = item;
            this.price = price;
            this.currency = currency;
            this.count = count;
        }
    }

    private static boolean sDebug;
    private static int sAppId;
    private static List<Payment> sPayments;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void start(Context context, int appId, String appKey) {
        if (context == null || appId <= 0 || appKey == null || appKey.isEmpty())
            throw new IllegalArgumentException("PartyTrack: invalid start arguments");
        sAppId = appId;
        sPayments = Collections.synchronizedList(new ArrayList<Payment>());
    }

    public static void payment(String item, float price, String currency, int count) {
        if (sPayments == null) return;
        sPayments.add(new Payment(item, price, currency, count));
        if (sDebug) android.util.Log.d("PartyTrack", "payment " + item + " " + price + " " + currency + " app " + sAppId);
    }

    /** Payments since the last start, or null when not started. */
    public static List<Payment> getPayments() {
        return sPayments;
    }
}
