/*
 * Lists the platform's registered auth providers in a ListView, reading the count and the entries
 * from the MOPlatform singleton on every call. Each row shows the provider's localized name, its
 * small icon and a fixed arrow drawable, on alternating background colours. A position maps to a
 * provider through the id array from getAuthIds, so getAuthsCount must match that array's length.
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

public class FeedbacksAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return MOPlatform.instance().getAuthsCount();
    }

    @Override
    public Object getItem(int position) {
        MOPlatform     aPlatform = MOPlatform.instance();
        String[]       aAuthIDs  = aPlatform.getAuthIds();
        // The position indexes the getAuthIds array, so a position past its end throws
        // ArrayIndexOutOfBoundsException.
        return aPlatform.getAuth(aAuthIDs[position]);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context aContext = parent.getContext();
        View aView       = convertView;
        if (null == aView) {
            int     aLayoutID    = MOUtil.getLayoutIdentifier(aContext, "mosdk_form_talist_item");
            // Inflated with the parent but not attached, so the ListView adds the row itself and
            // the parent's layout params still apply.
            aView                = LayoutInflater.from(aContext).inflate(aLayoutID, parent, false);
        }
        int aColor;
        // Even positions get the "line_odd" colour and odd positions the "line_even" colour; for
        // example, row 0 uses line_odd.
        if (0 == (position % 2)) {
            aColor           = MOUtil.getColor(aContext, "mosdk_platform_color_line_odd");
        }
        else {
            aColor           = MOUtil.getColor(aContext, "mosdk_platform_color_line_even");
        }
        aView.setBackgroundColor(aColor);
        MOPlatform     aPlatform    = MOPlatform.instance();
        String[]       aAuthIds     = aPlatform.getAuthIds();
        MOAuth         aAuth        = aPlatform.getAuth(aAuthIds[position]);
        // authName returns a string resource name, which is localized here.
        String         aName        = MOUtil.getLocalizedString(aContext, aAuth.authName());
        TextView       aTextView    = (TextView) aView.findViewById(MOUtil.getIdentifier(aContext, "mosdk_tv_text"));
        aTextView.setText(aName);
        ImageView      aIconView    = (ImageView) aView.findViewById(MOUtil.getIdentifier(aContext, "mosdk_iv_icon"));
        ImageView      aGotoView    = (ImageView) aView.findViewById(MOUtil.getIdentifier(aContext, "mosdk_iv_gt"));
        String         aIconID      = aAuth.authIcon(MOAuth.SIZE.SMALL);
        // Turns the icon name from the auth's SMALL size into a drawable id, resolved by name.
        int            aIconResID   = MOUtil.getDrawableIdentifier(aContext, aIconID);
        int            aGOTOResID   = MOUtil.getDrawableIdentifier(aContext,"mosdk_platform_gt2");
        aIconView.setImageResource(aIconResID);
        aGotoView.setImageResource(aGOTOResID);
        // The text colour is set on every bind, so recycled rows always get it too.
        aColor                   = MOUtil.getColor(aContext, "mosdk_view_list_item_name_cr3");
        aTextView.setTextColor(aColor);
        return aView;
    }
}
