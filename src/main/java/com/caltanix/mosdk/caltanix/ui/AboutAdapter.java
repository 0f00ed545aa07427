/*
 * Feeds a list view one row per platform plugin, with each row showing the plugin's name, version
 * and in-version on alternating background colours. Rows are looked up by position in the
 * platform's plugin id array. getItem and getView both re-read that array on every call, so the
 * adapter keeps no state of its own.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOUtil;

public class AboutAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        // The row count comes from the plugin count, while rows are indexed into getPluginIds, so
        // the two must agree in length.
        return MOPlatform.instance().getPluginsCount();
    }

    @Override
    public Object getItem(int pos) {
        MOPlatform platform = MOPlatform.instance();
        String[] ids = platform.getPluginIds();
        return platform.getPlugin(ids[pos]);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Context context = parent.getContext();
        if (view == null) {
            int rid = MOUtil.getLayoutIdentifier(context, "mosdk_form_about_item");
            view = LayoutInflater.from(context).inflate(rid, parent, false);
        }
        // Position 0 gets the odd colour and position 1 the even one, so the colour names follow
        // one-based row numbers.
        if ((pos % 2) == 0) {
            view.setBackgroundColor(MOUtil.getColor(context, "mosdk_platform_color_line_odd"));
        } else {
            view.setBackgroundColor(MOUtil.getColor(context, "mosdk_platform_color_line_even"));
        }
        MOPlatform platform = MOPlatform.instance();
        String[] ids = platform.getPluginIds();
        MOPlugin plugin = platform.getPlugin(ids[pos]);
        TextView tv = (TextView) view.findViewById(MOUtil.getIdentifier(context, "mosdk_tv_text"));
        // For example, a plugin named Pay with version 2.1 and in-version 5 shows as "Pay 2.1/5".
        String text = plugin.pluginName() + " " + plugin.pluginVersion() + "/" + plugin.pluginInVersion();
        tv.setText(text);
        return view;
    }
}
