/*
 * Drives SDK start-up once the main activity is created: a settings sync runs on a worker thread
 * while the transfer is asked for start-up ad info. The sync answer returns through the
 * slot.alc.sync slot and the ad answer through adInfo, and whichever arrives second calls
 * complete, which reports syncSuccess to the platform. When the ad has a positive duration, a
 * progress screen is launched through MOActivity and its form callbacks do the reporting instead.
 * init registers the slot, the lifecycle callbacks and the MOActivity listener, and destroy
 * removes them.
 */
package com.caltanix.mosdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caltanix.mosdk.sc.MOAdInfo;
import com.caltanix.mosdk.sc.MOClient;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOProgressForm;

import java.util.HashMap;
import java.util.Map;

class MOPlatformALC implements MOConstants, MOSlotListener, Application.ActivityLifecycleCallbacks, MOActivity.StateListener, MOProgressForm.Listener, MOTransfer.AdListener {
    /**
     * Intent "case" value that onCreate answers with the progress form, while SLOT_SYNC names the
     * slot the sync thread posts to.
     */
    private static final String CASE_PROGRESS = "case.progress";
    private static final String SLOT_SYNC = "slot.alc.sync";

    /**
     * State shared by the sync and ad paths: isCreated limits start-up to one run, the two
     * Returned flags record which answer has arrived, adVisiable is true while the timed ad screen
     * is up, and syncSuccess holds the outcome that complete reports.
     */
    private boolean isCreated;
    private boolean syncReturned;
    private boolean adReturned;
    private boolean adVisiable;
    private boolean syncSuccess;
    /**
     * progress is shared with the progress form, and activity is the main activity, used for
     * redirects.
     */
    private MOProgress progress;
    private MOAdInfo adInfo;
    private Activity activity;

    MOPlatformALC() {
        progress = new MOProgress();
    }

    public void init(MOPlatform platform) {
        Application app = platform.getApplication();

        platform.slotRegister(SLOT_SYNC, this);
        app.registerActivityLifecycleCallbacks(this);
        MOActivity.addListener(this);
    }

    /**
     * Unregisters in the reverse order of init, and with no application it returns without
     * touching the slot.
     */
    public void destroy(MOPlatform platform) {
        Application app = platform.getApplication();
        if (app == null) {
            return;
        }

        MOActivity.removeListener(this);
        app.unregisterActivityLifecycleCallbacks(this);
        platform.slotUnregister(SLOT_SYNC);
    }

    /**
     * Only the activity whose class name matches the platform's main activity name starts
     * start-up, and every other activity is ignored.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MOPlatform platform = MOPlatform.instance();
        String aName = activity.getClass().getName();
        if (aName.equals(platform.getMainActivityName())) {
            MOLog.info("OAC: " + aName);
            mainActivityCreated(activity);
        }
    }

    @Override
    public void slotHandled(String slot, Map<String, Object> args) {
        switch (slot) {
            case SLOT_SYNC:
                syncReturn(args);
                break;
        }
    }

    /**
     * Builds the progress form only when the intent's "case" extra is CASE_PROGRESS, and a
     * missing, empty or other value returns false.
     */
    @Override
    public boolean onCreate(MOActivity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        String type = intent.getStringExtra("case");
        if (type == null || type.isEmpty()) {
            MOLog.info("ALC.onCreate: invalid type");
            return false;
        }

        switch (type) {
            case CASE_PROGRESS: {
                // The form receives this object as its listener, plus the shared progress and the
                // ad info, under these keys.
                HashMap<String, Object> map = new HashMap<>();
                map.put("arg.listener", this);
                map.put("arg.progress", progress);
                map.put("arg.info", adInfo);
                activity.state(MOProgressForm.class, map);
                return true;
            }
        }
        return false;
    }

    @Override
    public void clicked(MOProgressForm activity, MOAdInfo adInfo) {
        activity.getActivity().dismiss();
        redirect(adInfo);
        // The screen is gone: syncReturn reports init if the sync is still out.
        adVisiable = false;
        if (syncReturned) complete();
    }

