/*
 * Shows a two-pane announcement dialog: a list of item titles from config, and a text area that
 * starts with the first item's content. Titles and contents are built as parallel arrays and
 * handed to DLAnnouncementListViewAdapter, which swaps the text when a title is clicked.
 */
package com.caltanix.mosdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Description:公告第一版式dialog
 */

public class DLAnnouncementDialog extends Dialog {
    private Activity activity;

    public DLAnnouncementDialog(@NonNull Activity context) {
        super(context, R.style.mosdk_style_update_tipDialog);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosdk_announcement_tip_layout);


        Button button = (Button) findViewById(R.id.mosdk_id_announcement_form_header_close_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing turns the platform's floating window display back on before the dialog
                // goes away.
                MOPlatform platform = MOPlatform.instance();
                platform.enableFloatWondowToShow(activity);
                dismiss();
            }
        });

        MOPlatform platform = MOPlatform.instance();
        String headTitle = platform.getValue("mosdk_announcement_title");
        TextView headerTitleTextView = (TextView) findViewById(R.id.mosdk_id_announcement_form_headr_title_textview);
        headerTitleTextView.setText(headTitle);

        // prepare items
        String itemstext = platform.getValue("mosdk_announcement_items");
        // Missing config falls back to four placeholder titles. split drops trailing empty
        // strings, so "a,,b" gives three items and a lone "," gives zero.
        if (itemstext == null) itemstext = "a,b,c,d";
        String[] items = itemstext.split(",");
        String[] itemcontents = new String[items.length];
        for (int i = 0; i < items.length; ++i) {
            // Content for title i comes from the key with i appended, e.g.
            // mosdk_announcement_content_2 for the third title. A numbered placeholder is used
            // when that key is missing.
            String s = platform.getValue("mosdk_announcement_content_" + i);
            if (s == null) {
                s = "公告内容 " + i;
            }
            itemcontents[i] = s;
        }

        TextView contentTextView = (TextView) findViewById(R.id.mosdk_id_announcement_content_texview);
        // Guards the zero-item case that an input such as "," produces.
        if (itemcontents.length > 0) {
            contentTextView.setText(itemcontents[0]);
        }

        ListView contentItmesListView = (ListView) findViewById(R.id.mosdk_id_announcement_content_items_listview);
        contentItmesListView.setAdapter(new DLAnnouncementListViewAdapter(
                activity,
                contentItmesListView,
                contentTextView,
                Arrays.asList(items),
                Arrays.asList(itemcontents)));

        headerTitleTextView.bringToFront();
    }

}
