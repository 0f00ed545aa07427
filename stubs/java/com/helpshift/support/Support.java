/*
 * Stand-in for Helpshift's Support API: opens the help desk's FAQ or conversation screen (a plain
 * activity, SupportActivity) and tells the delegate when a session begins and ends.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.helpshift.Core;

import java.io.File;

public class Support {
    public interface Delegate {
        void didReceiveNotification(int newMessageCount);
        void sessionBegan();
        void sessionEnded();
        void newConversationStarted(String serverSideId);
        void userRepliedToConversation(String newMessage);
        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);
        void displayAttachmentFile(File attachmentFile);
        void conversationEnded();
    }

    private static Delegate sDelegate;

    public static void setDelegate(Delegate delegate) {
        sDelegate = delegate;
    }

    static Delegate getDelegate() {
        return sDelegate;
    }

    public static void showFAQs(Activity activity) {
        show(activity, SupportActivity.MODE_FAQS);
    }

    public static void showConversation(Activity activity) {
        show(activity, SupportActivity.MODE_CONVERSATION);
    }

    private static void show(Activity activity, String mode) {
        if (activity == null || Core.getDomain() == null) {
            Log.w("Helpshift", "support screen not shown: " + (activity == null ? "no activity" : "not installed"));
            return;
        }
        activity.startActivity(new Intent(activity, SupportActivity.class).putExtra(SupportActivity.EXTRA_MODE, mode));
    }
}
