/*
 * Feeds a list of auth entries from the platform singleton: the count comes from getAuthsCount,
 * and each position indexes getAuthIds to fetch that row's MOAuth. Rows show the entry's localized
 * name and small icon on alternating background colours, with a shared arrow image and text
 * colour.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUtil;

public class TAAdapter extends BaseAdapter {
	//ListAdapter
	@Override
	public int getCount() {
		MOPlatform platform = MOPlatform.instance();
		
		// Count and ids come from separate platform calls, so getAuthsCount must not exceed the
		// length of getAuthIds or getItem and getView would index past its end.
		return platform.getAuthsCount();
	}

	@Override
	public Object getItem(int pos) {
		MOPlatform platform = MOPlatform.instance();
		String authId = platform.getAuthIds()[pos];
		
		return platform.getAuth(authId);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// Recycled rows are reused, so text, icons and colours are all set again on every call.
		if (convertView == null) {
			int layout = MOUtil.getLayoutIdentifier(context, "mosdk_form_talist_item");
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		if (pos % 2 == 0) {
			convertView.setBackgroundColor(MOUtil.getColor(context, "mosdk_platform_color_line_odd"));
		} else {
			convertView.setBackgroundColor(MOUtil.getColor(context, "mosdk_platform_color_line_even"));
		}
		
		MOPlatform platform = MOPlatform.instance();
		String authId = platform.getAuthIds()[pos];
		MOAuth auth = platform.getAuth(authId);
		
		// authName gives a string resource key, not display text, and the key is resolved through
		// the localized string lookup.
		String name = MOUtil.getLocalizedString(context, auth.authName());
		TextView tv = (TextView)convertView.findViewById(MOUtil.getIdentifier(context,"mosdk_tv_text"));
		tv.setText(name);

		ImageView ivIcon = (ImageView)convertView.findViewById(MOUtil.getIdentifier(context, "mosdk_iv_icon"));
		ImageView ivStar = (ImageView)convertView.findViewById(MOUtil.getIdentifier(context, "mosdk_iv_gt"));
		
		// The icon drawable is looked up by the name authIcon returns for the small size.
		ivIcon.setImageResource(MOUtil.getDrawableIdentifier(context, auth.authIcon(MOAuth.SIZE.SMALL)));
		ivStar.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_platform_gt2"));
		
		tv.setTextColor(MOUtil.getColor(context, "mosdk_view_list_item_name_cr3"));
		
		return convertView;
	}
}
