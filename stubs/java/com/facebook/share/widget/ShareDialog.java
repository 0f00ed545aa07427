/*
 * Stand-in for the Facebook SDK's ShareDialog: opens the Facebook share dialog (FacebookActivity) for
 * a result, which the registered callback is told through the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public enum Mode {
        FEED
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link and photo shares both have a dialog. */
    public static boolean canShow(Class<? extends ShareContent> type) {
        // Always true in this stub; the Facebook SDK's canShow checks whether a native or web
        // dialog supports the content type.
        return true;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        manager.registerCallback(FacebookActivity.SHARE, new CallbackManager.Callback() {
            public void onActivityResult(int resultCode, Intent data) {
                CallbackManager.deliver(callback, resultCode, data, d -> new Sharer.Result(d.getStringExtra("post_id")));
            }
        });
    }

    public void show(ShareContent content) {
        show(content, null);
    }

    public void show(ShareContent content, Mode mode) {
        Intent request = FacebookActivity.request(activity, "share").putExtras(content.extras());
        if (null != mode) request.putExtra("mode", mode.name());
        activity.startActivityForResult(request, FacebookActivity.SHARE);
    }
}
