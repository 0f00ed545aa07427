/*
 * Singleton that starts and stops FloatWindowService. Between calls it holds the
 * FloatWindowListener passed to startMonkServer and the FloatCallBack passed to
 * registerCallLittleMonk.
 */
package com.caltanix.mosdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.caltanix.mosdk.floatwindow.service.FloatWindowService;

/**
 * Starts and stops the float window service, and hands the window listener and the service's
 * callback between the plugin and the service.
 */
public class FloatActionController {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final FloatActionController gInstance = new FloatActionController();

    private FloatWindowListener mWindowListener;
    private FloatCallBack mCallLittleMonk;

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return gInstance;
    }

    public void startMonkServer(Context context, FloatWindowListener listener) {
        // Without the overlay permission the window can't be added; the caller is told by the throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            throw new SecurityException("overlay permission denied");
        }
        // Stored before startService, so the listener is already in place when the service is
        // created.
        mWindowListener = listener;
        context.startService(new Intent(context, FloatWindowService.class));
    }

    /**
     * The stored listener is not cleared here.
     */
    public void stopMonkServer(Context context) {
        context.stopService(new Intent(context, FloatWindowService.class));
    }

    public void registerCallLittleMonk(FloatCallBack callLittleMonk) {
        mCallLittleMonk = callLittleMonk;
    }

    public FloatWindowListener getWindowListener() {
        return mWindowListener;
    }
}
