/*
 * Stand-in for Crosswalk's XWalkCoreWrapper, which attaches the renderer core library (not
 * rebuilt here). Attaching checks that the core the launcher put in the app's files is there.
 */
package org.xwalk.core;

import android.content.Context;

import java.io.File;

public class XWalkCoreWrapper {
    private static File sCore;
    private static boolean sDocked;

    public static void attachXWalkCore(Context context) {
        File core = new File(context.getDir("xwalkcore", Context.MODE_PRIVATE), "libxwalkcore.so");
        if (!core.isFile()) {
            throw new IllegalStateException("xwalk core not found: " + core);
        }
        sCore = core;
    }

    public static void dockXWalkCore() {
        if (sCore == null) {
            throw new IllegalStateException("xwalk core not attached");
        }
        sDocked = true;
    }

    public static boolean isDocked() {
        return sDocked;
    }
}
