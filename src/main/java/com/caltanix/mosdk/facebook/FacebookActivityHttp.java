/*
 * Asks a fixed host, port and path for a user's Facebook activity setup through MOBaseHttp. The
 * reply must hold objects "1", "2" and "3" plus an integer "fblike". Each object is parsed into
 * its own FacebookActivityData, and the three are passed to the event listener in a map under the
 * same keys.
 */
package com.caltanix.mosdk.facebook;

import com.caltanix.mosdk.MOBaseHttp;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivityHttp extends MOBaseHttp
{
	public FacebookActivityHttp( MOActivity aAct )
	{
		super.init( aAct, "activity.gamevendor.example", 8800, "/platform/activity/facebook/activity" );
	}
	
	public void request
	(
		String aUserId,
		String aUserName,
		MOGameUser aGameUser
	)
	{
		Map< String, String > vParam = new HashMap< String, String >();
		vParam.put( "userid", aUserId );
		// Name and server id are URL-encoded; the user id is sent unchanged.
		vParam.put( "username", MOUtil.encodeURL( aUserName ) );
		vParam.put( "serverid", MOUtil.encodeURL( aGameUser.getServerId() ) );
		super.request( vParam );
	}
	
	@Override
	protected void onParseJson( int aRet, Object aObj ) throws JSONException
	{
		JSONObject vObj=(JSONObject)aObj;
		JSONObject vObj1=(JSONObject)vObj.get("1");
		JSONObject vObj2=(JSONObject)vObj.get("2");
		JSONObject vObj3=(JSONObject)vObj.get("3");
		// The cast needs "fblike" to arrive as a JSON integer.
		int fblike=(Integer)vObj.get("fblike");
		Map<String,Object> vRetMap=new HashMap<String,Object>();
		FacebookActivityData facebookActivityData1=new FacebookActivityData();
		facebookActivityData1.parseJson(vObj1);
		// Only entry "1" carries the fblike flag; entries "2" and "3" keep the default of 0.
		facebookActivityData1.setFblikeOpen(fblike);
		
		FacebookActivityData facebookActivityData2=new FacebookActivityData();
		facebookActivityData2.parseJson(vObj2);
		
		FacebookActivityData facebookActivityData3=new FacebookActivityData();
		facebookActivityData3.parseJson(vObj3);
		
		vRetMap.put("1",facebookActivityData1);
		vRetMap.put("2",facebookActivityData2);
		vRetMap.put("3",facebookActivityData3);
		
		// If any key is missing, an exception is thrown before this point and the listener is
		// never told.
		this.getEventLister().onRequestFinish( aRet, vRetMap );
	}
}
