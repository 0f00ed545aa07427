/*
 * Collects a new password twice for the account passed as "arg.user.name", validates it and sends
 * its digest in a reset request, dismissing the host on success. The constructor stores the
 * account and wires the reset button, which calls resetPW; resetPW calls sendResetPwRequest only
 * after every check passes.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.caltanix.mosdk.MOBaseHttpInterface;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.requests.RestPasswordHttp;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class DLResetPWForm extends MOForm implements MOConstants {
    private EditText pwEditText;
    private EditText repeatPwEditText;
    private Button resetBtn;

    private String account;

    public DLResetPWForm(MOActivity activity, HashMap<String, Object> args) {
        super(activity);

        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);

        setContentView(R.layout.mosdk_form_reset_password_layout);

        boolean canBack = activity.canBack();

        ImageButton imageButton = (ImageButton) findViewById(MOUtil.getIdentifier(getContext(), "mosdk_id_back"));
        imageButton.setVisibility(canBack ? View.VISIBLE : View.INVISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // With no account the constructor returns before the fields and reset button are wired, so
        // only the back button works.
        account = (String) args.get("arg.user.name");
        if(account == null || account.isEmpty()){
            return;
        }

        pwEditText = (EditText) findViewById(R.id.mosdk_pw_account);
        repeatPwEditText = (EditText) findViewById(R.id.mosdk_pw_account_repeat);

        resetBtn = (Button) findViewById(R.id.mosdk_reset_password_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPW();
            }
        });

    }

    /**
     * Checks that the first password is non-empty and its digest valid, then that the repeat is
     * non-empty and equal to the first. It shows a message and stops at the first failure, and
     * only after all checks sends the first password's digest. E.g. "abc" and "abd" pass the first
     * checks and stop at the match check.
     */
    private void resetPW() {
        Context context = getContext();

        String pw = pwEditText.getText().toString();
        String repeatPw = repeatPwEditText.getText().toString();

        String digestPw;

        if(pw == null || pw.isEmpty()) {
            pwEditText.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_pwd_empty");
            return;
        } else {
            digestPw = MOUtil.digest(pw);
            if (!MOUtil.validPassword(digestPw)) {
                MOUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error");
                return;
            }
        }

        if(repeatPw == null || repeatPw.isEmpty()) {
            repeatPwEditText.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_pwd2_empty");
            return;
        } else {
            // The match compares the typed texts, not their digests.
            if(!pw.equals(repeatPw)) {
                MOUtil.infoMessageBS(context, "mosdk_str_i_pwd2_n_match");
                return;
            } else {
                MOUtil.digest(pw);
                if (!MOUtil.validPassword(digestPw)) {
                    MOUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error");
                    return;
                }
            }
        }

        sendResetPwRequest(digestPw);
    }

    private void loginUser() {

    }

    /**
     * On success shows a localized tip and dismisses the host; on error logs the code and message
     * and shows the message, leaving the form open for another try.
     */
    private void sendResetPwRequest(String newPassword) {
        RestPasswordHttp http = new RestPasswordHttp(getActivity());
        http.setEventLister(new MOBaseHttpInterface() {
            @Override
            public void onRequestFinish(int code, Object result) {
                Context context = getContext();
                String info = MOUtil.getLocalizedString(context, "mosdk_str_reset_password_form_form_tip_for_reset_password_success");
                MOUtil.infoMessage(context, info);

                onClose();
            }

            @Override
            public void onRequestError(MOError error) {
                MOLog.error("mosdk: code = " + error.getCode() + ",message = " + error.getMessage());

                MOUtil.errorMessage(getContext(), error.getMessage());
            }
        });

        http.request(account, newPassword);
    }

    /**
     * Goes back only when the host activity allows it; otherwise the press is ignored.
     */
    public void onBackPressed() {
        MOActivity host = getActivity();
        if (!host.canBack()) {
            return;
        }
        host.back();
    }

    private void onClose() {
        MOActivity activity = getActivity();
        activity.dismiss();
    }
}
