/*
 * Runs a POST request to a fixed host, port and path on a background thread and delivers the
 * result on the thread that called init. init must come first, since it creates the Handler that
 * carries results back. request shows a loading indicator, and _request builds the &key=value
 * argument string and parses the JSON reply into a code and data map. onRequestFinish then hides
 * the indicator and either shows an error message or passes the data to onParseJson, which
 * subclasses can override; by default it goes to the listener set with setEventLister.
 */
package com.caltanix.mosdk;

import android.os.Handler;
import android.os.Message;

import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 连接后台基类
 */

public class MOBaseHttp {
    private MOActivity mActivity;
    private String mHost;
    private int mPort;
    private String mUri;
    private MOBaseHttpInterface mCallback;
    /**
     * Equals this after init; the worker threads call _request through it.
     */
    private MOBaseHttp self;
    /**
     * Static, so it reaches the request object only through its field. Each message's what is the
     * result code and its obj is the data map.
     */
    private static class SlotHandler extends Handler {
        MOBaseHttp mHttp;
        SlotHandler(MOBaseHttp http) {
            mHttp = http;
        }
        @Override
        public void handleMessage(Message msg) {
            mHttp.onRequestFinish(msg.what, msg.obj);
        }
    }
    private SlotHandler mSlotHandler;
    /**
     * 初始化连接参数
     */
    public void init(MOActivity activity, String host, int port, String uri) {
        self = this;
        mActivity = activity;
        mHost = host;
        mPort = port;
        mUri = uri;
        // A Handler made here binds to the Looper of the calling thread, so init must run on a
        // thread with a Looper, and results arrive on that thread.
        mSlotHandler = new SlotHandler(self);
    }
    /**
     * 设置事件回调监听
     */
    public void setEventLister(MOBaseHttpInterface callback) {
        mCallback = callback;
    }
    /**
     *
     * @return 返回传入的回调类
     */
    public MOBaseHttpInterface getEventLister() {
        return mCallback;
    }

    /**
     * Only code 0 reaches onParseJson and so the listener. Every other code shows a localized
     * error message, looked up by string key, and goes no further.
     */
    private void onRequestFinish(int code, Object obj) {
        MOActivity.hideLoading();
        switch (code) {
            case MOError.MOERROR_NETWORK_ERROR:
                MOLog.info("requestActivityData failed - network.");
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_network_error");
                break;
            case MOError.MOERROR_ARGS_ERROR:
                MOLog.info("requestActivityData failed - args.");
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_args_error");
                break;
            case MOError.MOERROR_DATA_ERROR:
                MOLog.info("invalid requestActivityData data");
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_data_error");
                break;
            case 0: {
                if (mCallback != null) {
                    // For code 0 the map holds the reply's data JSONObject or null; the branches
                    // below pass that value, or null when the key is absent.
                    HashMap<String, Object> res_data = (HashMap<String, Object>) obj;
                    try {
                        if (res_data.containsKey("data")) {
                            if (res_data.get("data") == null)
                                onParseJson(code, null);
                            else
                                onParseJson(code, res_data.get("data"));
                        } else {
                            onParseJson(code, null);
                        }
                    } catch (JSONException e) {
                        MOLog.info("getActivityData==JSONException=====================" + e.toString());
                        MOUtil.errorMessageBS(mActivity, "mosdk_str_i_data_error");

                    }
                }
                break;
            }
            case MOError.MOERROR_SERVER_RET_ERROR: {
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_internal_error");
                break;
            }
            default: {
                MOLog.info("requestActivityData failed - unknown.");
                MOUtil.errorMessageBS(mActivity, "mosdk_str_i_unknown_error");
                break;
            }
        }
    }

    /**
     * Passes the data straight to the listener; mCallback is non-null here because onRequestFinish
     * checks it before calling.
     */
    protected void onParseJson(int code, Object obj) throws JSONException {
            mCallback.onRequestFinish(code, obj);
    }


    /**
     * Behaves like the two-argument form with appid added.
     */
    public void request(final Map<String, String> getArguments) {
        mActivity.showLoading("");

        Thread thread = new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> data = new HashMap<String, Object>();
                int code = self._request(data, getArguments);

                // The message targets mSlotHandler, so sendToTarget runs onRequestFinish on the
                // handler's thread.
                Message msg = Message.obtain(mSlotHandler);
                msg.what = code;
                msg.obj = data;
                msg.sendToTarget();
            }
        };
        thread.start();
    }
    public void request(final Map<String, String> getArguments,final boolean autoAddAppid) {
        mActivity.showLoading("");

        Thread thread = new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> data = new HashMap<String, Object>();
                int code = self._request(data, getArguments,autoAddAppid);

                Message msg = Message.obtain(mSlotHandler);
                msg.what = code;
                msg.obj = data;
                msg.sendToTarget();
            }
        };
        thread.start();
    }


    private int _request(HashMap<String, Object> data,
                        Map<String, String> getArguments,boolean autoAddAppid) {
        MOPlatform platform = MOPlatform.instance();
        String host = mHost;            //访问线路的连接地址和端口
        int port = mPort;
        String uri = mUri;
        String appid = platform.getValue("mosdk_app_name");
        StringBuilder args = new StringBuilder();
        // Each pair is appended as &key=value, keeping the leading ampersand. With appid on, an
        // app name setting of A and one argument uid=7, the string is &appid=A&uid=7. The order of
        // the other pairs follows the map's iteration order.
        if(autoAddAppid){
            args.append("&appid=");
            args.append(appid);
        }
        if (getArguments != null) {
            for (Map.Entry<String, String> entry : getArguments.entrySet()) {
                Object key = entry.getKey();
                Object val = entry.getValue();
                args.append("&" + key + "=");
                args.append(val);
            }
        }
        // The local uri now holds the argument string, while mUri is passed to http_request
        // separately.
        uri = args.toString();
        MOLog.info("http_request======================="+host+":"+port+":"+mUri+":"+uri);
        String res = MOUtil.http_request("POST", false, host, port, mUri, "", uri);


        // A null or empty reply counts as a network error.
        if (res == null || res.isEmpty()) {
            return MOError.MOERROR_NETWORK_ERROR;
        } else {
            try {
                MOLog.info("getActivityData=======================" + res);
                JSONObject result = new JSONObject(res);
                // getInt and getString throw when ret or error is missing, which becomes a data
                // error. A non-zero ret stores the server's code and message in the map.
                int code = result.getInt("ret");
                String msg = result.getString("error");
                if (code != 0) {
                    data.put("code", code);
                    data.put("message", msg);
                    return MOError.MOERROR_SERVER_RET_ERROR;
                }
                // A successful reply may omit data, and null is stored then; getJSONObject throws
                // if the value is not an object.
                data.put("data", result.has("data") ? result.getJSONObject("data") : null);

            } catch (JSONException e) {
                MOLog.info("getActivityData==JSONException=====================" + e.toString());
                return MOError.MOERROR_DATA_ERROR;
            }
        }
        return 0;
    }

    private int _request(HashMap<String, Object> data,
                        Map<String, String> getArguments) {
        return _request(data, getArguments,true);
    }

}
