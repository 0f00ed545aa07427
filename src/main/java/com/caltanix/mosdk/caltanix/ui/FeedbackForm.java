/*
 * Form with title and content fields, an image button, and reset and confirm buttons, with every
 * view found by its resource name. Confirm requires a non-empty trimmed title that passes
 * MOUtil.validUser, then non-empty content, and hands both to findPassword. The image button
 * replaces its own picture with a bundled icon, reset clears both text fields, and back moves
 * through the activity's history.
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

public class FeedbackForm extends MOForm {
    private EditText    mETTitle;
    private EditText    mETContent;
    private ImageButton mIBImage;

    public FeedbackForm(MOActivity activity, HashMap<String, Object> arg) {
        super(activity);
        // Declared final so the confirm listener can use it for its messages.
        final Context aContext  = getContext();
        final int     aLayoutID = MOUtil.getLayoutIdentifier(aContext, "mosdk_form_feedback");
        setContentView(aLayoutID);
        mETTitle                = (EditText) findViewById(MOUtil.getIdentifier(aContext, "mosdk_et_title"));
        mETContent              = (EditText) findViewById(MOUtil.getIdentifier(aContext, "mosdk_et_content"));
        View aView              = findViewById(MOUtil.getIdentifier(aContext, "mosdk_id_back"));
        ImageButton aIB         = (ImageButton) aView;
        aIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        aView                   = findViewById(MOUtil.getIdentifier(aContext, "mosdk_id_image"));
        aIB                     = (ImageButton)aView;
        aIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImage();
            }
        });
        // Kept so onImage can change the picture on this same button.
        mIBImage                = aIB;
        aView                   = findViewById(MOUtil.getIdentifier(aContext, "mosdk_id_reset"));
        Button aResetButton     = (Button) aView;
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
                // The title is trimmed before checking, but the content is not, so content made
                // only of spaces passes the empty check.
                String aTitle   = mETTitle.getText().toString().trim();
                String aContent = mETContent.getText().toString();
                // The first failing check shows its message and returns, so the later checks and
                // findPassword do not run.
                if (aTitle == null || aTitle.isEmpty() == true) {
                    MOUtil.infoMessageBS(aContext, "mosdk_str_i_acc_new_empty");
                    return;
                }
                if (MOUtil.validUser(aTitle) == false) {
                    MOUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc");
                    return;
                }
                if (aContent == null || aContent.isEmpty() == true) {
                    MOUtil.infoMessageBS(aContext, "mosdk_str_i_email_empty");
                    return;
                }
                findPassword(aTitle, aContent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Unlike FPForm, back returns to the previous state through activity.back.
        getActivity().back();
    }

    /** 选择图片 **/
    private void onImage() {
        // The drawable is resolved by name on every tap, so later taps set the same image again.
        final int aResID = MOUtil.getDrawableIdentifier(getContext(), "mosdk_caltanix_icon_120");
        mIBImage.setImageResource(aResID);
    }

    /** 重置**/
    private void onResset() {
        // Clears only the text. An image set through onImage stays.
        mETTitle.setText("");
        mETContent.setText("");
    }

    public void findPassword(String user, String phrase) {
    }
}
