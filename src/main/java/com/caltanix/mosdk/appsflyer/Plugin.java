/*
 * Connects the platform to the AppsFlyer SDK. pluginInit reads the app id and key from MOPlatform
 * configuration, then initializes and starts AppsFlyer tracking with a conversion listener whose
 * callbacks are empty. It then registers the plugin as a platform event listener. Once registered,
 * eventTriggered turns completed billing events into af_purchase events, and statistics events
 * into events with a caller-given name. pluginDestory removes the listener again; the other
 * lifecycle hooks do nothing and return false.
 */
package com.caltanix.mosdk.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOProduct;

import java.util.HashMap;
import java.util.Map;

public class Plugin implements MOConstants, MOPlugin, MOEventListener {
	/**
	 * Set only after AppsFlyer has been initialized; eventTriggered ignores every event while it
	 * is false.
	 */
	private boolean                mInited;
	private String                 mAppID;
	private String                 mAppKey;

	@Override
	public String pluginId() {
		return "com.caltanix.mosdk.appsflyer.Plugin";
	}

	@Override
	public String pluginName() {
		return "AppsFlyer SDK";
	}

	@Override
	public String pluginVersion() {
		return "1.13.0";
	}

	@Override
	public String pluginInVersion() {
		return "1.0.10003";
	}

	@Override
	public boolean pluginInit(final Context context) {
		if (mInited) {
			MOLog.info("AppsFlyer: re-inited");
			return true;
		}
		if (context == null) {
			MOLog.info("AppsFlyer: invalid context");
			return false;
		}
		
		MOPlatform platform = MOPlatform.instance();
		String appID = platform.getValue("mosdk_appsflyer_app_id");
		// A missing app id returns success without initializing or registering, so mInited stays
		// false and a later pluginInit call tries again.
		if (appID == null || appID.isEmpty()) {
			// the appid is optional
			MOLog.info("AppsFlyer: app id is not setup");
			return true;
		}
		String appKey = platform.getValue("mosdk_appsflyer_app_key");
		if (appKey == null || appKey.isEmpty()) {
			MOLog.info("AppsFlyer: invalid app key");
			return false;
		}
		
		Application app = (Application)context.getApplicationContext();
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			
			@Override
			public void onInstallConversionFailure(String errorMessage) {
			}
			
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
			}
			
			@Override
			public void onAttributionFailure(String errorMessage) {
			}
			
			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
			}
		};
		// Only the key is passed to AppsFlyer; the app id is just stored for getAppID.
		AppsFlyerLib instance = AppsFlyerLib.getInstance();
		instance.init(appKey, conversionListener, app);
		instance.startTracking(app);

		mAppID = appID;
		mAppKey = appKey;
		mInited = true;
		MOLog.info("AppsFlyer: inited");
		
		// init() registers the listener only after mInited is set, so no event reaches
		// eventTriggered before tracking has started.
		return init();
	}

	@Override
	public void pluginDestory() {
		MOPlatform.instance().removeListener(this);
	}

	@Override
	public void pluginOnDestroy(Context context) {
	}

	@Override
	public boolean pluginInactived(Context context) {
		return false;
	}

	@Override
	public boolean pluginActived(Context context) {
		return false;
	}

	@Override
	public boolean pluginActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

		return false;
	}

	@Override
	public boolean pluginNewIntent(Activity activity, Intent intent) {
		return false;
	}

	@Override
	public boolean eventTriggered(MOEvent event) {
		if (!mInited || event == null) {
			return false;
		}
		String name = event.getName();
		if (name == null || name.isEmpty()) {
			return false;
		}
		switch (name) {
		case "event.platform.billing.start":
			break;
		case "event.platform.billing.end":
			// Channel, product and context are each checked for presence and type; if any is
			// wrong, the event is dropped without tracking anything.
			Object channel = event.get("arg.channel");
			if (channel == null || !(channel instanceof String)) {
				break;
			}
			String pchannel = (String)channel;
			
			Object product = event.get("arg.product");
			if (product == null || !(product instanceof MOProduct)) {
				break;
			}
			MOProduct prod = (MOProduct)product;
			
			Object cctx = event.get("arg.context");
			if (cctx == null || !(cctx instanceof Context)) {
				break;
			}
			Context ctx = (Context)cctx;

			String type = prod.getType();
			String currencyCode = prod.getCurrencyCode();
			float revenue = prod.getFloatPrice();
			// Products of type mycard report revenue from the micros amount scaled by 0.032, in
			// USD, instead of the product's own price and currency; for example, 1000000 micros
			// gives 32000.0.
			if ("mycard".equals(type)) {
				currencyCode = "USD";
				revenue = prod.getPriceAmountMicros()*0.032f;
			}

			AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", revenue);
			eventValue.put("af_content_type", pchannel);
			eventValue.put("af_content_id", prod.getIdentifier());
			eventValue.put("af_currency", currencyCode);
			appsflyer.trackEvent(ctx, "af_purchase", eventValue);
			break;

		case "event.platform.event.statistics":
			Object ctxobj = event.get("arg.context");
			if (ctxobj == null || !(ctxobj instanceof Context)) {
				break;
			}
			Context ctx2 = (Context)ctxobj;
			// The statistics name is passed straight through as the AppsFlyer event name, with no
			// event values.
			String eventName = (String) event.get("arg.event.statistics.name");
			AppsFlyerLib.getInstance().trackEvent(ctx2, eventName, null);
			MOLog.info("mosdk: EVENT_PLATFORM_EVENT_STATISTICS");
			break;
		}
		
		// Every path returns false, including those that tracked an event.
		return false;
	}
	
	public boolean isInited() {
		return mInited;
	}
	
	public String getAppID() {
		return mAppID;
	}
	
	public String getAppKey() {
		return mAppKey;
	}

	/**
	 * Registration with MOPlatform, which pluginDestory undoes.
	 */
	private boolean init() {
		MOPlatform platform = MOPlatform.instance();
		platform.addListener(this);
		return true;
	}

}
