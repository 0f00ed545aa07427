/*
 * Stand-in for Helpshift's support screens: one plain activity showing the FAQs or a conversation
 * of the installed help desk. A session begins when it opens and ends when it is closed.
 */
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.helpshift.Core;

public class SupportActivity extends Activity {
    static final String EXTRA_MODE = "helpshift.mode";
    static final String MODE_FAQS = "faqs";
    static final String MODE_CONVERSATION = "conversation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean faqs = MODE_FAQS.equals(getIntent().getStringExtra(EXTRA_MODE));
        TextView text = new TextView(this);
        text.setText((faqs ? "FAQs" : "Conversation") + " - " + Core.getDomain());
        setContentView(text);
        Support.Delegate delegate = Support.getDelegate();
        if (delegate != null) delegate.sessionBegan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Support.Delegate delegate = Support.getDelegate();
        if (isFinishing() && delegate != null) delegate.sessionEnded();
    }
}
