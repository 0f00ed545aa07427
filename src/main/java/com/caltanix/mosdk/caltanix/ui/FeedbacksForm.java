/*
 * Builds a screen from the mosdk_form_feedbacks layout with a back button, an add button and a
 * list filled by a FeedbacksAdapter. Back returns through the hosting activity, and add hands
 * FeedbackInfoForm's class to the activity's state call. Tapping a row reads the auth id at that
 * row's position from the platform and passes it to the plugin's authLogin with the hosting
 * activity.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class FeedbacksForm extends MOForm implements MOConstants {	
	//constructor
    public FeedbacksForm(MOActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		Context context = getContext();
		setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_feedbacks"));
		
		/**
		 * 返回按钮
		 */
		((ImageButton)findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		/**
		 * 添加按钮
		 */
		((ImageButton)findViewById(MOUtil.getIdentifier(context, "mosdk_id_add"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onAdd();
			}
		});
		
		// The plugin is held in a final local so the anonymous item listener below can use it.
		final Plugin plugin = Plugin.instance();
		final FeedbacksAdapter adapter = new FeedbacksAdapter();
		
		ListView lvItems = (ListView)findViewById(MOUtil.getIdentifier(context, "mosdk_lv_items"));
		lvItems.setAdapter(adapter);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				MOPlatform platform = MOPlatform.instance();
				// The tapped position indexes straight into the platform's auth id array, so a
				// position past that array's end would throw instead of starting a login.
				String authId = platform.getAuthIds()[pos];
				plugin.authLogin(getActivity(), authId);
			}
		});
	}
    
    @Override
	public void onStop() {
		super.onStop();
		MOLog.info("FeedbacksForm.onStop");
	}
    
    @Override
    public void onBackPressed() {
    	getActivity().back();
    }
    
    //private method
    private void onAdd() {
    	getActivity().state(FeedbackInfoForm.class, true);
	}
}
