/*
 * Read-only form showing one feedback entry: title, content, creation time, reply, reply time and
 * reply agent, plus an image button and a back button. Every view is found by its resource name
 * and filled once in the constructor with fixed text. Three of them go through localized format
 * strings that take the text as an argument. After that, only the image changes, when onImage sets
 * it to a bundled icon.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class FeedbackInfoForm extends MOForm {
    private ImageButton mIBImage;
    private TextView    mTVTitle;
    private TextView    mTVContent;
    private TextView    mTVTime;
    private TextView    mTVReply;
    private TextView    mTVReplyTime;
    private TextView    mTVReplyCS;

    public FeedbackInfoForm(MOActivity activity, HashMap<String, Object> arg) {
        super(activity);
        final Context aContext  = getContext();
        final int     aLayoutID = MOUtil.getLayoutIdentifier(aContext, "mosdk_form_feedback_info");
        setContentView(aLayoutID);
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
        aView                   = findViewById(MOUtil.getIdentifier(aContext, "mosdk_tv_title"));
        TextView aTV            = (TextView) aView;
        // Title, content and reply are set as given, with no localization.
        aTV.setText("ABCDEFG-HIJKLMN");
        mTVTitle                = aTV;
        aView                   = findViewById(MOUtil.getIdentifier(aContext, "mosdk_tv_content"));
        aTV                     = (TextView)aView;
        aTV.setText("OPQ-RST-UVW-XYZ");
        mTVContent              = aTV;
        aView                   = findViewById(MOUtil.getIdentifier(aContext, "mosdk_tv_created"));
        aTV                     = (TextView) aView;
        // The time lines pass their value as an argument to getLocalizedString, so the string
        // resource decides where the value appears.
        aTV.setText(MOUtil.getLocalizedString(aContext, "mosdk_form_feedback_info_t1", "2016-08-08 20:08:08"));
        mTVTime                    = aTV;
        aView                   = findViewById(MOUtil.getIdentifier(aContext, "mosdk_tv_reply"));
        aTV                     = (TextView) aView;
        aTV.setText("U can say u abc");
        mTVReply                = aTV;
        aView                   = findViewById(MOUtil.getIdentifier(aContext, "mosdk_tv_reply_time"));
        aTV                     = (TextView) aView;
        aTV.setText(MOUtil.getLocalizedString(aContext, "mosdk_form_feedback_info_t2", "2016-08-08 20:20:20"));
        mTVReplyTime            = aTV;
        aView                   = findViewById(MOUtil.getIdentifier(aContext, "mosdk_tv_reply_cs"));
        aTV                     = (TextView) aView;
        // The agent line is filled the same way, through its own format string.
        aTV.setText(MOUtil.getLocalizedString(aContext, "mosdk_form_feedback_info_cs", "ABC"));
        mTVReplyCS              = aTV;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous state in the activity's history.
        getActivity().back();
    }

    /** 选择图片 **/
    private void onImage() {
        // The drawable is resolved by name on every tap, so later taps set the same image again.
        final int aResID = MOUtil.getDrawableIdentifier(getContext(), "mosdk_caltanix_icon_120");
        mIBImage.setImageResource(aResID);
    }
}
