/*
 * Feeds the account list. Every count, item and id lookup goes straight to the Plugin singleton,
 * so the list shows the plugin's current users each time the ListView asks, and no copy is held
 * here. Each row gets an alternating background, a display name, an icon by account type, and a
 * distinct mosdk_iv_gt image and text color for the first row, which is the account UsersForm logs
 * in on enter.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.caltanix.Plugin;

public class UsersAdapter extends BaseAdapter {

    @Override
    public int getCount() {

        Plugin plugin = Plugin.instance();

        return plugin.getUsersCount();
    }

    @Override
    public Object getItem(int index) {

        Plugin plugin = Plugin.instance();

        return plugin.getUserAt(index);
    }

    @Override
    public long getItemId(int index) {

        Plugin plugin = Plugin.instance();
        MOUser user = plugin.getUserAt(index);

        // The user ID must be a decimal string within long range; anything else makes parseLong
        // throw NumberFormatException.
        return Long.parseLong(user.getID());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();
        View view = convertView;

        // Recycled rows arrive as convertView and are reused; a new row is inflated with
        // attachToRoot false, since the ListView adds it itself.
        if (view == null) {
            int resId = MOUtil.getLayoutIdentifier(context, "mosdk_form_users_item");
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(resId, parent, false);
        }

        // ListView 交错色
        if (position % 2 == 0) {
            // Positions 0, 2 and 4 take the line_odd color and 1, 3 and 5 take line_even; both
            // branches set a color because a recycled row keeps its old background.
            int color = MOUtil.getColor(context, "mosdk_platform_color_line_odd");
            view.setBackgroundColor(color);
        } else {
            int color = MOUtil.getColor(context, "mosdk_platform_color_line_even");
            view.setBackgroundColor(color);
        }

        MOUser user = (MOUser) getItem(position);

        TextView text = view.findViewById(MOUtil.getIdentifier(context, "id", "mosdk_tv_text"));
        text.setText(MOUtil.getDisplayName(context, user));

        ImageView icon = view.findViewById(MOUtil.getIdentifier(context, "mosdk_iv_icon"));
        // Guest is checked first; a quick account shows the Facebook icon ahead of the Google one
        // when both are bound, and every other account gets the standard icon.
        if (user.isGuestAccount()) {
            String drawableName = "mosdk_caltanix_icon_g_48";
            icon.setImageResource(MOUtil.getDrawableIdentifier(context, drawableName));
        } else if (user.isQuickAccount()) {
            if (user.isFacebookBound()) {
                String drawableName = "mosdk_facebook_icon_48";
                icon.setImageResource(MOUtil.getDrawableIdentifier(context, drawableName));
            } else if (user.isGoogleBound()) {
                String drawableName = "mosdk_google_icon_48";
                icon.setImageResource(MOUtil.getDrawableIdentifier(context, drawableName));
            }
        } else {
            String drawableName = "mosdk_caltanix_icon_48";
            icon.setImageResource(MOUtil.getDrawableIdentifier(context, drawableName));
        }

        ImageView iv = view.findViewById(MOUtil.getIdentifier(context, "mosdk_iv_gt"));
        // Only row 0 gets gt1 and the cr1 text color. Every other row is set back to gt2 and cr2,
        // which a recycled former first row needs.
        if (position == 0) {
            int resId = MOUtil.getDrawableIdentifier(context, "mosdk_platform_gt1");
            iv.setImageResource(resId);
            int cr = MOUtil.getColor(context, "mosdk_view_list_item_name_cr1");
            text.setTextColor(cr);
        } else {
            int resId = MOUtil.getDrawableIdentifier(context, "mosdk_platform_gt2");
            iv.setImageResource(resId);
            int cr = MOUtil.getColor(context, "mosdk_view_list_item_name_cr2");
            text.setTextColor(cr);
        }

        return view;
    }
}
