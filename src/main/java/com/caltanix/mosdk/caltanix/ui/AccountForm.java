/*
 * Shows one stored user's account and the actions open to it. The constructor takes the MOUser
 * stored under "arg.user". It picks the title, icon, name colour and visible buttons from two
 * facts: whether the user is a guest or quick account, and whether the activity runs the
 * "case.user.center" case. Every handler works on mUser: Bind opens BindForm with the same user,
 * Logout removes the user through Plugin and moves on to another form, Enter starts a token login,
 * Setting opens SettingForm, and Close dismisses the activity.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOLogoutListener;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class AccountForm extends MOForm implements MOConstants {

    /**
     * This is set only when the param map holds an MOUser; every click handler reads it.
     */
    private MOUser mUser;

    public  AccountForm(MOActivity activity, final HashMap<String, Object> param) {
        super(activity);
        final Context c = getContext();
        setContentView(MOUtil.getLayoutIdentifier(c, "mosdk_form_account"));
        Object obj = null;
        obj = param.get("arg.user");
        // Without a valid user the layout stays up, but no text is filled in and no listener is
        // attached, so none of the handlers can be reached.
        if ((obj == null) || !(obj instanceof MOUser)) {
            MOLog.info("AccountForm.<init>: invalid user");
            return ;
        }
        // In the user-center case the close button shows and the back and enter buttons are
        // hidden; otherwise it is the reverse.
        boolean uxUserCenter = "case.user.center".equals(activity.getCase());
        mUser = (MOUser) obj;
        // Guest and quick accounts see Bind in place of Logout and get the second name colour.
        boolean hasBinding = mUser.isGuestAccount() || mUser.isQuickAccount() ? true : false;
        ImageButton ibBack = (ImageButton) findViewById(MOUtil.getIdentifier(c, "mosdk_id_back"));
        ibBack.setVisibility(uxUserCenter ? View.INVISIBLE : View.VISIBLE);
        ibBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageButton btClose = (ImageButton) findViewById(MOUtil.getIdentifier(c, "mosdk_id_close"));
        btClose.setVisibility(uxUserCenter ? View.VISIBLE : View.INVISIBLE);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating window is re-enabled before onClose dismisses the activity.
                MOPlatform.instance().enableFloatWondowToShow(c);
                onClose();
            }
        });
        TextView title = (TextView) findViewById(MOUtil.getIdentifier(c, "mosdk_tv_title"));
        // Guest is tested before quick, so a user that reports both gets the guest title; every
        // other user gets the regular title.
        String text = mUser.isGuestAccount() ? MOUtil.getLocalizedString(c, "mosdk_str_account_form_title_guest") : (mUser.isQuickAccount() ? MOUtil.getLocalizedString(c, "mosdk_str_account_form_title_ta") : MOUtil.getLocalizedString(c, "mosdk_str_account_form_title_mo"));
        title.setText(text);
        ImageView ivIcon = (ImageView) findViewById(MOUtil.getIdentifier(c, "mosdk_iv_icon"));
        if (mUser.isGuestAccount()) {
            ivIcon.setImageResource(MOUtil.getDrawableIdentifier(c, "mosdk_caltanix_icon_g_120"));
        } else if (mUser.isQuickAccount()) {
            // A quick account bound to neither Facebook nor Google keeps the icon from the layout.
            if (mUser.isFacebookBound()) {
                ivIcon.setImageResource(MOUtil.getDrawableIdentifier(c, "mosdk_facebook_icon_120"));
            } else if (mUser.isGoogleBound()) {
                ivIcon.setImageResource(MOUtil.getDrawableIdentifier(c, "mosdk_google_icon_120"));
            }
        } else {
            ivIcon.setImageResource(MOUtil.getDrawableIdentifier(c, "mosdk_caltanix_icon_120"));
        }
        TextView tvUser = (TextView) findViewById(MOUtil.getIdentifier(c, "mosdk_tv_user"));
        if (hasBinding) {
            tvUser.setTextColor(MOUtil.getColor(c, "mosdk_view_list_item_name_cr2"));
        } else {
            tvUser.setTextColor(MOUtil.getColor(c, "mosdk_view_list_item_name_cr1"));
        }
        String name = MOUtil.getDisplayName(c, mUser);
        tvUser.setText(name);
        Button btLogout = (Button) findViewById(MOUtil.getIdentifier(c, "mosdk_id_logout"));
        btLogout.setVisibility(hasBinding ? View.INVISIBLE : View.VISIBLE);
        btLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onLogout();
            }
        });
        Button btBind = (Button) findViewById(MOUtil.getIdentifier(c, "mosdk_id_bind"));
        btBind.setVisibility(hasBinding ? View.VISIBLE : View.INVISIBLE);
        btBind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBind();
            }
        });
        Button btEnter = (Button) findViewById(MOUtil.getIdentifier(c, "mosdk_id_enter"));
        btEnter.setVisibility(uxUserCenter ? View.INVISIBLE : View.VISIBLE);
        btEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onEnter();
            }
        });
        boolean settingInvisible = Plugin.instance().isSettingInvisible();
        Button btSetting = (Button) findViewById(MOUtil.getIdentifier(c, "mosdk_id_setting"));
        // Setting shows only in the user-center case, and only when the plugin does not hide it.
        // When it is hidden there, whichever of Bind or Logout is showing is widened to
        // MATCH_PARENT. For example, a guest in the user center with settings hidden gets a
        // full-width Bind button.
        if (uxUserCenter) {
            if (settingInvisible) {
                btSetting.setVisibility(View.INVISIBLE);
                if (hasBinding) {
                    ViewGroup.LayoutParams lp = btBind.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    btBind.setLayoutParams(lp);
                } else {
                    ViewGroup.LayoutParams lp = btLogout.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    btLogout.setLayoutParams(lp);
                }
            } else {
                btSetting.setVisibility(View.VISIBLE);
            }
        } else {
            btSetting.setVisibility(View.INVISIBLE);
        }
        btSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSetting();
            }
        });
    }

    /**
     * Back is ignored while the activity reports that it cannot go back.
     */
    public void onBackPressed() {
        MOActivity activity = getActivity();
        if (!activity.canBack()) {
            return;
        }
        activity.back();
    }

    private void onClose() {
        MOActivity activity = getActivity();
        activity.dismiss();
    }

    /**
     * The same user object is handed on under the key that BindForm reads.
     */
    private void onBind() {
        MOActivity activity = getActivity();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("arg.user", mUser);
        activity.state(BindForm.class, params, true);
    }

    /**
     * The user is removed, and the current user cleared, before saving, so the saved list no
     * longer holds it; the remaining count then picks the next form.
     */
    private void onLogout() {
        MOActivity activity = getActivity();
        String id = mUser.getID();
        Plugin plugin = Plugin.instance();
        plugin.removeUser(id);
        // The current user is cleared only when it is the one being logged out.
        if (plugin.isUserSet() && id.equals(plugin.getUser().getID())) plugin.setUser((MOUser) null);
        plugin.saveUsers(activity);
        // Either way the activity is cleared before the next form is shown: UsersForm while other
        // users remain, DLLoginFrom when none do.
        if (plugin.getUsersCount() > 0) {
            activity.clear();
            activity.state(UsersForm.class);
        } else {
            activity.clear();
            activity.state(DLLoginFrom.class);
        }
        // The listener is told last, with the removed id. With no listener registered, the logout
        // has still taken effect and only a log line is written.
        MOLogoutListener l = MOPlatform.instance().getLogoutListener();
        if (l == null) {
            MOLog.info("LoginView.guestLogin: invalid listener");
            return;
        }
        if (l != null) {
            l.logoutSuccess(id);
        }
    }

    /**
     * Without a login listener the token login is skipped and only a log line is written.
     */
    private void onEnter() {
        if (MOPlatform.instance().getLoginListener() == null) {
            MOLog.info("LoginView.login: invalid listener");
            return;
        }
        Plugin plugin = Plugin.instance();
        plugin.tokenLogin(getActivity(), mUser);
    }

    private void onSetting() {
        MOActivity activity = getActivity();
        activity.state(SettingForm.class, true);
    }
}
