/*
 * Posts an account name and a new password to the server's resetpassword path and reports the
 * outcome to the event listener. The password is only URL-encoded here and is sent under the key
 * newpassword.
 */
package com.caltanix.mosdk.caltanix.requests;

import com.caltanix.mosdk.MOBaseHttp;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RestPasswordHttp extends MOBaseHttp {

    public RestPasswordHttp(MOActivity activity) {
        super.init(activity, "activity.sdk-platform.example", 8800, "/platform/passport/resetpassword");
    }

    public void request(String account, String newPwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", MOUtil.encodeURL(account));
        params.put("newpassword", MOUtil.encodeURL(newPwd));
        super.request(params, false);
    }

    @Override
    protected void onParseJson(int status, Object jsonObject) throws JSONException {
        // Only status 0 reaches onRequestFinish with the parsed JSON; a nonzero status is wrapped
        // in an MOError that carries the same code and an empty message.
        if (status == 0) {
            getEventLister().onRequestFinish(status, jsonObject);
        } else {
            getEventLister().onRequestError(new MOError(status, ""));
        }
    }
}
