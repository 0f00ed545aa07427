/*
 * Static helpers around one private SharedPreferences file, named by getSpName, so every method
 * reads and writes the same store. Writes go through an editor and apply(), which updates memory
 * at once and writes to disk in the background. The runtime type of the value or default passed in
 * chooses which typed call is made.
 */
package com.caltanix.mosdk.floatwindow.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SpUtil {

    /**
     * Any type other than the five handled is saved as its toString() text, so it can be read back
     * only with a String default. A null value matches no branch, reaches value.toString() and
     * throws NullPointerException.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (long) value);
        } else {
            edit.putString(key, value.toString());
        }
        edit.apply();
    }

    /**
     * The default's type picks the getter: for example, get(ctx, key, 0) calls getInt and returns
     * an Integer. A null default, or one of another type, returns null without reading. A stored
     * value whose type differs from the default's makes the getter throw ClassCastException.
     */
    public static Object get(Context context, String key, Object defValue) {
        SharedPreferences preferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        if (defValue instanceof String) {
            return preferences.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (int) defValue);
        } else if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (boolean) defValue);
        } else if (defValue instanceof Float) {
            return preferences.getFloat(key, (float) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (long) defValue);
        }
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.apply();
    }

    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    private static String getSpName() {
        return "fojing_sp";
    }
}
