/*
 * Reports completed purchases from the platform to the PartyTrack tracking library. pluginInit
 * reads a debug flag, an app id and an app key from platform settings, starts Track, stores those
 * values, and then registers the plugin as a platform event listener through init. After that,
 * eventTriggered turns each "event.platform.billing.end" event that carries an MOProduct into a
 * Track.payment call. mInited guards both paths: a second init returns at once, and events are
 * ignored until init has succeeded. pluginDestory removes the listener and clears mInited, so the
 * cycle can run again.
 */
package com.caltanix.mosdk.partytrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOUtil;

import it.partytrack.sdk.Track;

public class Plugin implements MOPlugin, MOConstants, MOEventListener {
	/* 초기화. */
	@Override
	public boolean pluginInit(Context context) {
		String value;

		// A repeated init returns true without restarting Track or adding the listener a second
		// time.
		if (mInited) {
			MOLog.info("PartyTrack: re-inited");
			return true;
		}

		if (context == null) {
			MOLog.info("PartyTrack: invalid context");
			return false;
		}

		/* 디버그.*/
		boolean debug;
		// Only the exact value "Y" turns debug on; any other value, or a missing one, leaves it
		// off.
		value = MOPlatform.instance().getValue("mosdk_partytrack_debug");
		if (value == null || value.isEmpty()) debug = false;
		else debug = "Y".equals(value);

		/* APP ID. */
		int appid;
		value = MOPlatform.instance().getValue("mosdk_partytrack_app_id");
		// A missing or non-digit app id returns true, unlike a missing key, which returns false;
		// in both cases mInited stays false, so eventTriggered ignores every event.
		if (value == null || value.isEmpty() || !MOUtil.isDigits(value)) {
			MOLog.info("PartyTrack: app id is not setup");
			return true;
		} else appid = MOUtil.intValue(value, 0);

		/* APP KEY. */
		String appKey = null;
		value = MOPlatform.instance().getValue("mosdk_partytrack_app_key");
		if (value == null || value.isEmpty()) {
			MOLog.info("PartyTrack: invalid app key");
			return false;
		} else appKey = value;

		/* 시작. */
		Track.setDebugMode(debug);
		// The fields are filled only after Track.start, so the getters keep their old values when
		// a setting is missing.
		Track.start(context, appid, appKey);
		mDebug = debug;
		mAppID = appid;
		mAppKey = appKey;
		// mInited is set before init() adds the listener, so the first delivered event already
		// passes the guard in eventTriggered.
		mInited = true;
		MOLog.info("PartyTrack: inited");

		/* 마저 초기화한다. */
		return init();
	}
	
	/* 종료. */
	@Override
	public void pluginDestory() {
		// mInited is cleared, so a later pluginInit starts tracking and adds the listener again.
		MOPlatform.instance().removeListener(this);
		mInited = false;
	}
	
	@Override
	public void pluginOnDestroy(Context context) {
	}
	
	/* 이벤트 트리거링. */
	@Override
	public boolean eventTriggered(MOEvent event) {
		// The method returns false on every path, including after a payment has been reported.
		if (!mInited || event == null) return false;
		
		String eid = event.getName();
		if (eid == null || eid.isEmpty()) return false;
		
		Object arg;
		MOProduct product;
		switch (eid) {
		case "event.platform.billing.end":
			arg = event.get("arg.product");
			// Events without an MOProduct under "arg.product" are skipped and nothing is sent.
			if (arg == null || !(arg instanceof MOProduct)) break;
			product = (MOProduct)arg;
			String name = product.getName();
			// The product type names the billing platform and selects the mycard conversion below.
			String platform = product.getType();
			String currencyCode = product.getCurrencyCode();
			float price = product.getFloatPrice();
			// For "mycard" the price is converted at a fixed factor and reported as USD, e.g.
			// 1,000,000 micros (1.0) gives 0.032.
			if ("mycard".equals(platform)) {
				currencyCode = "USD";
				price = product.getFloatPrice() * 0.032f;
			}
			// The quantity is always 1; for other platforms the price and currency go out as the
			// product reports them.
			Track.payment(name, price, currencyCode, 1);
			break;
		}
		
		return false;
	}
	
	/**
	 * These getters report the values from the last successful init; before that they are false,
	 * false, 0 and "", and pluginDestory clears only mInited.
	 */
	public boolean isInited() { return mInited; }
	public boolean isDebug() { return mDebug; }
	public int getAppID() { return mAppID; }
	public String getAppKey() { return mAppKey; }
	
	/**
	 * Registers the listener as the last init step and always returns true, which becomes
	 * pluginInit's result.
	 */
	private boolean init() {
		/* 이벤트 수신자 설정. */
		MOPlatform.instance().addListener(this);
		return true;
	}
	
	private boolean mInited;
	private boolean mDebug;
	private int mAppID;
	private String mAppKey = "";

	@Override
	public String pluginId() {
		return "com.caltanix.mosdk.partytrack.Plugin";
	}

	@Override
	public String pluginVersion() {
		return "1.13.0";
	}

	@Override
	public String pluginName() {
		return "PartyTrack SDK";
	}

	@Override
	public String pluginInVersion() {
		return "1.0.10003";
	}
	
	@Override
	public boolean pluginActived(Context context) {
		// The lifecycle and intent hooks do nothing and return false.
		return false;
	}

	@Override
	public boolean pluginInactived(Context context) {
		return false;
	}

	@Override
	public boolean pluginActivityResult(Activity activity, int reqCode, int resCode, Intent data) {
		return false;
	}

	@Override
	public boolean pluginNewIntent(Activity activity, Intent intent) {
		return false;
	}
}
