/*
 * Form with account and phrase fields and back, phrase, reset and confirm buttons. Every view is
 * found by its resource name through MOUtil rather than through R constants. Confirm checks the
 * trimmed account and then the phrase, stops at the first failure with a localized info message,
 * and otherwise passes both to findPassword. Reset clears both fields, and back always switches to
 * the DLLoginFrom state instead of going back through the activity's history.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class FPForm extends MOForm {
    private EditText mETUser;
    private EditText mETPhrase;

    public FPForm(MOActivity activity, HashMap<String, Object> arg) {
        super(activity);
        // Declared final so the confirm listener can use it when showing messages.
        final Context aContext  = getContext();
        // Layouts and ids are looked up by name at run time, so renaming one in the resources
        // means changing these strings too.
        final int     aLayoutID = MOUtil.getLayoutIdentifier(aContext, "mosdk_form_fp");
        setContentView(aLayoutID);
        mETUser                 = (EditText) findViewById(MOUtil.getIdentifier(aContext, "mosdk_et_user"));
        mETPhrase               = (EditText) findViewById(MOUtil.getIdentifier(aContext, "mosdk_et_phrase"));
        View aView              = findViewById(MOUtil.getIdentifier(aContext, "mosdk_id_back"));
        ImageButton aIB         = (ImageButton) aView;
        aIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        aView                  = findViewById(MOUtil.getIdentifier(aContext, "mosdk_id_phrase"));
        aIB                    = (ImageButton)aView;
        aIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhrase();
            }
        });
        aView                  = findViewById(MOUtil.getIdentifier(aContext, "mosdk_id_reset"));
        Button aResetButton    = (Button) aView;
        aResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResset();
            }
        });
        aView                     = findViewById(MOUtil.getIdentifier(aContext, "mosdk_id_confirm"));
        Button aConfirmButton     = (Button) aView;
        aConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed before checking, but the phrase is checked as typed.
                String aUser   = mETUser.getText().toString().trim();
                String aPhrase = mETPhrase.getText().toString();
                // Checks run in order: empty account, invalid account, empty phrase, then
                // MOUtil.validPhrase. The first failure shows its message and returns.
                if (aUser == null || aUser.isEmpty() == true) {
                    MOUtil.infoMessageBS(aContext, "mosdk_str_i_acc_new_empty");
                    return;
                }
                if (MOUtil.validUser(aUser) == false) {
                    MOUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc");
                    return;
                }
                if (aPhrase == null || aPhrase.isEmpty() == true) {
                    MOUtil.infoMessageBS(aContext, "mosdk_str_i_email_empty");
                    return;
                }
                if (MOUtil.validPhrase(aPhrase) == false) {
                    MOUtil.infoMessageBS(aContext, "mosdk_str_i_email_invalid");
                    return;
                }
                findPassword(aUser, aPhrase);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Always switches to the login form state, whatever the activity's history holds.
        getActivity().state(DLLoginFrom.class);
    }

    /** 重置**/
    private void onResset() {
        // Clears only the two text fields.
        mETUser.setText("");
        mETPhrase.setText("");
    }

    private void onPhrase() {

    }

    public void findPassword(String user, String phrase) {

    }
}
