/*
 * Collects a new account name, password and email and binds them to an existing user through
 * Plugin.bind. The constructor reads the MOUser stored under "arg.user", shows its icon and
 * display name, and keeps references to the four input fields. Reset clears those fields. Join
 * validates them and then binds under the existing user's id.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class BindForm extends MOForm implements MOConstants {

    /**
     * These input fields are found in the constructor after the user check; the Reset and Join
     * handlers read them.
     */
    private EditText mETUser;
    private EditText mETPwd1;
    private EditText mETPwd2;
    private EditText mETEmail;

    public  BindForm(MOActivity activity, HashMap<String, Object> param) {
        super(activity);
        final Context c = getContext();
        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
        setContentView(MOUtil.getLayoutIdentifier(c, "mosdk_form_bind"));
        Object obj = null;
        obj = param.get("arg.user");
        // An invalid user leaves the fields unassigned and the buttons without listeners, so Join
        // can never run without a user.
        if ((obj == null) || !(obj instanceof MOUser)) {
            MOLog.info("AccountForm.<init>: invalid user");
            return ;
        }
        final MOUser user = (MOUser) obj;
        ImageView imageView = (ImageView) findViewById(MOUtil.getIdentifier(c, "mosdk_iv_icon"));
        // The icon follows the same guest, quick, regular order as the account form, at the
        // smaller size. A quick account with no Facebook or Google binding keeps the layout's
        // icon.
        if (user.isGuestAccount()) {
            imageView.setImageResource(MOUtil.getDrawableIdentifier(c, "mosdk_caltanix_icon_g_48"));
        } else if (user.isQuickAccount()) {
            if (user.isFacebookBound()) {
                imageView.setImageResource(MOUtil.getDrawableIdentifier(c, "mosdk_facebook_icon_48"));
            } else if (user.isGoogleBound()) {
                imageView.setImageResource(MOUtil.getDrawableIdentifier(c, "mosdk_google_icon_48"));
            }
        } else {
            imageView.setImageResource(MOUtil.getDrawableIdentifier(c, "mosdk_caltanix_icon_48"));
        }
        TextView tvUser = (TextView) findViewById(MOUtil.getIdentifier(c, "mosdk_tv_user"));
        // The name always uses the second colour, the one the account form gives to guest and
        // quick accounts.
        tvUser.setTextColor(MOUtil.getColor(c, "mosdk_view_list_item_name_cr2"));
        String name = MOUtil.getDisplayName(c, user);
        tvUser.setText(name);
        mETUser  = (EditText) findViewById(MOUtil.getIdentifier(c, "mosdk_et_user"));
        mETPwd1  = (EditText) findViewById(MOUtil.getIdentifier(c, "mosdk_et_pwd1"));
        mETPwd2  = (EditText) findViewById(MOUtil.getIdentifier(c, "mosdk_et_pwd2"));
        mETEmail = (EditText) findViewById(MOUtil.getIdentifier(c, "mosdk_et_email"));
        ImageButton ibBack = (ImageButton) findViewById(MOUtil.getIdentifier(c, "mosdk_id_back"));
        ibBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Button btReset = (Button) findViewById(MOUtil.getIdentifier(c, "mosdk_id_reset"));
        btReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mETUser.setText("");
                mETPwd1.setText("");
                mETPwd2.setText("");
                mETEmail.setText("");
            }
        });
        Button btJoin = (Button) findViewById(MOUtil.getIdentifier(c, "mosdk_id_join"));
        btJoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the account name is trimmed; the passwords and email are checked exactly as
                // typed, spaces included.
                String acc = mETUser.getText().toString().trim();
                String pwd1 = mETPwd1.getText().toString();
                String pwd2 = mETPwd2.getText().toString();
                String email = mETEmail.getText().toString();
                // The checks run in a fixed order and stop at the first failure with one message:
                // account empty, account format, password empty, password strength, confirmation
                // empty, confirmation match, email empty, email format. For example, a
                // confirmation of abc1234 against abc12345 stops at the match check, provided the
                // earlier checks pass.
                if ((acc == null) || acc.isEmpty()) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_acc_new_empty");
                    return ;
                }
                if (!MOUtil.validUser(acc)) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_invalid_acc");
                    return ;
                }
                if ((pwd1 == null) || pwd1.isEmpty()) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_pwd_empty");
                    return ;
                }
                if (!MOUtil.validPasswordLevel(pwd1)) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_pwd1_invalid");
                    return ;
                }
                if ((pwd2 == null) || pwd2.isEmpty()) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_pwd2_empty");
                    return ;
                }
                if (!pwd1.equals(pwd2)) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_pwd2_n_match");
                    return ;
                }
                if ((email == null) || email.isEmpty()) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_email_empty");
                    return ;
                }
                if (!MOUtil.validEmail(email)) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_email_invalid");
                    return ;
                }
                // The digest, not the typed text, is tested by validPassword and sent on. A
                // failure here shows the account-or-password error rather than a strength message.
                String pwd = MOUtil.digest(pwd1);
                if (!MOUtil.validPassword(pwd)) {
                    MOUtil.infoMessageBS(c, "mosdk_str_i_acc_or_pwd_error");
                    return ;
                }
                // The first argument is the existing user's id; acc is the new account name.
                bind(user.getID(), acc, pwd, email);
            }
        });
    }

    public void onBackPressed() {
        MOActivity activity = getActivity();
        activity.back();
    }

    private void bind(String id, String acc, String pwd, String email) {
        // With no login listener the bind is skipped and only a log line is written.
        if (MOPlatform.instance().getLoginListener() == null) {
            MOLog.info("BindView.bind: invalid listener");
            return;
        }
        Plugin plugin = Plugin.instance();
        plugin.bind(getActivity(), id, acc, pwd, email);
    }
}