    /**
     * Called when the form finishes; it redirects only if the ad asks for it, then reports with
     * syncSuccess as it stands.
     */
    @Override
    public void complete(MOProgressForm activity, MOAdInfo adInfo) {
        activity.getActivity().dismiss();
        if (adInfo.isRedirect()) {
            redirect(adInfo);
        }
        complete();
    }

    private void mainActivityCreated(Activity activity) {
        MOPlatform platform = MOPlatform.instance();
        MOTransfer transfer = platform.getTransfer();
        // A recreated main activity returns here, so the sync and the ad request run once per
        // instance.
        if (isCreated) {
            MOLog.info("OAC: is created");
            return;
        }
        isCreated = true;

        // An init listener set earlier is kept; otherwise the main activity becomes it when it
        // implements MOInitListener.
        if (platform.getInitListener() == null) {
            if (activity instanceof MOInitListener) {
                platform.setInitListener((MOInitListener) activity);
            }
        }
        progress.clear();
        this.activity = activity;
        // start synchronize
        sync(activity);

        // request ad info
        Rect r = new Rect();
        // The ad request is sized to the decor view's visible display frame, and the loading
        // indicator stays until adInfo hides it.
        Window w = activity.getWindow();
        View v = w.getDecorView();
        v.getWindowVisibleDisplayFrame(r);
        transfer.adInfo(activity, "sync", 0, r.width(), r.height(), this);
        MOActivity.showLoading(activity, "");
    }

    /**
     * Adds one step to progress, then runs the blocking MOClient.sync off the calling thread and
     * posts the client, possibly null, with the activity through SLOT_SYNC, which slotHandled
     * routes to syncReturn.
     */
    private void sync(Activity activity) {
        MOPlatform platform = MOPlatform.instance();
        MOProgress p = progress;

        p.incrementMax(1);
        p.setDesc("Sync the settings");
        new Thread() {
            public void run() {
                MOClient client = MOClient.sync(activity);
                HashMap<String, Object> map = new HashMap<>();
                map.put("arg.return", client);
                map.put("arg.activity", activity);
                platform.slotMessage(SLOT_SYNC, map);
            }
        }.start();
    }

    /**
     * Records the sync result even when the client is null. A non-null client still fails if
     * platform.init returns false, and then no step is counted and the description is not changed
     * here. If the ad has not answered yet, adInfo calls complete later.
     */
    private void syncReturn(Map<String, Object> map) {
        MOPlatform platform = MOPlatform.instance();
        MOProgress p = progress;

        MOClient client = (MOClient) map.get("arg.return");
        platform.aasClient = client;

        boolean success = client != null;
        syncReturned = true;
        if (success) {
            success = platform.init(client, p);
            if (success == true) {
                p.setDesc("Sync complete.");
                p.incrementProgress(1);
            }
        } else {
            p.setDesc("Sync failed!");
            p.incrementProgress(1);
        }
        syncSuccess = success;
        if (!adReturned) {
            return;
        }
        // With the ad screen up, finishing progress lets the form end and report. Otherwise init
        // is reported now, and the main activity shows an update tip or, when no tip applies, an
        // announcement.
        if (adVisiable) {
            p.complete();
        } else {
            complete();
            Activity activity = (Activity) map.get("arg.activity");

            if(showUpdateTips(client, activity)){
                return;
            }

            if(showAnnouncement(client, activity)){
                return;
            }
        }
    }

    /**
     * Shows the announcement dialog only when the client's mosdk_announcement_enable value is
     * exactly "Y", and returns whether it did.
     */
    public boolean showAnnouncement(MOClient client, Activity ac){
        if(client == null){
            MOLog.info("mosdk: showUpdateTips client == null");
            return false;
        }

        if(ac == null){
            MOLog.info("mosdk: showUpdateTips ac == null");
            return false;
        }

        String announcementEnable = client.getValue("mosdk_announcement_enable");
        MOLog.info("mosdk: showAnnouncement  announcementEnable = " + announcementEnable);
        if("Y".equals(announcementEnable)){
            //公告訊息
            DLAnnouncementDialog dialog = new DLAnnouncementDialog(ac);
            dialog.show();
            return true;
        }

        return false;
    }

