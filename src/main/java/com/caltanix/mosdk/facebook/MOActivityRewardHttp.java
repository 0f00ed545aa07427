/*
 * Claims an activity reward from the activity server. It sends the app, activity, package, user,
 * game user and server ids, shows a loading indicator, and passes only the result code back to the
 * event listener.
 */
package com.caltanix.mosdk.facebook;

import com.caltanix.mosdk.MOHttp;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MOActivityRewardHttp extends MOHttp
{
	public MOActivityRewardHttp( MOActivity aActivity )
	{
		// The port comes from the localized string "mosdk_login_port" and replaces the default
		// 8800. parseInt throws NumberFormatException if that text is not a number.
		this.port=Integer.parseInt(MOUtil.getLocalizedString(aActivity, "mosdk_login_port"));
		this.activity = aActivity;
		// Field initializers run before this constructor body, so host and uri already hold their
		// values when they are passed here.
		super.init( this.activity, host, port, uri );
	}
	
	public void request
	(
		String aApp,
		String aActivityId,
		String aPackage,
		String aUserId,
		String aGameUserId,
		String aServerId
	)
	{
		Map< String, String > vParam = new HashMap< String, String >();
		vParam.put( "app", aApp );
		vParam.put( "activityId", MOUtil.encodeURL( aActivityId ) );
		vParam.put( "package", MOUtil.encodeURL( aPackage ) );
		vParam.put( "userId", aUserId );
		vParam.put( "gameUserId", MOUtil.encodeURL( aGameUserId ) );
		vParam.put( "serverId", MOUtil.encodeURL( aServerId ) );
		
		// The loading indicator is shown before the request is sent.
		this.activity.showLoading("");
		super.request( vParam );
	}
	
	@Override
	protected void onParseJson( int aRet, Object aObj ) throws JSONException
	{
		MOLog.info("protected void onParseJson(int aRet, Object aObj) throws JSONException {");
		JSONObject vObj=(JSONObject)aObj;
		// The parsed object is not used; the listener gets the code and null.
		this.getEventLister().onRequestFinish(aRet, null);
	}
	private String host="activity.gamevendor.example";
	private String uri="/platform/activity/commonacitvity";
	private int port = 8800;
	private MOActivity activity;
}
