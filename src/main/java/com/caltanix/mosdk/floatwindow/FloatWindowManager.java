/*
 * Keeps at most one FloatLayout in an overlay window, using static fields shared by every caller.
 * createFloatWindow adds the layout and sets the drag flag view from the stored obtain number.
 * hide and show only toggle visibility, and removeFloatWindowManager takes the layout off so it
 * can be created again. The obtain number is stored through SpUtil whether or not a window exists.
 */
package com.caltanix.mosdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.caltanix.mosdk.floatwindow.util.Constants_LM;
import com.caltanix.mosdk.floatwindow.util.SpUtil;
import com.caltanix.mosdk.floatwindow.view.FloatLayout;

/**
 * Adds the FloatLayout to an overlay window, removes it, and keeps the obtain number.
 */
public class FloatWindowManager {

    private static WindowManager mWindowManager;
    private static FloatLayout mFloatLayout;

    public static void createFloatWindow(Context context, FloatWindowListener listener) {
        if (mFloatLayout != null) {
            return;
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Apps must use TYPE_APPLICATION_OVERLAY for overlays from Android O on; older versions
        // use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // The window is not focusable, so key input and the soft keyboard stay with the app window
        // behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes the params' x and y offsets count from the screen's top-left
        // corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout = new FloatLayout(context);
        mFloatLayout.setFloatWindowListener(listener);
        mFloatLayout.setParams(params);
        mWindowManager.addView(mFloatLayout, params);
        updataRedAndDialog(context);
    }

    public static void removeFloatWindowManager() {
        if (mFloatLayout != null && mWindowManager != null) {
            mWindowManager.removeView(mFloatLayout);
        }
        // The layout is cleared even when no WindowManager was set, so createFloatWindow can add a
        // fresh window next time.
        mFloatLayout = null;
    }

    public static void hide() {
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    public static void show() {
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    public static void updataRedAndDialog(Context context) {
        if (mFloatLayout != null) {
            int number = (int) SpUtil.get(context, Constants_LM.OBTAIN_NUMBER, 0);
            // Example: a stored count of 2 shows the drag flag view, and a count of 0 or a missing
            // value hides it.
            mFloatLayout.setDragFlagViewVisibility(number > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static void addObtainNumer(Context context) {
        int number = (int) SpUtil.get(context, Constants_LM.OBTAIN_NUMBER, 0);
        // This only stores the new count; the drag flag view does not change until
        // updataRedAndDialog or setObtainNumber runs.
        SpUtil.put(context, Constants_LM.OBTAIN_NUMBER, number + 1);
    }

    public static void setObtainNumber(Context context, int number) {
        SpUtil.put(context, Constants_LM.OBTAIN_NUMBER, number);
        updataRedAndDialog(context);
    }
}
