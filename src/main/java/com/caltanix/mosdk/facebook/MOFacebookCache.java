package com.caltanix.mosdk.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltanix.mosdk.MOLog;

/**
 * Counters stored in private SharedPreferences, plus bit flags for the like, share and invite
 * events.
 */
public class MOFacebookCache
{
	// event: onlike
	public static final int keyLike = 1<<0;
	
	// event: onshare
	public static final int keyShare = 1<<1;
	
	// event: invite
	public static final int keyInvite = 1<<2;
	
	private static final String cacheName = "caltanix_facebook_cache";
	/**
	 * 7 is keyLike | keyShare | keyInvite, which is 1 + 2 + 4.
	 */
	public static final int keyMain = 7;
	public static int getCache(Context aContext,String aKey){
		SharedPreferences prefs =aContext.getSharedPreferences(cacheName,Context.MODE_PRIVATE); 
		// A key that was never stored reads as 0.
		return prefs.getInt(aKey,0);
	}
	// adds aValue to the stored value
	public static void setCache(Context aContext,String aKey,int aValue){
		SharedPreferences prefs =aContext.getSharedPreferences(cacheName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		// This is a read-then-write with no locking. A stored 2 plus aValue 3 saves 5.
		int v=getCache(aContext,aKey);
		editor.putInt( aKey, aValue+v );
		editor.apply();
	}
	
	public static boolean checkRed(Context aContext,String aKey,int aValue){
		int v=getCache(aContext,aKey);
		MOLog.info("checkRed  - args.=================="+v);
		// True only when the stored count equals aValue exactly.
		return (v== aValue);
	}
	
	public static final String keyRed="caltanix_facebook_red";

	public static boolean checkRed(Context aContext, int key, int num) {
		// True if any bit is shared. For example, key 5 and num 4 give 4, which is true.
		return ((key&num)>0)?true:false;
	}
	
	
}
