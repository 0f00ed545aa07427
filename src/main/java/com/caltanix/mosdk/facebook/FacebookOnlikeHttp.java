/*
 * Reports a Facebook like together with a like count, then passes the integer ids from the reply's
 * "list" to the event listener. Parsing is defensive: every failure is logged or silently dropped
 * instead of being thrown.
 */
package com.caltanix.mosdk.facebook;

import com.caltanix.mosdk.MOBaseHttp;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookOnlikeHttp extends MOBaseHttp
{
	public FacebookOnlikeHttp( MOActivity aAct )
	{
		super.init( aAct, "activity.gamevendor.example", 8800, "/platform/activity/facebook/onlike" );
	}
	
	public void request
	(
		String aUserId,
		String aUserName,
		MOGameUser aGameUser,
		int aLikeNum
	)
	{
		Map< String, String > vParam = new HashMap< String, String >();
		
		vParam.put( "userid", aUserId );
		vParam.put( "username", MOUtil.encodeURL( aUserName ) );
		vParam.put( "gameuserid", MOUtil.encodeURL( aGameUser.getUserId() ) );
		vParam.put( "serverid", MOUtil.encodeURL( aGameUser.getServerId() ) );
		vParam.put( "locale", MOUtil.encodeURL( aGameUser.getLocale() ) );
		vParam.put( "extra", MOUtil.encodeURL( aGameUser.getExtra() ) );
		// The count is sent as its decimal text; for example, 3 becomes "3".
		vParam.put( "likenum", aLikeNum + "" );
		
		super.request( vParam );
	}
	
	@Override
	protected void onParseJson( int aRet, Object aObj ) throws JSONException
	{
		// Any error, such as a non-array "list" failing the cast below, lands in the outer catch.
		// It is only logged, and the listener is not notified.
		try
		{
			JSONObject vObj = ( JSONObject ) aObj;
			Object vObjRet = null;
			
			try
			{
				// get throws when the key is absent; the empty catch turns that into a null
				// result.
				vObjRet = vObj.get( "list" );
			}
			catch( Exception e )
			{}
			
			if( vObjRet == null )
			{
				MOLog.info( "FacebookOnlikeHttp  onParseJson list == null" );
				 
				return ;
			}
			 
			 JSONArray vList = ( JSONArray ) vObjRet;
			 
			 // An empty list also returns without telling the listener, so the listener only hears
			 // back when at least one id arrives.
			 if( null == vList || 0 == vList.length() )
				 return ;
			 
			 List< Integer > vIDList = new ArrayList< Integer>();
			 
			 for( int i = 0; i < vList.length(); i++ )
			 {
			 	vIDList.add( vList.getInt( i ) );
			 }

			 this.getEventLister().onRequestFinish( aRet, vIDList );

		}
		catch( Exception e )
		{
			MOLog.info( " FacebookOnlikeHttp  onParseJson " + e );
		}
	}
}
