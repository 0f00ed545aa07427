/*
 * Stand-in for the Facebook SDK's ShareApi: posts the content straight to the logged-in user's feed
 * (answered by the Facebook stand-in, FacebookActivity.answer), without a dialog.
 */
package com.facebook.share;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        if (null == AccessToken.getCurrentAccessToken()) {
            callback.onError(new FacebookException("not logged in"));
            return;
        }
        Intent request = new Intent().putExtra("action", "share").putExtra("app_id", FacebookSdk.getApplicationId())
                .putExtras(content.extras());
        // The callback runs before share returns in this stub, whereas the SDK's ShareApi posts
        // over the network and answers later.
        CallbackManager.deliver(callback, Activity.RESULT_OK, FacebookActivity.answer(request),
                d -> new Sharer.Result(d.getStringExtra("post_id")));
    }
}
