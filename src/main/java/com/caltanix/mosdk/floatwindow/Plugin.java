/*
 * Bridges platform events to a float window. It registers itself with the platform on init. On a
 * show event it stores the activity and game user, makes sure overlay permission is granted on
 * Android M and later, then starts the window through FloatActionController, and a dismiss event
 * stops it. Item picks arrive in didSelectItem, which opens the matching platform screen on the
 * stored activity.
 */
package com.caltanix.mosdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOShare;
import com.caltanix.mosdk.MOShareType;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.caltanix.Defaults;

public class Plugin implements MOPlugin, MOEventListener, MOConstants, FloatWindowListener {

    /**
     * Overwritten by each show and dismiss event; pluginActivityResult and didSelectItem use
     * whatever was stored last, so a show event has to come first.
     */
    private Activity activity;
    /**
     * Set only by the show event and handed to the share views picked in didSelectItem.
     */
    private MOGameUser gameUser;

    @Override
    public boolean pluginInit(Context context) {

        // Registration is what routes events into eventTriggered; pluginDestory removes it, so the
        // two calls must be paired.
        MOPlatform.instance().addListener(this);

        return true;
    }

    @Override
    public void pluginDestory() {

        MOPlatform.instance().removeListener(this);
    }

    @Override
    public boolean pluginInactived(Context context) {

        return false;
    }

    @Override
    public boolean pluginActived(Context context) {

        return false;
    }

    @Override
    public void pluginOnDestroy(Context context) {

    }

    @Override
    public boolean pluginNewIntent(Activity activity, Intent intent) {

        return false;
    }

    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the overlay request code is handled, and it is consumed (true) even below M, where
        // nothing is started.
        if (requestCode == mosdk_float_window_alter_window_request_code) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Starts the window without checking whether the user actually granted the
                    // permission in settings; any exception is caught and reported as a short
                    // toast instead of escaping the result handler.
                    FloatActionController.getInstance().startMonkServer(this.activity, this);
                }catch (Exception e) {
                    Toast.makeText(this.activity, "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", Toast.LENGTH_SHORT).show();
                }

            }
            return true;
        }
        return false;
    }

    @Override
    public String pluginId() {
        return null;
    }

    @Override
    public String pluginName() {
        return null;
    }

    @Override
    public String pluginInVersion() {
        return null;
    }

    @Override
    public String pluginVersion() {
        return null;
    }

    @Override
    public boolean eventTriggered(MOEvent event) {
        String eventName = event.getName();
        // A null or empty name is ignored; every path through this method returns false, so an
        // event is never reported as handled here.
        if (null == eventName || eventName.isEmpty()) {
            return false;
        }
        switch (eventName) {
            case "event.platform.floatwindow.showfloatwindow":
                // Both values are kept in fields for the later activity result and item picks.
                activity = (Activity) event.get("arg_floatwindow_activity");
                gameUser = (MOGameUser) event.get("arg_floatwindow_gameuser");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Overlay drawing is a runtime setting only from M on; without it the window
                    // is not started on this call.
                    if (!Settings.canDrawOverlays(activity.getApplicationContext())) {//true表示已允许，false表示禁止使用浮动窗
                        // Ask only once: if an earlier attempt is recorded, just log and leave the
                        // window hidden until a later show event finds the permission granted.
                        if (Defaults.getHasTriedToGrantAlterPermissionStatus(activity)) {
                            MOLog.info("mosdk:HasTriedToGrantAlterPermissionStatus");
                        } else {
                            // Opens this app's own overlay settings page; the result comes back to
                            // pluginActivityResult with the same request code, which then starts
                            // the window.
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, mosdk_float_window_alter_window_request_code);
                            // Recorded right after launching, so later show events that still lack
                            // the permission take the log branch instead of reopening settings.
                            Defaults.setHasTriedToGrantAlterPermission(activity, true);
                        }
                    } else {
                        FloatActionController.getInstance().startMonkServer(activity, this);
                    }
                } else {
                    // Below M overlay drawing needs no runtime grant, so the window starts
                    // directly.
                    FloatActionController.getInstance().startMonkServer(activity, this);
                }
                break;
            case "EVENT_floatwindow_dismissfloatwindow":
                activity = (Activity) event.get("arg_floatwindow_activity");
                // Only the activity is refreshed here; gameUser keeps its value from the last show
                // event.
                FloatActionController.getInstance().stopMonkServer(activity);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void floatWindowWillAppear() {

    }
    @Override
    public void floatWindowDidAppear() {

    }
    @Override
    public void floatWindowWillDisappear() {

    }
    @Override
    public void floatWindowDidDisappear() {

    }

    @Override
    public void didSelectItem(int index, String name) {
        MOLog.info("didSelectItem index = " + index + " type = " + name);
        MOPlatform mosdk = MOPlatform.instance();
        // Switching on a null String throws NullPointerException. "uc", "f" and "ca" do nothing
        // unless a user is logged in; "a", "cs" and "sv" run regardless, and an unknown name
        // matches no case.
        switch (name) {
            case "uc":
                if (mosdk.logined()){
                    mosdk.showUserCenter(activity);
                }
                break;
            case "f":
                if (mosdk.logined()){
                    MOPlatform sdk = MOPlatform.instance();
                    MOUser user = sdk.getUser();
                    // Both "f" and "ca" use the Facebook share, differing only in which view is
                    // shown; null is passed as the last argument in both.
                    MOShare share = sdk.getShare(MOShareType.Facebook);
                    share.showSnsView(activity,user,gameUser,null);
                }
                break;
            case "ca":
                if (mosdk.logined()){
                    MOPlatform sdk = MOPlatform.instance();
                    MOUser user = sdk.getUser();
                    MOShare share = sdk.getShare(MOShareType.Facebook);
                    sdk.getLocale();
                    share.showActivityMode1View(activity,user,gameUser,null);
                }
                break;
            case "a":
                mosdk.showAnnouncement(activity);
                break;
            case "cs":
                mosdk.showFAQs(activity);
                break;
            case "sv":
                SVActivity svActivity = new SVActivity(activity);
                svActivity.show();
                break;
        }
        // This runs for every pick, known or not. The SV dialog re-enables the window when its
        // close button or the back key closes it.
        mosdk.disableFloatWondowToShow(activity);
    }

}
