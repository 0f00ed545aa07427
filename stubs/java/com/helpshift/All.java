/*
 * Stand-in for Helpshift's All (the provider object handed to Core.init; the help desk is not
 * rebuilt here). One provider per process.
 */
package com.helpshift;

public class All {
    private static All sInstance;

    public static synchronized All getInstance() {
        if (sInstance == null) sInstance = new All();
        return sInstance;
    }
}
