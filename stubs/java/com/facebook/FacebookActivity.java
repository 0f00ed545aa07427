/*
 * Stand-in for the Facebook app (or its web dialogs) that the SDK opens for login, the share dialog
 * and the game request dialog, and for the Graph API. It answers for the Facebook account signed in on
 * this device, which a test or the start sets with signIn: started for a result, it sets its answer
 * and finishes at once (a user backing out is a RESULT_CANCELED result).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookActivity extends Activity {
    public static final int LOGIN = 0xFACE;
    public static final int SHARE = 0xFACF;
    public static final int GAME_REQUEST = 0xFAD0;

    private static String userId;
    private static String userName;
    private static List<String> friends = new ArrayList<String>();
    private static String token;
    private static int posts;

    /** Signs a Facebook account in on this device (friends: ids of its friends). */
    public static synchronized void signIn(String id, String name, String... friendIds) {
        userId = id;
        userName = name;
        friends = new ArrayList<String>(Arrays.asList(friendIds));
        token = null;
    }

    public static synchronized void signOut() {
        signIn(null, null);
    }

    /** The request the SDK starts for a result to ask the Facebook app for an action. */
    public static Intent request(Activity activity, String action) {
        return new Intent(activity, FacebookActivity.class).putExtra("action", action)
                .putExtra("app_id", FacebookSdk.getApplicationId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once with no screen shown in this stub; the Facebook SDK's FacebookActivity
        // hosts a visible login or dialog screen.
        setResult(RESULT_OK, answer(getIntent()));
        finish();
    }

    /** The Facebook app's answer to a request: the result extras, or "error". */
    public static synchronized Intent answer(Intent request) {
        Intent r = new Intent();
        String action = request.getStringExtra("action");
        if (null == request.getStringExtra("app_id")) return r.putExtra("error", "the Facebook SDK is not initialised");
        if (null == userId) return r.putExtra("error", "no Facebook account on this device").putExtra("authorization", "login".equals(action));
        if ("login".equals(action)) {
            token = UUID.randomUUID().toString().replace("-", "");
            return r.putExtra("user_id", userId).putExtra("user_name", userName).putExtra("token", token)
                    .putStringArrayListExtra("permissions", request.getStringArrayListExtra("permissions"));
        }
        if ("share".equals(action)) {
            if ("link".equals(request.getStringExtra("type")) && null == request.getStringExtra("url")) return r.putExtra("error", "a link share needs a url");
            if ("photo".equals(request.getStringExtra("type")) && 0 == request.getIntExtra("photos", 0)) return r.putExtra("error", "no photo to share");
            return r.putExtra("post_id", userId + "_" + (++posts));
        }
        if ("game_request".equals(action)) {
            String to = request.getStringExtra("to");
            List<String> ids = null == to || to.isEmpty() ? friends : Arrays.asList(to.split(","));
            if (null == request.getStringExtra("message")) return r.putExtra("error", "a game request needs a message");
            if (ids.isEmpty()) return r.putExtra("error", "no friends to send the request to");
            return r.putStringArrayListExtra("to", new ArrayList<String>(ids));
        }
        return r.putExtra("error", "unknown action: " + action);
    }

    /** The Graph API's answer for the signed-in account: its invitable friends ({"data":[{"id","name"}]}). */
    public static synchronized String graph(AccessToken accessToken, HttpMethod method, String path, Bundle parameters) {
        try {
            if (null == accessToken || null == token || !token.equals(accessToken.getToken()))
                return new JSONObject().put("error", new JSONObject().put("message", "invalid access token")).toString();
            if (HttpMethod.GET != method || !"/me/invitable_friends".equals(path))
                return new JSONObject().put("error", new JSONObject().put("message", "unsupported request " + path)).toString();
            int limit = null == parameters ? 25 : parameters.getInt("limit", 25);
            JSONArray data = new JSONArray();
            for (int i = 0; i < friends.size() && i < limit; i++)
                data.put(new JSONObject().put("id", friends.get(i)).put("name", "friend " + friends.get(i)));
            return new JSONObject().put("data", data).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
