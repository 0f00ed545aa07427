/*
 * Stand-in for the Facebook SDK's LoginManager: starts the Facebook login (FacebookActivity) for a
 * result, and on its answer makes the current access token and profile and tells the callbacks.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerCallback(FacebookActivity.LOGIN, new CallbackManager.Callback() {
            public void onActivityResult(int resultCode, Intent data) {
                CallbackManager.deliver(callback, resultCode, data, d -> {
                    AccessToken token = new AccessToken(d.getStringExtra("token"), d.getStringExtra("user_id"),
                            d.getStringArrayListExtra("permissions"));
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(token.getUserId(), d.getStringExtra("user_name")));
                    return new LoginResult(token);
                });
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent request = FacebookActivity.request(activity, "login")
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(request, FacebookActivity.LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
