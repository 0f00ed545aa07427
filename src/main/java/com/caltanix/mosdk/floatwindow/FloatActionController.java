package com.caltanix.mosdk.floatwindow;

import android.content.Context;
import android.content.Intent;

import com.caltanix.mosdk.floatwindow.service.FloatWindowService;

/**
 * Starts and stops the float window service, and hands the window listener and the service's
 * callback between the plugin and the service.
 */
public class FloatActionController {

    private static final FloatActionController gInstance = new FloatActionController();

    private FloatWindowListener mWindowListener;
    private FloatCallBack mCallLittleMonk;

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return gInstance;
    }

    public void startMonkServer(Context context, FloatWindowListener listener) {
        mWindowListener = listener;
        context.startService(new Intent(context, FloatWindowService.class));
    }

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
