/*
 * Lists the rows from SettingAdapter and acts on the tapped one: row 0 hands HelpForm's class and
 * row 1 AboutForm's class to the activity's state call. The back button and back key both return
 * through the activity.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class SettingForm extends MOForm implements MOConstants {
	//constructor
    public SettingForm(MOActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		Context context = getContext();
		setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_setting"));
		
		/**
		 * 返回按钮
		 */
		((ImageButton)findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		// The adapter holds no state, so every instance shows the same two rows.
		final SettingAdapter adapter = new SettingAdapter();
		
		ListView lvItems = (ListView)findViewById(MOUtil.getIdentifier(context, "mosdk_lv_items"));
		lvItems.setAdapter(adapter);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// These cases must follow SettingAdapter's row order, where row 0 carries the i0
				// label and row 1 the i4 label; other positions do nothing.
				switch (pos) {
				case 0:
					onHelp();
					break;
				case 1:
					onAbout();
					break;
				}
			}
		});
	}
    
    @Override
    public void onBackPressed() {
    	getActivity().back();
    }
    
    //private method
    private void onHelp() {
    	getActivity().state(HelpForm.class, true);
	}
    
    private void onFeedbacks() {
    	getActivity().state(FeedbacksForm.class, true);
	}
    
    private void onAbout() {
    	getActivity().state(AboutForm.class, true);
	}
}
