/*
 * Supplies a fixed two-row list for the settings screen: each row inflates mosdk_form_setting_item
 * and gets an alternating background colour, a localized label chosen by position, and the same
 * icon, arrow image and text colour. Items carry no data, so getItem returns an empty string and
 * the id is the position.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.mosdk.MOUtil;

public class SettingAdapter extends BaseAdapter {
	//ListAdapter
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int pos) {
		return "";
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// A recycled row is reused as it is, so every value it shows is set again below rather
		// than only on first inflation.
		if (convertView == null) {
			int layout = MOUtil.getLayoutIdentifier(context, "mosdk_form_setting_item");
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		// Even positions take the colour named line_odd and odd positions line_even, so row 0 gets
		// line_odd and row 1 line_even.
		if (pos % 2 == 0) {
			convertView.setBackgroundColor(MOUtil.getColor(context, "mosdk_platform_color_line_odd"));
		} else {
			convertView.setBackgroundColor(MOUtil.getColor(context, "mosdk_platform_color_line_even"));
		}
		
		// Row 0 maps to the i0 label and row 1 to i4; any other position would keep the empty
		// label, but getCount never goes above two.
		String label = "";
		switch (pos) {
		case 0:
			label = MOUtil.getLocalizedString(context, "mosdk_str_settingt_form_i0");
			break;
		case 1:
			label = MOUtil.getLocalizedString(context, "mosdk_str_settingt_form_i4");
			break;
		}
		
		TextView tv = (TextView)convertView.findViewById(MOUtil.getIdentifier(context,"mosdk_tv_text"));
		tv.setText(label);

		ImageView ivIcon = (ImageView)convertView.findViewById(MOUtil.getIdentifier(context, "mosdk_iv_icon"));
		ImageView ivStar = (ImageView)convertView.findViewById(MOUtil.getIdentifier(context, "mosdk_iv_gt"));
		
		ivIcon.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_platform_r1"));
		ivStar.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_platform_gt2"));
		
		tv.setTextColor(MOUtil.getColor(context, "mosdk_view_list_item_name_cr3"));
		
		return convertView;
	}
}
