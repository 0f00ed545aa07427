/*
 * Reports that a user shared to Facebook, sending the user's and game user's details. Only the
 * result code is passed back to the event listener.
 */
package com.caltanix.mosdk.facebook;

import com.caltanix.mosdk.MOBaseHttp;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FacebookOnshareHttp extends MOBaseHttp
{
	public FacebookOnshareHttp( MOActivity aAct )
	{
		super.init( aAct, "activity.gamevendor.example", 8800, "/platform/activity/facebook/onshare" );
	}
	
	public void request
	(
		String aUserId,
		String aUserName,
		MOGameUser aGameUser
	)
	{
		Map< String, String > vParam = new HashMap< String, String >();
		vParam.put( "userid", aUserId);
		vParam.put( "username", MOUtil.encodeURL(aUserName));
		vParam.put( "gameuserid", MOUtil.encodeURL(aGameUser.getUserId()));
		vParam.put( "serverid", MOUtil.encodeURL( aGameUser.getServerId()));
		vParam.put( "locale",MOUtil.encodeURL( aGameUser.getLocale()));
		vParam.put( "extra",MOUtil.encodeURL( aGameUser.getExtra()));

		super.request( vParam );
	}
	
	@Override
	protected void onParseJson( int aRet, Object aObj ) throws JSONException
	{	
		// The reply body is ignored; the listener gets the code and null.
		this.getEventLister().onRequestFinish( aRet, null );
	}
}
