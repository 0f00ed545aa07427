/*
 * Connects Bugly crash reporting to the platform's plugin lifecycle. pluginInit reads an app id
 * and key from MOPlatform's values, starts CrashReport with the application context in debug mode,
 * stores both values and then registers the plugin as a platform listener. pluginDestory removes
 * that listener again. The mInited flag makes later init calls return early. The other lifecycle
 * and event hooks do nothing and return false.
 */
package com.caltanix.mosdk.bugly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.tencent.bugly.crashreport.CrashReport;

public class Plugin implements MOPlugin
                             , MOConstants
                             , MOEventListener
{
	@Override
	public String pluginId()
	{
		return "com.caltanix.mosdk.bugly.Plugin";
	}
	
	@Override
	public String pluginName()
	{
		return "Bugly plugin";
	}
	
	@Override
	public String pluginVersion()
	{
		return null;
	}
	
	@Override
	public String pluginInVersion()
	{
		return null;
	}
	
	@Override
	public boolean pluginInit( Context aContext )
	{
		// A repeat call reports success without starting CrashReport a second time.
		if( mInited )
		{
			MOLog.info( "Bugly: re-inited" );
			
			return true;
		}
			
		if( null == aContext )
		{
			MOLog.info( "Bugly: invalid context" );
			
			return false;
		}
		
		MOPlatform vPlatform = MOPlatform.instance();
		
		String vAppID = vPlatform.getValue( "mosdk_bugly_app_id" );
		
		// A missing or empty app id counts as success, but nothing is started and mInited stays
		// false, so a later call will try again. A missing key, by contrast, returns false.
		if( null == vAppID || vAppID.isEmpty() )
		{
			MOLog.info( "Bugly: app id is not setup" );
			
			return true;
		}
		
		String vAppKey = vPlatform.getValue( "mosdk_bugly_app_key" );
		
		if( null == vAppKey || vAppKey.isEmpty() )
		{
			MOLog.info( "Bugly: invalid app key" );
			
			return false;
		}
		
		// The cast only works when getApplicationContext returns an Application instance; any
		// other context type throws ClassCastException here.
		Context vCtx = ((Application) aContext.getApplicationContext()).getApplicationContext();
		
		CrashReport.initCrashReport
		(
			/* aContext: */ vCtx,
		    /* aAppID: */ vAppID,
		    /* aDebug: */ true
		);
		
		mAppID = vAppID;
		mAppKey = vAppKey;
		
		// The flag is set before init() registers the listener, so a second call returns early
		// even if it comes while registration is still running.
		mInited = true;
		
		MOLog.info( "Bugly: inited" );
		
		return init();
	}
	
	private boolean init()
	{
		// as a listener
		MOPlatform.instance().addListener( this );
		
		return true;
	}
	
	@Override
	public boolean pluginActived( Context aContext )
	{
		return false;
	}

	@Override
	public boolean pluginInactived( Context aContext )
	{
		return false;
	}
	
	@Override
	public boolean pluginActivityResult( Activity aActivity, int aRequestCode, int aResultCode, Intent aData )
	{
		return false;
	}
	
	@Override
	public boolean pluginNewIntent( Activity aActivity, Intent aIntent )
	{
		return false;
	}
	
	@Override
	public void pluginOnDestroy( Context aContext )
	{
	}
	
	@Override
	public void pluginDestory()
	{
		// un listening
		MOPlatform.instance().removeListener( this );
	}
	
	@Override
	public boolean eventTriggered( MOEvent aEvent )
	{
		return false;
	}
	
	private String mAppID;
	private String mAppKey;
	
	private boolean mInited;
}
