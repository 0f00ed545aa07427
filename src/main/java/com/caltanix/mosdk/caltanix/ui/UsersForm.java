/*
 * Lists the saved accounts and logs one in, with an optional auto-enter countdown. When "arg.auto"
 * is true the form starts at 5 seconds, and a daemon Timer sends the "slot.appin.timer" slot
 * message through MOPlatform every second; slotHandled passes it to onTimer, which counts down on
 * the enter button and calls onEnter at zero to token-login the first account. Every user action
 * first calls onPause, which ends the countdown once and restores the normal buttons. onStop
 * unregisters the slot and cancels the timer.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOAuthListener;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOSlotListener;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UsersForm extends MOForm implements MOConstants, MOAuthListener, MOSlotListener {

    /**
     * Set by the first onPause and never cleared in this class, so pausing is one-way for the life
     * of the form.
     */
    private boolean mPaused;
    private Timer mTimer;
    private Button mPause;
    private Button mSetting;
    private Button mEnter;
    private int mSeconds;

    public UsersForm(MOActivity activity, HashMap<String, Object> args) {

        super(activity);

        Context context = getContext();
        setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_users"));

        boolean auto = false;
        Object obj = args.get("arg.auto");

        // A missing or non-Boolean "arg.auto" leaves auto mode off; args itself must not be null.
        if (obj != null && obj instanceof Boolean) {
            auto = (Boolean) obj;
        }

        mSeconds = auto ? 5 : 0;

        ImageButton add = findViewById(MOUtil.getIdentifier(context, "mosdk_id_add"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onAdd();
            }
        });

        ImageButton close = findViewById(MOUtil.getIdentifier(context, "mosdk_id_close"));
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onClose();
            }
        });

        UsersAdapter adapter = new UsersAdapter();
        ListView lv = findViewById(MOUtil.getIdentifier(context, "mosdk_lv_items"));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onItem(position);
            }
        });

        mPause = findViewById(MOUtil.getIdentifier(context, "mosdk_id_pause"));
        mPause.setVisibility(auto ? View.VISIBLE : View.INVISIBLE);
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onPause();
            }
        });

        Plugin plugin = Plugin.instance();
        boolean invisible = plugin.isSettingInvisible();

        mSetting = findViewById(MOUtil.getIdentifier(context, "mosdk_id_setting"));

        // The plugin can hide the setting button outright; otherwise it is hidden while the
        // countdown runs and shown in manual mode.
        if (invisible) {
            mSetting.setVisibility(View.INVISIBLE);
        } else {
            mSetting.setVisibility(auto ? View.INVISIBLE : View.VISIBLE);
        }

        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onSetting();
            }
        });

        Button enter = findViewById(MOUtil.getIdentifier(context, "mosdk_id_enter"));

        if (auto) {
            // In auto mode the enter label carries the countdown, starting at 5 here; the first
            // tick arrives one second later.
            String title = MOUtil.getLocalizedString(context, "mosdk_str_list_form_btn_enter_s", Integer.valueOf(mSeconds));
            enter.setText(title);
        } else {
            if (invisible) {
                // Without a countdown and with the setting button hidden, the enter button is
                // stretched to the full parent width; onPause applies the same width when it ends
                // a countdown.
                ViewGroup.LayoutParams params = enter.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                enter.setLayoutParams(params);
            }

            enter.setText(MOUtil.getLocalizedString(context, "mosdk_str_list_form_btn_enter"));
        }
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onEnter();
            }
        });

        mEnter = enter;
        // Sets up the plugin's auths with this form as MOAuthListener, so a successful auth login
        // reaches authLoginSuccess below.
        plugin.initAuths(activity, this);

        final MOPlatform platform = MOPlatform.instance();
        // Registered in both modes; in manual mode no timer posts to it, and onStop removes it.
        platform.slotRegister("slot.appin.timer", this);

        if (auto) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    // Runs on the Timer's thread and only posts the slot message; the count and
                    // the view changes happen in onTimer, reached through slotHandled.
                    platform.slotMessage("slot.appin.timer", null);
                }
            };

            // Daemon timer, first run after 1000 ms and then every 1000 ms; it is created only in
            // auto mode, so mTimer stays null otherwise.
            mTimer = new Timer(true);
            mTimer.schedule(task, 1000, 1000);
        }
    }

    @Override
    public void onBackPressed() {

        // The back key does not leave this form; it only stops the countdown.
        onPause();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        MOPlatform.instance().slotUnregister("slot.appin.timer");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        super.onStop();

        MOLog.info("LV.onStop");
    }

    @Override
    public void authLoginCancelled(MOAuth auth) {

    }

    @Override
    public void authLoginSuccess(MOAuth auth) {

        // Hands the successful auth to the plugin, with this form's activity, to finish the login.
        Plugin.instance().authLoginSuccess(getActivity(), auth);
    }

    @Override
    public void authLoginFailure(MOAuth auth, MOError error) {

    }

    @Override
    public void authLogoutSuccess(MOAuth auth) {

        MOLog.info("authLogoutSuccess: " + auth.authUserId());
    }

    @Override
    public void authLogoutFailure(MOAuth auth, MOError e) {

    }

    private void onAdd() {

        onPause();

        getActivity().state(DLLoginFrom.class, true);
    }

    private void onClose() {

        onPause();

        getActivity().dismiss();

        Plugin.instance().cancelLogin();
    }

    private void onItem(int index) {

        onPause();

        Plugin plugin = Plugin.instance();
        MOUser user = plugin.getUserAt(index);

        HashMap<String, Object> args = new HashMap<>();
        args.put("arg.user", user);
        // The tapped position maps straight to plugin.getUserAt, the same lookup the adapter uses,
        // so the chosen row's user goes to AccountForm as "arg.user".
        getActivity().state(AccountForm.class, args, true);
    }

    public void onPause() {

        // The guard makes repeated calls harmless, since every button handler and onEnter call
        // this first.
        if (mPaused) {
            return;
        }

        mPaused = true;
        mSeconds = 0;

        mPause.setVisibility(View.INVISIBLE);

        Button enter = mEnter;
        boolean invisible = Plugin.instance().isSettingInvisible();

        if (invisible) {
            mSetting.setVisibility(View.INVISIBLE);

            ViewGroup.LayoutParams params = enter.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            enter.setLayoutParams(params);
        } else {
            mSetting.setVisibility(View.VISIBLE);
        }

        // The timer is cancelled but the field is kept; onStop cancels it again and then clears
        // it.
        if (mTimer != null) {
            mTimer.cancel();
        }

        enter.setText(MOUtil.getLocalizedString(getContext(), "mosdk_str_list_form_btn_enter"));
    }

    private void onSetting() {

        onPause();

        getActivity().state(SettingForm.class, true);
    }

    public void onEnter() {

        onPause();

        Plugin plugin = Plugin.instance();
        int count = plugin.getUsersCount();

        // With no saved accounts there is nothing to enter. Otherwise the first account, the row
        // the adapter highlights, is logged in by token.
        if (1 > count) {
            return;
        }

        MOUser user = plugin.getUserAt(0);
        if (user == null) {
            return;
        }

        plugin.tokenLogin(getActivity(), user);
    }

    @Override
    public void slotHandled(String slot, Map<String, Object> args) {

        switch (slot) {
            case "slot.appin.timer": {
                onTimer();
            }
            break;
        }
    }

    public void onTimer() {

        // Example: from 5 the ticks show 4, 3, 2, 1 and 0; at 0 the check 1 > seconds holds,
        // onEnter runs, and its onPause cancels the timer and resets the label.
        int seconds = mSeconds - 1;
        mSeconds = seconds;

        Button enter = mEnter;
        String title = MOUtil.getLocalizedString(getContext(), "mosdk_str_list_form_btn_enter_s", Integer.valueOf(seconds));
        enter.setText(title);

        if (1 > seconds) {
            onEnter();
        }
    }
}
