/*
 * Sends a reward or user record to a fixed activity server endpoint through MOBaseHttp, which
 * receives the host, port and path once in the constructor, before any request is made. Each
 * request overload builds a parameter map and passes it to the base request. When a reply is
 * parsed, onParseJson hands only the result code to the registered listener, with null data.
 */
package com.caltanix.mosdk.activitymodes;

import com.caltanix.mosdk.MOBaseHttp;
import com.caltanix.mosdk.MOBaseHttpInterface;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ActivityRewardHttp extends MOBaseHttp {

	public ActivityRewardHttp(MOActivity context){
		String host=null;
		int port=0;
		String file=null;

		host="activity.sdk-vendor.example";
		port = 8800;
		file = "/platform/activity/commonacitvity";

		super.init(context,host,port,file);
	}

	/**
	 * app and userId are sent as given, while activityId, gameUserId and serverId are URL-encoded
	 * through MOUtil.
	 */
	public void request(String app,String activityId,String gamePackageName,
						String userId,String gameUserId,String serverId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("app", app);		//游戏名字
		params.put("activityId", MOUtil.encodeURL(activityId));//活动ID
		params.put("userId", userId);								//用户的ID
		params.put("gameUserId", MOUtil.encodeURL(gameUserId));		//用户在游戏内的id
		params.put("serverId", MOUtil.encodeURL(serverId));			//游戏服务器ID
		super.request(params);
	}

	/**
	 * Reads the game user's id, server, locale and extra fields, URL-encoding each of them along
	 * with username; gUser is dereferenced, so it must be non-null.
	 */
	public void request(String userId,String username,MOGameUser gUser) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("username", MOUtil.encodeURL(username));
		params.put("gameUserId", MOUtil.encodeURL(gUser.getUserId()));
		params.put("serverId", MOUtil.encodeURL(gUser.getServerId()));
		params.put("locale", MOUtil.encodeURL(gUser.getLocale()));
		params.put("extra", MOUtil.encodeURL(gUser.getExtra()));
		super.request(params);
	}




	@Override
	protected void onParseJson(int result, Object data) throws JSONException {
		getEventLister().onRequestFinish(result, null);
	}
}
