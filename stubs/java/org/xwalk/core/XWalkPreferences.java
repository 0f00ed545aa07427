/*
 * Stand-in for Crosswalk's XWalkPreferences (renderer-wide switches, not rebuilt here): it keeps
 * the values set.
 */
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    private static final Map<String, Boolean> sValues = new HashMap<>();

    public static void setValue(String key, boolean enabled) {
        sValues.put(key, enabled);
    }

    public static boolean getValue(String key) {
        return Boolean.TRUE.equals(sValues.get(key));
    }
}
