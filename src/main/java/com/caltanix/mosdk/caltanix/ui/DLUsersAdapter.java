/*
 * Backs a ListView of saved users with the user list held by the Plugin singleton, reading the
 * count, items and ids from it on every call rather than caching them. Each cell shows the user's
 * display name, a tip icon chosen by account type, and a delete button. Tapping the name reports a
 * selection to the listener. The delete button removes the user from the plugin, saves the list,
 * refreshes the view and then reports the deletion.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.Plugin;

/**
 * The adapter itself is the one click listener for every row's delete button, and the row position
 * travels in the button's tag.
 */
public class DLUsersAdapter extends BaseAdapter implements View.OnClickListener {
    private ListView listView;
    private UsersAdapterListener listener;
    private Context context;
    /**
     * This context is the one handed to saveUsers after a deletion; inflating and looking up
     * strings use the parent's context instead.
     */
    public DLUsersAdapter(ListView listView, UsersAdapterListener listener, Context context) {
        this.listView = listView;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Both callbacks get the position and user as they were when tapped; by the time deletedItem
     * runs, the user has already been removed and saved.
     */
    public interface UsersAdapterListener {
        void selectItem(int position, MOUser user);
        void deletedItem(int position, MOUser user);
    }

    @Override
    public int getCount() {
        return Plugin.instance().getUsersCount();
    }

    @Override
    public Object getItem(int i) {
        return Plugin.instance().getUserAt(i);
    }

    @Override
    public long getItemId(int i) {
        // Expects each user ID to be a decimal number string, because Long.parseLong throws
        // NumberFormatException on anything else.
        return Long.parseLong(Plugin.instance().getUserAt(i).getID());
    }

    @Override
    public View getView(final int aPosition, View convertView, ViewGroup parent) {
        Context aContext = parent.getContext();
        // Rows are recycled, so a row is inflated only when none is passed in, and everything
        // below is set again on every call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(aContext);
            convertView = inflater.inflate(R.layout.mosdk_login_form_logged_users_listview_cell_layout, null);
        }

        final MOUser aUser = (MOUser) getItem(aPosition);
        TextView aUserText = (TextView) convertView.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_textview);

        String username  = MOUtil.getDisplayName(aContext, aUser);
        aUserText.setText(username);
        // A new listener is made on each bind and captures this row's position and user, so a
        // recycled row never reports the item it showed before.
        aUserText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.selectItem(aPosition, aUser);
            }
        });

        ImageView aTipImage = (ImageView) convertView.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_tip_image);

        // Guest and ordinary accounts both get the avatar. A quick account gets the Facebook tip
        // if it is bound to Facebook, otherwise the Google tip if it is bound to Google.
        if (aUser.isGuestAccount()) {
            aTipImage.setImageResource(R.drawable.mosdk_login_form_logged_user_avatar);
        }
        else if (aUser.isQuickAccount()) {
            if (aUser.isFacebookBound())
                aTipImage.setImageResource(R.drawable.mosdk_login_form_facebook_tip);
            else if (aUser.isGoogleBound())
                aTipImage.setImageResource(R.drawable.mosdk_login_form_google_tip);
        } else {
            aTipImage.setImageResource(R.drawable.mosdk_login_form_logged_user_avatar);
        }

        ImageButton aOperation = (ImageButton) convertView.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_delete_user);
        // The tag holds the position boxed as an Integer, and onClick reads it back through
        // toString and parseInt.
        aOperation.setTag(aPosition);
        aOperation.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // For example, tag 2 becomes "2" and then 2. The user is fetched before removal, so it is
        // still the one at that position.
        int aPosition        = Integer.parseInt(v.getTag().toString());
        MOUser user           = (MOUser) getItem(aPosition);
        Plugin aPlugin       = Plugin.instance();
        // The order matters: remove, persist, then notifyDataSetChanged so getCount re-reads the
        // shorter list, and only then notify the listener.
        aPlugin.removeUser(user.getID());
        aPlugin.saveUsers(context);
        this.notifyDataSetChanged();
        if (listener != null) listener.deletedItem(aPosition, user);
    }

}
