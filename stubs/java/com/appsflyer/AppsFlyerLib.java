/*
 * Stand-in for the AppsFlyer SDK (an ad attribution service, not reached from here). It keeps the
 * events the app tracks, in order, so they can be read back; nothing is sent.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** One tracked event: its name and values (null when none were given). */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? null : new HashMap<>(values);
        }
    }

    private static AppsFlyerLib sInstance;
    private final List<Event> mEvents = Collections.synchronizedList(new ArrayList<Event>());
    private String mDevKey;
    private boolean mTracking;

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) sInstance = new AppsFlyerLib();
        return sInstance;
    }

    /**
     * The listener and context are ignored in this stub, so no conversion data ever reaches the
     * listener, unlike the AppsFlyer SDK, which reports it there.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        return this;
    }

    public void startTracking(Application application) {
        if (mDevKey == null || mDevKey.isEmpty()) throw new IllegalStateException("AppsFlyer: init with a dev key first");
        mTracking = true;
    }

    /** Events are kept only once tracking has started. */
    public void trackEvent(Context context, String name, Map<String, Object> values) {
        if (mTracking) mEvents.add(new Event(name, values));
    }

    public List<Event> getEvents() {
        return mEvents;
    }
}
