/*
 * Builds the about screen. It inflates the layout, wires the back button, writes the platform
 * version into a text view and attaches an AboutAdapter, so the list shows one row per plugin.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class AboutForm extends MOForm {

    public AboutForm(MOActivity activity, HashMap<String, Object> param) {
        super(activity);
        final Context context = getContext();
        setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_about"));
        ImageButton ibBack = (ImageButton) findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"));
        ibBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        MOPlatform platform = MOPlatform.instance();
        TextView tvVersion = (TextView) findViewById(MOUtil.getIdentifier(context, "mosdk_tv_ver"));
        tvVersion.setText(platform.getVersion());
        AboutAdapter adapter = new AboutAdapter();
        ListView lvPlugins = (ListView) findViewById(MOUtil.getIdentifier(context, "mosdk_lv_items"));
        lvPlugins.setAdapter(adapter);
    }

    /**
     * The on-screen back button and the system back key both end here. Unlike the account form,
     * this does not check canBack first and always asks the activity to go back.
     */
    public void onBackPressed() {
        MOActivity activity = getActivity();
        activity.back();
    }
}
