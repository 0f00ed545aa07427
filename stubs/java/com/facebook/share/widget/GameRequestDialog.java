/*
 * Stand-in for the Facebook SDK's GameRequestDialog: opens the Facebook game request dialog
 * (FacebookActivity) for a result; the callback gets the ids the request went to.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    /**
     * Carries only the recipients; the SDK's Result also gives the request id through
     * getRequestId.
     */
    public static final class Result {
        private final List<String> recipients;

        public Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Result> callback) {
        manager.registerCallback(FacebookActivity.GAME_REQUEST, new CallbackManager.Callback() {
            public void onActivityResult(int resultCode, Intent data) {
                CallbackManager.deliver(callback, resultCode, data, d -> new Result(d.getStringArrayListExtra("to")));
            }
        });
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(FacebookActivity.request(activity, "game_request").putExtras(content.extras()),
                FacebookActivity.GAME_REQUEST);
    }
}
