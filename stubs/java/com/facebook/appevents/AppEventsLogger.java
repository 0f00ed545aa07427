/*
 * Stand-in for the Facebook SDK's AppEventsLogger: keeps the app events it is told (nothing is sent),
 * so a test can read them from events().
 */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    private static final List<String> events = new CopyOnWriteArrayList<String>();

    public static void activateApp(Context context) {
        events.add("fb_mobile_activate_app");
    }

    public static void deactivateApp(Context context) {
        events.add("fb_mobile_deactivate_app");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        events.add("fb_mobile_purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }

    /** The events logged so far, oldest first: "name" or "name amount currency". */
    public static List<String> events() {
        return events;
    }
}
