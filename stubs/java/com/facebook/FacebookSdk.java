/*
 * Stand-in for the Facebook SDK's FacebookSdk: the app id and name the Facebook requests carry, and
 * whether the SDK was initialised.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static String applicationName;
    private static Context context;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static void sdkInitialize(Context c) {
        context = c.getApplicationContext();
    }

    /** The app id, or null before sdkInitialize. */
    public static String getApplicationId() {
        // Gives null before sdkInitialize here, unlike the Facebook SDK, which throws.
        return null == context ? null : applicationId;
    }
}
