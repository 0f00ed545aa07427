/*
 * Provides a web payment channel. On event.platform.webpay.start it stores the purchase arguments
 * in fields and shows the pay-style dialog. The dialog's select callbacks then re-trigger a
 * purchase event, open WebViewActivity with the stored values, or start the extra-plugin flow.
 * That flow works in stages: check that the configured package is installed (otherwise register a
 * package receiver and offer a market link), create an order on a worker thread, take the result
 * back through a slot, launch the plugin by URI for a result, and complete the order on another
 * thread whose outcome returns through a second slot to the trade listener. Every stage reads the
 * shared arg_ fields, so a start event must precede any selection.
 */
package com.caltanix.mosdk.webpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.caltanix.mosdk.MOBilling;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOOrder;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOSlotListener;
import com.caltanix.mosdk.MOTradeListener;
import com.caltanix.mosdk.MOUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugin implements MOConstants, MOPlugin, MOEventListener,
		MOBilling, SelectPaySytleListViewAdapter.SelectPaySytleListViewAdapterListener ,PluginInstallListener.ExtralPluginInstallListener,MOSlotListener {

	private StateListener mStateListener;
	private MOTradeListener mTradeListener;
	/**
	 * Holds the products that requestProducts accepted, which are only those of type mol.
	 */
	private Vector<MOProduct> mProducts;

	private Activity activity;
	/**
	 * Purchase arguments captured by the last start event. Every later step of both flows reads
	 * them, and a new start event overwrites them.
	 */
	private String arg_aServer = null;
	private String arg_aRole = null;
	private String arg_aExtra1 = null;
	private String arg_aExtra2 = null;
	private MOProduct arg_product = null;
	private Activity arg_activity = null;

	/**
	 * The app name and locale read at the start event. They are sent as moappid and language to
	 * the web view, and as app and locale in the order requests.
	 */
	private String caltanix_app_id = null;
	private String caltanix_locale = null;

	public Plugin() {
		mProducts = new Vector<MOProduct>();
	}

	public Plugin(Activity activity) {
		this.activity = activity;
		mProducts = new Vector<MOProduct>();
	}

	/* Returns the plugin identifier. */
	@Override
	public String pluginId() {
		return "com.caltanix.mosdk.webpay.Plugin";
	}

	/* Returns the plugin name. */
	@Override
	public String pluginName() {
		return "Web Pay";
	}

	/* Returns the version this plugin was initialy introduced in. */
	@Override
	public String pluginInVersion() {
		return null;
	}

	/* Returns the version of this plugin. */
	@Override
	public String pluginVersion() {
		return null;
	}

	/* Returns true if the plugin was successfully loaded. */
	@Override
	public boolean pluginActived(Context aContext) {
		return false;
	}

	/* Returns true if the plugin was successfully unloaded. */
	@Override
	public boolean pluginInactived(Context aContext) {
		return false;
	}

	@Override
	public void pluginOnDestroy(Context aContext) {

	}

	/*
	 * Do all one-time initializations here.
	 */
	@Override
	public boolean pluginInit(Context aContext)

	{
		MOPlatform mo = MOPlatform.instance();
		mo.addListener(this);
		// Both slot ids are registered here and reused verbatim by the worker threads, so the
		// registration and the posts must use the same constants.
		mo.slotRegister(slot_id_create_order_for_extral_plugin, this);
		mo.slotRegister(slot_id_complete_order_for_extral_plugin, this);
		return true;
	}

	/* Destroy all allocated resources. */
	@Override
	public void pluginDestory() {
		MOPlatform mo = MOPlatform.instance();
		mo.removeListener(this);
		mo.slotUnregister(slot_id_complete_order_for_extral_plugin);
		mo.slotUnregister(slot_id_create_order_for_extral_plugin);
	
		// The package receiver exists only after the extra plugin was found missing and before its
		// install was seen. It was registered on arg_activity, so it is unregistered there.
		if( pluginInstallListener != null){
			arg_activity.unregisterReceiver(pluginInstallListener);
			pluginInstallListener = null;
		}
	}

	/* Returns true if the plugin wants to process activity results. */
	@Override
	public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		return billingActivityResult(activity, requestCode, requestCode, intent);
	}

     /* Returns true if the plugin wants to process the new intent. */
    @Override
    public boolean pluginNewIntent(Activity activity, Intent intent){
    	return false;
    }
	@Override
	public boolean eventTriggered(MOEvent aEvent) {

		String name = aEvent.getName();
		if (name == null || name.isEmpty())
			return false;

		switch (name) {
		// This is the only event handled. The method returns false for every event, this one
		// included.
		case "event.platform.webpay.start":
			MOPlatform platfrom = MOPlatform.instance();
			String aAppName = platfrom.getValue("mosdk_app_name");
			String locale = platfrom.getLocale();

			String aServer = (String) aEvent.get("arg.server");
			String aRole = (String) aEvent.get("arg.role");
			MOProduct aProduct = (MOProduct) aEvent
					.get("arg.product");

			String aExtra1 = (String) aEvent.get("arg.extra.1");
			String aExtra2 = (String) aEvent.get("arg.extra.2");

			String formTitle = platfrom
					.getValue("mosdk_gppackage_thirdpay_form_title");

			Activity activity = (Activity) aEvent
					.get("arg.activity");

			// 1. invoke select pay way dialog
			MOSelectPayStyleForm form = new MOSelectPayStyleForm(activity,this,formTitle);
			form.show();

			// set product data
			caltanix_app_id = aAppName;
			arg_activity = activity;
			arg_aServer = aServer;
			arg_aRole = aRole;
			arg_product = aProduct;
			arg_aExtra1 = aExtra1;
			arg_aExtra2 = aExtra2;
			caltanix_locale = locale;
			break;
		default:

			break;
		}
		return false;
	}

	/**
	 * Used as the request code for startActivityForResult, sent to the plugin inside its bundle,
	 * and checked in billingActivityResult.
	 */
	final private static int paymentAvtivityReturnCode = mosdk_google_plugin_paymentAvtivityReturnCode;
	@Override
	public boolean billingActivityResult(Context a, int r, int rc, Intent it) {
		
		// Only results carrying the extra-plugin request code are handled. The method always
		// returns false.
		if( r == paymentAvtivityReturnCode){
			Bundle bundle = it.getExtras();	
			MOLog.info("mosdk:extral plugin billingActivityResult");
			
			if(bundle != null){
				String mDeveloperPayload = bundle.getString("DeveloperPayload");
				String gp_order = bundle.getString("gp_order");
				String gp_json = bundle.getString("gp_json");
				String gp_sign = bundle.getString("gp_sign");
		
			
				
				MOLog.info("DeveloperPayload = " + mDeveloperPayload);
				MOLog.info("DeveloperPayload = " + gp_json);
				MOLog.info("gp_order = " + gp_order);
				MOLog.info("gp_sign = " + gp_sign);
			
            	// All four extras must be present. Otherwise the result is dropped without telling
            	// the trade listener.
            	if( mDeveloperPayload == null){return false;}

            	if( gp_order == null ){return false;}
				if( gp_json == null ){return false;}
				if( gp_sign == null ){return false;}	
				
                // The channel and order fill the two keys completeOrder requires. The three gp_
                // entries are appended to the completion query as extra parameters.
                HashMap< String,Object> map = new HashMap<String,Object>();
                map.put("arg.channel", extral_plugin_channel);
                map.put("arg.order", mDeveloperPayload);
				map.put("gp_order", gp_order);
                map.put("gp_json", gp_json);	
				map.put("gp_sign", gp_sign);	
				
                completeExtralPluginOrder(map);						
			}
			
			
		}

		return false;
	}

	@Override
	public void requestProducts(Activity aActivity, MOProduct[] aProducts) {
		MOLog.info("webpay.requestProducts: " + Arrays.toString(aProducts));

		MOTradeListener listener = MOPlatform.instance().getTradeListener();
		if (listener == null) {
			MOLog.error("webpay.requestProducts: invalid trade listener");
			return;
		}

		mProducts.clear();

		// Every product must be of type mol. At the first other type, the listener gets
		// requestProductsFailure and mProducts keeps only the mol products seen before it. For
		// example, types [mol, paypal] leave one stored product and report failure.
		for (MOProduct aProduct : aProducts) {
			String atype = aProduct.getType();

			switch (atype) {
			case "mol":
				mProducts.addElement(aProduct);
				break;

			default:
				MOLog.error("webpay.requestProducts: invalid product type "
						+ atype);

				listener.requestProductsFailure(new MOError(
						MOError.MOERROR_PRODUCT_INVALID,
						"Invalid proudct type"));
				return;
			}
		}

		// On success the listener receives the whole input array, not mProducts.
		listener.requestProductsSuccess(aProducts);
	}

	/* Purchase products. */
	@Override
	public void purchase(Activity aContext, MOOrder aOrder) {

	}

	/* Discard all resources allocated while processing payments. */
	@Override
	public void consume() {

	}

	/* Return true to start processing payments. */
	@Override
	public boolean isProcessPayments() {
		return false;
	}

	/* Return true if payment processing can be enabled. */
	@Override
	public boolean canProcessPayments() {
		return false;
	}

	/* Set the device state listener. */
	@Override
	public void setStateListener(StateListener aListener) {

	}

	/* Return the device state listener. */
	@Override
	public MOBilling.StateListener getStateListener() {
		return null;
	}

	/* Set the trader listener. */
	@Override
	public void setTradeListener(MOTradeListener aListener) {

	}

	/* Return the trader listener. */
	@Override
	public MOTradeListener getTradeListener() {
		return null;
	}

	/* Returns the billing name */
	@Override
	public String billingName() {
		return "web_pay";
	}

	/* Returns the billing channel */
	@Override
	public String billingChannel() {
		return "mol";
	}

	/* Initializes the billing module. */
	@Override
	public boolean billingInit(Map<String, Object> aArgs) {
		return true;
	}

	/* Destroy the billing module. */
	@Override
	public void billingDestroy(Map<String, Object> aArgs) {

	}

	@Override
	public void select_GP_pay() {
		MOLog.info("select_GP_pay()");
		MOPlatform mo = MOPlatform.instance();
		
		// The stored start-event arguments are forwarded under the same keys they arrived with.
		MOEvent event = new MOEvent(mo,"event.platform.purcharse");

		event.put("arg.activity", arg_activity);
		event.put("arg.product", arg_product);
		event.put("arg.server", arg_aServer);
		event.put("arg.role", arg_aRole);
		event.put("arg.extra.1", arg_aExtra1);
		event.put("arg.extra.2", arg_aExtra2);

		mo.trigger(event);

	}

	@Override
	public void select_mol_pay() {
		MOLog.info("select_mol_pay()");
		buyWithThirdPayStyle("mol");
	}

	@Override
	public void select_paypal_pay() {
		MOLog.info("select_paypal_pay()");
		buyWithThirdPayStyle("paypal");
	}

	@Override
	public void select_mycard_pay() {
		MOLog.info("select_mycard_pay()");
		buyWithThirdPayStyle("mycard");
	}
	@Override
	public void select_unkown_pay() {
		MOLog.info("select_unkown_pay()");
	}
	@Override
	public void select_paymentWall_pay() {
		MOLog.info("select_paymentWall_pay()");
		buyWithThirdPayStyle("paymentwall");
	}
	@Override
	public void select_others_pay() {
		MOLog.info("select_others_pay()");
		buyWithThirdPayStyle("others");
	}
	
	private void buyWithThirdPayStyle(String aPayStyle) {
		MOLog.info("mo appid = " + caltanix_app_id);
		MOLog.info("language = " + caltanix_locale);
		MOLog.info("gameRole = " + arg_aRole);
		MOLog.info("gameServer = " + arg_aServer);
		MOLog.info("channel = " + aPayStyle);

	    // Only app id, locale, role, server and the chosen channel name reach the web view. The
	    // product and the extra values are not sent.
	    Intent intent = new Intent(arg_activity, WebViewActivity.class);	    
	    Bundle bundle 		= new Bundle();
	    bundle.putString("moappid", caltanix_app_id);
	    bundle.putString("language", caltanix_locale);
	    bundle.putString("gameRole", arg_aRole);
	    bundle.putString("gameServer", arg_aServer);
	    bundle.putString("channel", aPayStyle);
	    intent.putExtras( bundle );
	    arg_activity.startActivity(intent);
	    
	}

	@Override
	public void select_gpextra_pay() {
		MOLog.info("select_gpextra_pay()");		
		MOPlatform mo = MOPlatform.instance();

		String aPluginPK = mo.getValue("mosdk_gp_extral_pay_plugin_package_name");
		
		// Kept in a field because completeOrder sends it as pluginpackagename.
		extra_plugin_package_name = aPluginPK;
	    // check the extral plugin is installed.
	    
	    
		if( isExtalPluginAvilible( arg_activity.getApplicationContext() ,aPluginPK) ){
		
			// The package is already present, so order creation starts at once.
			startExtralPluginPay();	
		}
		else{		
		
			// register extral plugin installed listener.

			if( this.pluginInstallListener == null )
			{
				// The receiver is registered at most once. pluginAppInstalled unregisters it and
				// starts the order when the package arrives.
				PluginInstallListener installListener = new PluginInstallListener(this,aPluginPK);			
				IntentFilter filter = new IntentFilter(); 
				filter.addAction( Intent.ACTION_PACKAGE_ADDED ); 
				filter.addAction( Intent.ACTION_PACKAGE_REMOVED ); 	
				// Package added and removed broadcasts carry a package data URI, so the filter
				// needs this scheme to match them.
				filter.addDataScheme("package");
				pluginInstallListener = installListener;
				arg_activity.registerReceiver( installListener, filter);
			}
			
			// show dialog at here.
			String dialog_title = mo.getValue("mosdk_gp_extral_pay_title_for_dialog");
			String dialog_content = mo.getValue("mosdk_gp_extral_pay_content_for_dialog");
			String dialog_confirm_btn_title = mo.getValue("mosdk_gp_extral_ok_btn_title_for_dialog");
			// The prompt appears on every selection while the package is missing, even if the
			// receiver already exists.
			AlertDialog.Builder dialog = new AlertDialog.Builder(arg_activity).setTitle(dialog_title).setMessage(dialog_content);
			dialog.setPositiveButton(dialog_confirm_btn_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The button opens the market page for the package. The install itself is
					// picked up by the receiver.
					openGooglePlay(aPluginPK);
				}
			} );
			dialog.create().show();
		}
	}				
	
	 private String extra_plugin_package_name = null;
	 private PluginInstallListener pluginInstallListener = null;
	 
	
	/**
	 * Creates an order for the extral plugin payment.
	 */
	private void startExtralPluginPay(){ // try to order
		// Order creation is asynchronous. The plugin is opened later, from slotHandled, once an
		// order id comes back.
		createExtralPluginOrder();
	}
	
	private void openExtralPlugin(String aOrderId){
		
     	MOPlatform mo = MOPlatform.instance();
		// This is the last dot-separated part of the stored product identifier.
		String mSkuSuffix = getExtralPluginProductSkuSuffix();
		String aScheme = mo.getValue("mosdk_gp_extral_pay_scheme");

		String key =  mo.getValue("mosdk_gp_extral_pay_base64EncodedPublicKey");
		
        Intent intent = new Intent();
		
		Bundle mBundle   = new Bundle();	
		
        mBundle.putString("mosdk_gp_extral_pay_base64EncodedPublicKey", key);

		mBundle.putString("mosdk_gp_extral_pay_customOrderId",aOrderId );
		mBundle.putBoolean("mosdk_gp_extral_pay_enableDebugLogging", true);
		mBundle.putString("mosdk_gp_extral_pay_SkuSuffix", mSkuSuffix   );
		
		mBundle.putInt("mosdk_gp_extral_pay_paymentAvtivityReturnCode",paymentAvtivityReturnCode);
		
		intent.putExtras(mBundle);                   
		// The target activity is addressed only by this URI, whose scheme is the platform value
		// mosdk_gp_extral_pay_scheme.
		String uri_str_tmp = aScheme+"://caltanix.gp.extra.pay.activity:9261/activity";
		MOLog.info("Uri.parse(uriString) uri = " + uri_str_tmp);
		intent.setData(Uri.parse(uri_str_tmp ) );  //指定唯一标识	
		// The result comes back through pluginActivityResult into billingActivityResult with this
		// same code.
		arg_activity.startActivityForResult(intent, paymentAvtivityReturnCode);		
	}
	

	
	private void openGooglePlay(String pluginPK){		
		
		String uri_str = "market://details?id="+pluginPK;		
			// The URI built above is used only when the package name is non-empty.
			if(pluginPK == null || pluginPK.isEmpty()){
			MOLog.info("mosdk: openGooglePlay pluginPK == null");
			return;
		}
		Intent openUrl = new Intent();
		openUrl.setData(Uri.parse(uri_str));	
		arg_activity.startActivity(openUrl);	
	}
	
	/**
	 * Scans every installed package and compares names ignoring case. It returns true on the first
	 * match and false if none matches.
	 */
	private boolean isExtalPluginAvilible(Context context,String name) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			String packageName = pinfo.get(i).packageName;
			if( packageName.equalsIgnoreCase(name) ) // outer plugin is installed done
				return true;
		}
		return false;
	}
	
	@Override
	public void pluginAppInstalled(String aPkName){	
		// The receiver is removed before ordering, so no receiver stays registered on the activity
		// after the install is seen.
		if( pluginInstallListener !=null ){
			arg_activity.unregisterReceiver(pluginInstallListener);
			pluginInstallListener = null;
		}
		startExtralPluginPay();
			
	}
	@Override
	public void pluginAppRemoved(String aPkName){
	}

		
	private void createExtralPluginOrder() {
		// Runs the order request off the calling thread. The filled map then goes to the
		// create-order slot, which slotHandled processes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> m = new HashMap<>();
				// The argument is evaluated first, so createPluginOrder has already written code,
				// message and orderid into m before arg.return is added.
				m.put("arg.return", createPluginOrder(m));	
				MOPlatform platform = MOPlatform.instance();
				platform.slotMessage(slot_id_create_order_for_extral_plugin, m);
			}
		}).start();

	}



	private int createPluginOrder(Map<String, Object> aRes) {
		if (aRes == null) {
			return MOError.MOERROR_ARGS_ERROR;
		}
		String mDevice = MOUtil.getDeviceID(arg_activity);
		// Without a device id, no request is sent and no orderid is stored.
		if (mDevice == null) {
			MOLog.info("mosdk: createExtralPluginOrder() mDevice === nul");
			return MOError.MOERROR_ARGS_ERROR;
		}

		MOPlatform platfrom = MOPlatform.instance();
		String aPath = "/billing/create";
		String aType = "POST";
		String aAddress = "pay.billing.example";

		String aQuery = "device=" + mDevice + "&app=" + caltanix_app_id + "&user="
				+ platfrom.getUser().getID() + "&channel=" + "gpextra" + "&product="
				+ arg_product.getIdentifier() + "&locale=" + caltanix_locale
				+ "&server=" + arg_aServer + "&role=" + arg_aRole + "&extra1="
				+ arg_aExtra1 + "&extra2=" + arg_aExtra2 + "&cburl=";
		String body = "";
		// Sent to port 80 with an empty body, all parameters in the query.
		String result = MOUtil.http_request(aType, false, aAddress, 80, aPath,
				body, aQuery);

		try {
			// A malformed reply or a missing r, d or order key ends in MOERROR_DATA_ERROR, again
			// without an orderid.
			JSONObject json = new JSONObject(result);
			int r = json.getInt("r");
			String d = json.getString("d");
			String aOrderId = json.getString("order");
			// A non-zero r only records code and message. The order id is stored and 0 is returned
			// in both cases, so slotHandled sees the failure only through code.
			if (r != 0) {
				aRes.put("code", r);
				aRes.put("message", d);

				MOLog.info("CO failed - %d|%s|%s", r, d, aOrderId);
			}

			aRes.put("orderid", aOrderId);

			MOLog.info("CO success - %d|%s|%s", r, d, aOrderId);
			return 0;
		} catch (JSONException e) {
			return MOError.MOERROR_DATA_ERROR;
		}

	}

	
	/**
	 * These ids must be the same for registration, unregistration and posting.
	 */
	private final static String slot_id_create_order_for_extral_plugin = "slot_id_create_order_for_extral_plugin";
	private final static String slot_id_complete_order_for_extral_plugin = "slot_id_complete_order_for_extral_plugin";
	
	
	/**
	 * Uses the caller's map directly. It receives arg.return and any error fields, then goes to
	 * the complete-order slot, where onCompleteOrder reports the outcome.
	 */
	public void completeExtralPluginOrder(Map<String, Object> aArgs) {
		final Map<String, Object> aRes = aArgs;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int ret = completeOrder(aRes);

				aRes.put("arg.return", ret);

				MOPlatform platform = MOPlatform.instance();

				platform.slotMessage(slot_id_complete_order_for_extral_plugin, aRes);
			}
		}).start();
	}

	public int completeOrder(Map<String, Object> aArgs) {
		if (aArgs == null) {
			return MOError.MOERROR_ARGS_ERROR;
		}

		// arg.channel must be present as a String, but the query takes its channel from the
		// constant.
		Object orderId_obj = aArgs.get("arg.channel");
		if (orderId_obj == null || (orderId_obj instanceof String) == false) {
			return MOError.MOERROR_ARGS_ERROR;
		}		

		 orderId_obj = aArgs.get("arg.order");
		if (orderId_obj == null || (orderId_obj instanceof String) == false) {
			return MOError.MOERROR_ARGS_ERROR;
		}
		String aOrderId = (String) orderId_obj;

		String aPath = "/billing/completeGpextra";
		String aType = "POST";
		String aAddress = "pay.billing.example";
		String body = "";
		
		 String aQuery = "";
		String app = caltanix_app_id;
		String channel = extral_plugin_channel;
		
		StringBuilder b = new StringBuilder();
		b.append("app=");		b.append(app);
		b.append("&channel=");	b.append(channel);
		b.append("&order=");	b.append(aOrderId);
		b.append("&pluginpackagename=");b.append(extra_plugin_package_name);

		// Every other String entry is appended URL-encoded under its own key. With the map from
		// billingActivityResult this adds gp_order, gp_json and gp_sign, in HashMap order.
		// Non-string entries are skipped, and arg.return is only added after this call.
		for (Map.Entry<String, Object> v : aArgs.entrySet()) {
			String key = v.getKey();
			if ("arg.channel".equals(key)
					|| "arg.order".equals(key))
				continue;
			Object obj = v.getValue();
			if (obj == null || obj instanceof String == false)
				continue;
			String val = (String) obj;
			b.append('&');   b.append(key);                   b.append('=');  b.append(MOUtil.encodeURL(val));

		}
		aQuery = b.toString();

		String result = MOUtil.http_request(aType, false, aAddress, 80, aPath,body, aQuery);
		// An empty or null reply counts as a network error and is not parsed.
		if (result == null || result.isEmpty()) {
			return MOError.MOERROR_NETWORK_ERROR;
		}

		try {
			JSONObject json = new JSONObject(result);
			int r = json.getInt("r");
			String d = json.getString("d");
			String orderid_response = json.getString("order");
			// A non-zero r leaves code, message and the returned order in the map for
			// onCompleteOrder to display.
			if (r != 0) {
				aArgs.put("code", r);
				aArgs.put("message", d);
				aArgs.put("order", orderid_response);
				MOLog.info("CHO failed - %d|%s", r, d);
				return MOError.MOERROR_SERVER_RET_ERROR;
			}
			MOLog.info("CHO success - %d|%s|%s", r, d, orderid_response);
			return 0;
   } catch (JSONException e) {
			return MOError.MOERROR_DATA_ERROR;
   }
	}
	
	/*	Returns extral google play plugin product skuSuffix.  */	
	private String getExtralPluginProductSkuSuffix(){
		String identifier = arg_product.getIdentifier();
		String ret_val = null;
		// For example, a.b.c gives c, and an identifier without dots gives itself. An identifier
		// made only of dots splits into an empty array, so the index fails and the catch returns
		// null.
		String[] strArray = identifier.split("\\.");
		try{
			ret_val = strArray[strArray.length-1];
		}
		catch(Exception err){
			// no suffix available, return null
		}
		return ret_val;
	}	
	/*	Returns extral google play plugin scheme.  */	
	private String getExtralPluginScheme(){	
		return "caltanix"+caltanix_app_id;
	}

	@Override
	public void slotHandled(String aSlotId, Map<String, Object> aArgs) {
		switch (aSlotId) {
		case slot_id_create_order_for_extral_plugin: 
			// Proceeds only when code is absent or its string form is "0". createPluginOrder sets
			// code only for a non-zero server reply.
			Object code_obj = aArgs.get("code");
			if (code_obj != null && !"0".equals(String.valueOf(code_obj))) { // create order error 
				MOLog.info("mosdk:mosdk:create order failed. code = " + code_obj);
				return; // no proc.
			}			
			     code_obj = aArgs.get("code");
		    MOLog.info("mosdk:create order code " +code_obj);
			Object order_obj = aArgs.get("orderid");
			// When creation stopped before or during parsing, no orderid was stored and null is
			// passed on.
			String orderid = (String) order_obj;
			MOLog.info("mosdk:create order orderId " +orderid);
			openExtralPlugin(orderid);			
			break;
		case slot_id_complete_order_for_extral_plugin:
			onCompleteOrder(aArgs);		
			break;
		default:
			break;
		}
	}

	private void onCompleteOrder(Map<String, Object> aRes){

		// arg.return is written by the completion thread. Any non-Integer value is reported as a
		// failure.
		Object ret_obj = aRes.get("arg.return");
		if (ret_obj == null || (ret_obj instanceof Integer) == false) {
			MOLog.info("MOActivity.onCompleteOrder: invalid return");
			choFailure("CHO: failed - return");
			return;
		}

		int ret = ((Integer) ret_obj).intValue();
		Activity p = arg_activity;
		// A missing activity only suppresses the on-screen messages. The trade listener is still
		// informed.
		if (p == null)
			MOLog.info("MOActivity.onCompleteOrder: invalid activity");

		switch (ret) {
		case 0:
			// The order reported is the developer payload returned by the plugin, carried as
			// arg.order.
			choSuccess((String) aRes.get("arg.order"));
			break;

		case MOError.MOERROR_ARGS_ERROR:
			if (p != null)
				MOUtil.errorMessageBS(p, "mosdk_str_i_args_error");
			choFailure("CHO: failed - args.");
			break;

		case MOError.MOERROR_DATA_ERROR:
			if (p != null)
				MOUtil.errorMessageBS(p, "mosdk_str_i_data_error");
			choFailure("CHO: failed - data");
			break;

		case MOError.MOERROR_NETWORK_ERROR:
			if (p != null)
				MOUtil.errorMessageBS(p, "mosdk_str_i_network_error");
			choFailure("CHO: failed - network.");
			break;

		case MOError.MOERROR_SERVER_RET_ERROR: {
			// Code and message are joined, so code 5 with message x gives 5|x. That text is shown
			// as is and sent to the listener with a prefix.
			String message = ((Integer) aRes.get("code"))
					.intValue() + "|"
					+ (String) aRes.get("message");
			String error = "CHO: failed - " + message;
			if (p != null)
				MOUtil.errorMessage(p, message);

			choFailure(error);
		}
			break;

		default:
			if (p != null)
				MOUtil.errorMessageBS(p, "mosdk_str_i_unknown_error");
			choFailure("CHO: failed - unknown.");
			break;
		}

	}
	
	private void choSuccess(String aOrder) {
		MOLog.info("Caltanix.choSuccess");
		MOPlatform mo = MOPlatform.instance();
		MOTradeListener listener = mo.getTradeListener();
		if (listener == null) {
			MOLog.error("Caltanix.choSuccess: invalid trade listener");
			return;
		}
		// The listener gets only the product. The billing end event also carries the channel,
		// order and activity.
		Map<String, Object> aArgs = new HashMap<String,Object>();
		aArgs.put("arg.product", this.arg_product); // product info
		listener.buyProductSuccess(aArgs);

		MOEvent event = new MOEvent(this, "event.platform.billing.end" );

		event.put("arg.channel", extral_plugin_channel);
		event.put("arg.order", aOrder);
		event.put("arg.product", arg_product);
		event.put("arg.context", arg_activity);

		mo.trigger(event);
	}

	private void choFailure(String aMessage) {
		MOLog.info("Caltanix.choFailure: " + aMessage);
		MOTradeListener listener = MOPlatform.instance().getTradeListener();
		if (listener == null) {
			MOLog.error("Caltanix.choFailure: invalid trade listener");
			return;
		}

		// Every completion failure uses one error code, and the cause is only in the message.
		listener.buyProductFailure(new MOError(
				MOError.MOERROR_COMPLETE_ORDER_FAIL, aMessage));
	}

	/**
	 * Sent as the channel when completing orders and in the billing end event. createPluginOrder
	 * writes the same value inline.
	 */
	private final static String extral_plugin_channel = "gpextra";

}
