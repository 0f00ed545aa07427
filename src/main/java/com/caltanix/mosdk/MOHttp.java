/*
 * Sends a form-encoded POST to a fixed host, port and path on a worker thread and hands the
 * outcome back through an Android Handler. init must run first, because it stores the activity and
 * endpoint and creates the SlotHandler that the worker posts to. request shows a loading
 * indicator, and _request builds the body, calls MOUtil.http_request and turns the JSON reply into
 * an error code plus a result map. onRequestFinish then hides the indicator and either forwards
 * the data to the listener through onParseJson or shows an error string chosen by the code.
 */
package com.caltanix.mosdk;

import android.os.Handler;
import android.os.Message;

import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MOHttp {

    public  SlotHandler getmSlotHandler() {
        return mSlotHandler;
    }

    public void setmSlotHandler(SlotHandler mSlotHandler) {
        this.mSlotHandler = mSlotHandler;
    }

    private MOHttp self;
    private SlotHandler mSlotHandler;

    public SlotHandler createSlotHandler() {
        return  new SlotHandler(this);
    }
    private MOActivity mActivity;
    private MOBaseHttpInterface mCallback;

    private String mHost;
    private int mPort;
    private String mUri;


    public void init(MOActivity activity, String host, int port, String baseuri) {
        mActivity = activity;

        mHost = host;
        mPort = port;
        mUri = baseuri;

        self = this;
        // Handler's no-argument constructor binds to the calling thread's Looper, so
        // onRequestFinish later runs on whichever thread called init.
        mSlotHandler = self.createSlotHandler();
    }

    public void setEventLister(MOBaseHttpInterface callback) {
        mCallback = callback;
    }

    public MOBaseHttpInterface getEventLister() {
        return mCallback;
    }



    /**
     * The map is iterated later on the worker thread, so changing it after this call races with
     * the request.
     */
    public void request(Map<String, String> param) {

        mActivity.showLoading("");

        new Thread(){
            public void run(){

                Map<String, Object> result = new HashMap<String, Object>();
                int error = _request(result, param);
                // Message.obtain with a target lets sendToTarget queue the message on the handler,
                // with what carrying the error code and obj the result map.
                Message msg = Message.obtain(mSlotHandler);
                msg.what = error;
                msg.obj = result;
                msg.sendToTarget();
            }
        }.start();
    }

    private int _request(Map<String, Object> result, Map<String, String> param) {
        MOPlatform.instance();
        String host = mHost;
        int port =  mPort;
        String uri = mUri;


        StringBuilder postString = new StringBuilder();
        if (param != null) {

            // Each pair is appended as "&key=value" with the value unchanged, so {a=1, b=2} yields
            // "&a=1&b=2" in the map's iteration order.
            for(Map.Entry<String, String> entry : param.entrySet()) {
                Object k = entry.getKey();
                Object v = entry.getValue();
                postString = postString.append("&"+k+"=");
                postString.append(v);
            }
        }
        String sData = postString.toString(); //key1=value1&key2=value2&...
        MOLog.info("http_request=======================" +host +":" +port +":" +uri +":"+postString);
        String s = MOUtil.http_request("POST", false, host, port, uri, "", sData );

        // A null or empty reply counts as a network failure and is never parsed.
        if (s == null || s.isEmpty()) {
            return MOError.MOERROR_NETWORK_ERROR;
        }

        try {
            MOLog.info("get =======================" + s);
            JSONObject root = new JSONObject(s);

            int state = root.getInt("state");

            result.put("code", state);
            // Example: {"state":3,"message":"busy"} leaves {code=3, message=busy} and returns
            // MOERROR_SERVER_RET_ERROR, while a missing message throws and becomes a data error
            // with code already set.
            if (state != 0) {
                String message = root.getString("message");
                result.put("code", state);
                result.put("message", message);
                return MOError.MOERROR_SERVER_RET_ERROR;
            }
            // optJSONObject gives null when "data" is absent or not an object, so on success the
            // map always holds a "data" key, possibly with a null value.
            result.put("data", root.optJSONObject("data"));
        }
        catch(JSONException e)
        {
            MOLog.info("==JSONException=====================" + e.toString());
            return MOError.MOERROR_DATA_ERROR;
        }

        return 0;
    }

    /**
     * data is the HashMap built by request. Only a zero code reaches the listener, and every other
     * code shows a localized error through MOUtil.errorMessageBS, named by its string resource.
     */
    public void onRequestFinish(int error, Object data) {
        MOActivity.hideLoading();
        switch (error) {
            case 0:
                if (mCallback != null) {

                    HashMap<String, Object> dataMap 	= (HashMap<String, Object>) data;

                    try {
                        if( dataMap.containsKey("data") ){
                            onParseJson(error, dataMap.get("data"));

                        }else{
                            onParseJson(error, null);
                        }

                    } catch (JSONException e) {
                        MOLog.info("getActivityData==JSONException=====================" + e.toString());
                        MOUtil.errorMessageBS(mActivity, "mosdk_str_i_data_error");
                    }
                }
                break;
            case MOError.MOERROR_ARGS_ERROR:
                MOLog.info("requestActivityData failed - args.");
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_args_error");
                break;

            case MOError.MOERROR_NETWORK_ERROR:
                MOLog.info("requestActivityData failed - network.");
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_network_error");
                break;

            case MOError.MOERROR_SERVER_RET_ERROR:
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_internal_error");
                break;

            case MOError.MOERROR_DATA_ERROR:
                MOLog.info("invalid requestActivityData data");
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_data_error");
                break;
            default:
                MOLog.info("requestActivityData failed - unknown.");
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_unknown_error");
                break;
        }
    }

    /**
     * Protected hook that subclasses can override to parse data before forwarding it; it relies on
     * onRequestFinish having checked that mCallback is non-null.
     */
    protected void onParseJson(int error, Object data) throws JSONException {

        mCallback.onRequestFinish(error, data);

    }

    private static class SlotHandler extends Handler {
        MOHttp mHttp;

        SlotHandler(MOHttp http) {
            mHttp = http;
        }

        @Override
        public void handleMessage(Message msg)
        {
            mHttp.onRequestFinish(msg.what, msg.obj);
        }
    }
}
