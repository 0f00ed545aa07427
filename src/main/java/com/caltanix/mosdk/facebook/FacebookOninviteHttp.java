/*
 * Reports to the activity server that a user invited friends. It sends the user's and game user's
 * details plus the invited ids joined with commas. The reply's "list" array of integers is then
 * handed to the event listener as a List of Integer.
 */
package com.caltanix.mosdk.facebook;

import com.caltanix.mosdk.MOBaseHttp;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// on.invite

public class FacebookOninviteHttp extends MOBaseHttp
{
	public FacebookOninviteHttp( MOActivity aAct )
	{
		super.init( aAct, "activity.gamevendor.example", 8800, "/platform/activity/facebook/oninvite" );
	}
	
	public void request
	(
		String aUserId,
		String aUserName,
		MOGameUser aGameUser,
		List< String > aInviteTo
	)
	{
		Map< String, String > vParam = new HashMap< String, String >();
		vParam.put( "userid", aUserId);
		vParam.put( "username", MOUtil.encodeURL(aUserName));
		vParam.put( "gameUserid", MOUtil.encodeURL(aGameUser.getUserId()));
		vParam.put( "serverid", MOUtil.encodeURL( aGameUser.getServerId()));
		vParam.put( "locale",MOUtil.encodeURL( aGameUser.getLocale()));
		vParam.put( "extra",MOUtil.encodeURL( aGameUser.getExtra()));
		// comma-separated list of the invited ids
		String  inviteTo="";
		// For the ids "a" and "b" the result is "a,b", and an empty list sends "". On the first
		// pass inviteTo is still the literal itself, so no comma goes in front of the first id.
		for(int i=0;i<aInviteTo.size();i++){
			if(inviteTo!=""){
				inviteTo+=",";
			}
			inviteTo+=MOUtil.encodeURL(aInviteTo.get(i));
		}
		vParam.put( "inviteto", inviteTo);//被推荐的人的id
		
		super.request( vParam );
	}
	
	@Override
	protected void onParseJson( int aRet, Object aObj ) throws JSONException
	{
		JSONObject vObj=(JSONObject)aObj;
		// A missing "list" key or a value that is not an array throws, and the listener is then
		// not called.
		JSONArray vList=(JSONArray)vObj.get("list");
		List<Integer> vIDList=new ArrayList<Integer>();
		for(int i=0;i<vList.length();i++){
			vIDList.add(vList.getInt(i));
		}
		this.getEventLister().onRequestFinish( aRet, vIDList );
	}
}
