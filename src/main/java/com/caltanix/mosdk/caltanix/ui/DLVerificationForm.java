/*
 * Requests a verification code for an account and email, then submits the code and moves to
 * DLResetPWForm when the server accepts it. Requesting a code disables the button and starts a
 * 60-second countdown. A daemon Timer posts a "slot.appin.timer" slot message every second.
 * Because the form registered for that slot in its constructor, the platform delivers the message
 * to slotHandled, and onTimer counts mSeconds down and relabels the button. onStop unregisters the
 * slot and cancels the timer, so the next code request creates a new timer. Both actions check
 * their inputs first and report problems through localized info messages.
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
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOSlotListener;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.requests.GetVerificationCodeHttp;
import com.caltanix.mosdk.caltanix.requests.SendVerificationHttp;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DLVerificationForm extends MOForm implements MOConstants,MOSlotListener {

    private EditText                   accountEditText;
    private EditText                   emailEditText;
    private EditText                   checkNumberEditText;

    private Button                          getCheckNumberBtn;
    private Button                          resetPasswordBtn;

    /**
     * Seconds left in the countdown. Each code request sets it back to 60, and each tick shows it
     * in the button label.
     */
    private int mSeconds;
    /**
     * Null until the first code request and again after onStop. At most one timer exists, so
     * repeated requests reuse the running one.
     */
    private Timer mTimer;


    /**
     * This constructor and the theme one only call the superclass. Only the constructor taking arg
     * sets the layout, views, handlers and timer slot, and onTimer and the button handlers depend
     * on that setup.
     */
    public DLVerificationForm(MOActivity activity) {
        super(activity);
    }

    public DLVerificationForm(MOActivity activity, HashMap<String, Object> arg) {
        super(activity);
        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
        setContentView(R.layout.mosdk_form_find_password_layout);
        boolean aHasBackItem      = activity.canBack();
        Context context = getContext();

        // 设置初始值 60 秒
        mSeconds = 60;
        // This registration is what lets onTimer run: the TimerTask only posts a slot message, and
        // without a registered listener nothing would update the button.
        MOPlatform.instance().slotRegister("slot.appin.timer", this);
        
        ImageButton aBack = (ImageButton) findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"));
        // When the activity has nothing to go back to, the back button is hidden but still takes
        // up its space in the layout.
        aBack.setVisibility(aHasBackItem ? View.VISIBLE : View.INVISIBLE);
        aBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountEditText = (EditText) findViewById(R.id.mosdk_et_account);
        emailEditText = (EditText) findViewById(R.id.mosdk_et_mail);
        checkNumberEditText = (EditText) findViewById(R.id.mosdk_et_check_number);

        getCheckNumberBtn = (Button) findViewById(R.id.mosdk_find_password_send_check_number_btn);
        getCheckNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCheckNumber();
            }
        });


        resetPasswordBtn = (Button) findViewById(R.id.mosdk_send_check_number_to_mo_server_btn);
        resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    protected void onStop() {
        MOPlatform.instance().slotUnregister("slot.appin.timer");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onStop();
    }

    public DLVerificationForm(MOActivity activity, int theme) {
        super(activity, theme);
    }

    private void getCheckNumber() {
        Context context    = getContext();
        EditText username = accountEditText;
        EditText email    = emailEditText;
        // The account is trimmed but the email is not, so spaces around the email reach the
        // request unchanged.
        String   aUsername = username.getText().toString().trim();
        String   aEmail    = email.getText().toString();

        // Checks run in order: empty account, invalid account, empty email. The first failure
        // focuses that field, shows its message and stops.
        if (aUsername == null || aUsername.isEmpty() == true) {
            username.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_acc_empty");
            return;
        }
        if (MOUtil.validUser(aUsername) == false) {
            username.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc");
            return;
        }
        if (aEmail == null || aEmail.isEmpty() == true) {
            email.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_email_empty");
            return;
        }
        sendGetCheckNumberRequestToCaltanix(aUsername, aEmail);
    }

    private void sendGetCheckNumberRequestToCaltanix(String username, String email) {
        // The button stays disabled until onTimer reaches zero. The response handlers do not
        // re-enable it, so the wait lasts the full countdown whether the request succeeds or
        // fails.
        getCheckNumberBtn.setEnabled(false);
        mSeconds = 60;

        // If a timer is already running, for example on a second request, only mSeconds is reset
        // and the existing timer keeps ticking.
        if (mTimer == null) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    MOPlatform.instance().slotMessage("slot.appin.timer", null);
                }
            };
            // A daemon timer, so it does not keep the process alive. Its first tick comes after
            // 1000 ms and the next ones every 1000 ms. It is not cancelled when the countdown
            // ends, only in onStop.
            mTimer = new Timer(true);
            mTimer.schedule(timerTask, 1000, 1000);
        }

        GetVerificationCodeHttp request = new GetVerificationCodeHttp(getActivity());
        request.setEventLister(new MOBaseHttpInterface() {
            @Override
            public void onRequestFinish(int code, Object response) {
                // Success only shows a localized notice; the response code and body are ignored.
                Context context = getContext();
                String des = MOUtil.getLocalizedString(context, "mosdk_str_findpassword_form_get_verification_succdess_des");
                MOUtil.infoMessage(context, des);
            }

            @Override
            public void onRequestError(MOError error) {
                MOLog.error("mosdk: code = " + error.getCode() + ",message = " + error.getMessage());
                // The failure text is the localized prefix, a space, and the server's error
                // message.
                String message = MOUtil.getLocalizedString(getContext(), "mosdk_str_findpassword_form_get_verification_failure_des") + " "+ error.getMessage();
                MOUtil.errorMessage(getContext(), message);
            }
        });
        request.request(username, email);
    }

    private void resetPassword() {
        Context context  = getContext();
        EditText username = accountEditText;
        EditText email    = emailEditText;
        EditText checknumber =  checkNumberEditText;

        String   userString = username.getText().toString().trim();
        String   emailString    = email.getText().toString();
        String   checkNumberString = checknumber.getText().toString();

        // Uses the same checks as getCheckNumber, plus a final check of the code through
        // MOUtil.validCheckNumber.
        if (userString == null || userString.isEmpty() == true) {
            username.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_acc_empty");
            return;
        }
        if (MOUtil.validUser(userString) == false) {
            username.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc");
            return;
        }
        if (emailString == null || emailString.isEmpty() == true) {
            email.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_email_empty");
            return;
        }
        if (MOUtil.validCheckNumber(checkNumberString) == false) {
            checknumber.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_checknumber_empty");
            return;
        }

        sendResetPasswordRequestToCaltanix(userString,emailString,checkNumberString);
    }

    private void sendResetPasswordRequestToCaltanix(final String username, String email, String checkNumber) {
        SendVerificationHttp sendVerificationHttp = new SendVerificationHttp(getActivity());
        sendVerificationHttp.setEventLister(new MOBaseHttpInterface() {
            @Override
            public void onRequestFinish(int code, Object response) {
                jumpToResetPasswordForm(username);
            }

            @Override
            public void onRequestError(MOError error) {
                MOLog.error("mosdk: code = " + error.getCode() + ",message = " + error.getMessage());
                MOUtil.errorMessage(getContext(),error.getMessage());
            }
        });
        // The request carries only the username and the code; the email is checked but not sent.
        sendVerificationHttp.request(username, checkNumber);
    }

    private void jumpToResetPasswordForm(String username) {
        HashMap<String, Object> arg = new HashMap<String, Object>();
        // The next form reads the account name under the key "arg.user.name".
        arg.put("arg.user.name", username);

        getActivity().state(DLResetPWForm.class, arg, true);
    }

    @Override
    public void onBackPressed() {
        MOActivity activity   = getActivity();
        boolean    aHasBack = activity.canBack();

        // With no previous state, back does nothing and the form stays open.
        if (aHasBack == false) {
            return;
        }
        activity.back();
    }

    @Override
    public void slotHandled(String slotName, Map<String, Object> params) {
        // Maps the slot name to a case index. Only the timer slot is handled, and any other name
        // falls through to the default case.
        int index = -1;
        if (slotName.equals("slot.appin.timer")) {
            index = 0;
        }
        switch (index) {
            case 0:
                onTimer();
                break;
            default:
                break;
        }
    }

    /**
     * Example: the first tick makes mSeconds 59 and the label shows 59. The tick that reaches 0
     * puts the title back and re-enables the button, about 60 seconds after the request.
     */
    public void onTimer() {
        mSeconds--;
        getCheckNumberBtn.setText(MOUtil.getLocalizedString(getContext(), "mosdk_str_findpassword_form_btn_enter_s", mSeconds));


        if (1 > mSeconds) {
            getCheckNumberBtn.setText(MOUtil.getLocalizedString(getContext(), "mosdk_str_findpassword_form_get_verification_btn_title"));
            getCheckNumberBtn.setEnabled(true);
        }
    }
}
