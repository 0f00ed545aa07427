/*
 * Shows the mosdk_form_help layout, whose only wired control is a back button that, like the back
 * key, calls the activity's back; the args map is not read.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class HelpForm extends MOForm {
	//constructor
    public HelpForm(MOActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		Context context = getContext();
		setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_help"));
		
		((ImageButton)findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}
    
    @Override
    public void onBackPressed() {
    	getActivity().back();
    }
}