    /**
     * mosdk_tip_logic_type picks the dialog: "tips" shows a two-button alert whose OK opens the
     * configured link when one is set, "update" shows DLTipDialog with the same title, content, OK
     * label and link, and any other value shows nothing and returns false.
     */
    public boolean showUpdateTips(MOClient client, Activity ac){

        if(client == null){
            MOLog.info("mosdk: showUpdateTips client == null");
            return false;
        }

        if(ac == null){
            MOLog.info("mosdk: showUpdateTips ac == null");
            return false;
        }

        String tipLogicType = client.getValue("mosdk_tip_logic_type");

        if ("tips".equals(tipLogicType)){

            String tipTitle                     = client.getValue("mosdk_tip_logic_title");
            String tipContent                   = client.getValue("mosdk_tip_logic_content");
            String tipOkBtnTitle                = client.getValue("mosdk_tip_logic_ok_btn_title");
            String tipCancleBtnTitle            = client.getValue("mosdk_tip_logic_cancle_btn_title");

            String linkStrig = client.getValue("mosdk_tip_logic_link");

            AlertDialog.Builder builder = new AlertDialog.Builder(ac);
            AlertDialog tipsDialog =  builder.setTitle(tipTitle)
                    .setMessage(tipContent)
                    .setPositiveButton(tipOkBtnTitle
                            , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (linkStrig==null||linkStrig.length()==0) return;
                                    MOUtil.openURL(ac, linkStrig);
                                }
                            })
                    .setNegativeButton(tipCancleBtnTitle
                            , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();

            tipsDialog.show();

            return true;

        }else if("update".equals(tipLogicType)){

            String tipTitle                     = client.getValue("mosdk_tip_logic_title");
            String tipContent                   = client.getValue("mosdk_tip_logic_content");
            String tipOkBtnTitle                = client.getValue("mosdk_tip_logic_ok_btn_title");


            String linkStrig  = client.getValue("mosdk_tip_logic_link");

            DLTipDialog tipDialog = new DLTipDialog(ac, tipTitle, tipContent, tipOkBtnTitle, linkStrig);
            tipDialog.show();



            return true;

        }


        return false;
    }

    public void checkUpgrade() {
    }

    /**
     * A positive duration launches the timed progress screen and leaves reporting to the form. An
     * ad with no duration may redirect at once and then, like no ad at all, reports immediately if
     * the sync is already back.
     */
    @Override
    public void adInfo(Activity activity, MOAdInfo info) {
        adInfo = info;
        adReturned = true;
        adVisiable = false;
        MOActivity.hideLoading();
        boolean hasAd = info != null;

        if (hasAd) {
            int duration = info.getDuration();

            if (duration > 0) {
                adVisiable = true;
                // A sync already returned: the form closes when its time is up.
                if (syncReturned) progress.complete();
                MOActivity.start(activity, CASE_PROGRESS);
                return;
            }
            if (info.isRedirect() == true) {
                redirect(info);
            }
        }
        if (!syncReturned) {
            return;
        }
        complete();
    }

    /**
     * Calls initSuccess after a successful sync, otherwise initFailure with the progress
     * description, such as "Sync failed!".
     */
    private void complete() {
        MOPlatform platform =MOPlatform.instance();
        MOProgress p = progress;
        boolean success = syncSuccess;
        if (success == true) {
            platform.initSuccess();
        } else {
            String desc = p.getDesc();
            platform.initFailure(desc);
        }
    }

    /**
     * Opens the ad's link from the main activity, and a missing activity or an empty link does
     * nothing.
     */
    private void redirect(MOAdInfo info) {
        Activity activity = this.activity;
        if (activity == null) {
            MOLog.info("redirect - invalid activity.");
            return;
        }

        String link = info.getLink();
        if (link != null && !link.isEmpty()) {
            MOUtil.openURL(activity, link);
        }
    }

    /**
     * The remaining lifecycle and MOActivity hooks do nothing, and onNewIntent and
     * onActivityResult return false.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(MOActivity activity, Configuration newConfig) {
    }

    @Override
    public void onPause(MOActivity activity) {

    }

    @Override
    public void onResume(MOActivity activity) {

    }

    @Override
    public void onDestroy(MOActivity activity) {

    }

    @Override
    public boolean onNewIntent(MOActivity activity, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityResult(MOActivity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
