/*
 * Posts an account name and an email address to the server's sendmail path and reports the outcome
 * to the event listener. The constructor fixes the endpoint through init, and request URL-encodes
 * both values into the parameter map for the inherited request; onParseJson then splits the reply
 * by status.
 */
package com.caltanix.mosdk.caltanix.requests;

import com.caltanix.mosdk.MOBaseHttp;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetVerificationCodeHttp extends MOBaseHttp {

    public GetVerificationCodeHttp(MOActivity activity) {
        super.init(activity, "activity.sdk-platform.example", 8800, "/platform/passport/sendmail");
    }

    public void request(String account, String email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", MOUtil.encodeURL(account));
        params.put("email", MOUtil.encodeURL(email));
        super.request(params, false);
    }

    @Override
    protected void onParseJson(int status, Object jsonObject) throws JSONException {
        // Status 0 counts as success; any other status becomes an MOError with the same code and
        // an empty message.
        if (status == 0) {
            getEventLister().onRequestFinish(status, jsonObject);
        } else {
            getEventLister().onRequestError(new MOError(status, ""));
        }
    }
}
