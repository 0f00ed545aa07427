/*
 * Posts an account name and a verification code to the server's checkverificationcode path, so it
 * submits a code for checking rather than asking for one. Both values are URL-encoded into the map
 * that is passed to the inherited request.
 */
package com.caltanix.mosdk.caltanix.requests;

import com.caltanix.mosdk.MOBaseHttp;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SendVerificationHttp extends MOBaseHttp {

    public SendVerificationHttp(MOActivity activity) {
        super.init(activity, "activity.sdk-platform.example", 8800, "/platform/passport/checkverificationcode");
    }

    public void request(String account, String verifyCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", MOUtil.encodeURL(account));
        params.put("verificationcode", MOUtil.encodeURL(verifyCode));
        super.request(params, false);
    }

    @Override
    protected void onParseJson(int status, Object jsonObject) throws JSONException {
        // A nonzero status is reported as an MOError holding only that code, so listeners can tell
        // failures apart by code alone.
        if (status == 0) {
            getEventLister().onRequestFinish(status, jsonObject);
        } else {
            getEventLister().onRequestError(new MOError(status, ""));
        }
    }
}
