/*
 * Lists the platform's auth entries through TAAdapter and starts a login with the entry the user
 * taps, passing the hosting activity and the entry's id to the plugin. The form hands itself to
 * the plugin's initAuths as the MOAuthListener; its authLoginSuccess logs the auth user id and
 * forwards the auth to the plugin's authLoginSuccess. Back returns through the activity.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOAuthListener;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class TAListForm extends MOForm implements MOConstants, MOAuthListener {	
	//constructor
    public TAListForm(MOActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		Context context = getContext();
		setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_talist"));
		
		/**
		 * 返回按钮
		 */
		((ImageButton)findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		final Plugin plugin = Plugin.instance();
		plugin.initAuths(activity, this);
		// TAAdapter reads the count and ids from the platform on every call rather than copying
		// them, so rows reflect what the platform holds when the list asks.
		final TAAdapter adapter = new TAAdapter();
		
		ListView lvItems = (ListView)findViewById(MOUtil.getIdentifier(context, "mosdk_lv_items"));
		lvItems.setAdapter(adapter);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				MOPlatform platform = MOPlatform.instance();
				// As in TAAdapter, the row position indexes the platform's auth id array, so the
				// id used here matches the label shown on that row.
				String authId = platform.getAuthIds()[pos];
				plugin.authLogin(getActivity(), authId);
			}
		});
	}
    
	@Override
	public void onStop() {
		super.onStop();
		MOLog.info("TAListForm.onStop");
	}
	
	@Override
    public void onBackPressed() {
    	getActivity().back();
    }
    
    //MOAuthListener
	@Override
	public void authLoginSuccess(MOAuth auth) {
		MOLog.info("authLoginSuccess: " + auth.authUserId());

		Plugin plugin = Plugin.instance();
		// The hosting activity, not this form, is what the plugin receives along with the
		// logged-in auth.
		plugin.authLoginSuccess(getActivity(), auth);
	}

	@Override
	public void authLoginCancelled(MOAuth auth) {
		
	}

	@Override
	public void authLoginFailure(MOAuth auth, MOError error) {
		
	}

	@Override
	public void authLogoutSuccess(MOAuth auth) {
		
	}

	@Override
	public void authLogoutFailure(MOAuth auth, MOError error) {
		
	}
}
