/*
 * Android service that keeps the float window alive while the service runs. On creation it
 * registers itself as the callback of the shared FloatActionController, starts listening for the
 * close-system-dialogs broadcast, and then creates the window. On destruction it removes the
 * window and unregisters the receiver. Each callback method forwards to a static
 * FloatWindowManager call and passes the service as the context where one is needed.
 */
package com.caltanix.mosdk.floatwindow.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.caltanix.mosdk.floatwindow.FloatActionController;
import com.caltanix.mosdk.floatwindow.FloatCallBack;
import com.caltanix.mosdk.floatwindow.FloatWindowManager;
import com.caltanix.mosdk.floatwindow.receiver.HomeWatcherReceiver;

public class FloatWindowService extends Service implements FloatCallBack {

    private HomeWatcherReceiver mHomeKeyReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers before the window is created, so controller calls reach this service from the
        // start.
        FloatActionController.getInstance().registerCallLittleMonk(this);
        mHomeKeyReceiver = new HomeWatcherReceiver();
        // The system sends this broadcast when system dialogs are dismissed, for example when the
        // Home key is pressed.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homeFilter);
        initWindowData();
    }

    private void initWindowData() {
        FloatWindowManager.createFloatWindow(this,
                FloatActionController.getInstance().getWindowListener());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatWindowManager.removeFloatWindowManager();

        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
    }

    @Override
    public void guideUser(int bookType) {
        FloatWindowManager.updataRedAndDialog(this);
    }

    @Override
    public void hide() {
        FloatWindowManager.hide();
    }

    @Override
    public void show() {
        FloatWindowManager.show();
    }

    @Override
    public void addObtainNumer() {
        FloatWindowManager.addObtainNumer(this);
        // Runs the same refresh as guideUser after the count changes; guideUser does not read the
        // value 4.
        guideUser(4);
    }

    @Override
    public void setObtainNumber(int number) {
        FloatWindowManager.setObtainNumber(this, number);
    }
}
