/*
 * Persists SDK state as key-value pairs in a private SharedPreferences file named "mosdk". It
 * holds the app name, key, secret and URI, the language, the terms flag, a stored user list
 * string, the last user, an order ID, a guest account ID and a flag for the permission attempt.
 * Every write goes through one editor and ends with apply, which updates the in-memory values at
 * once and writes to disk in the background. String getters fall back to "" and boolean getters to
 * false when a key is absent. convert moves accounts from an older "caltanix_accounts" file into
 * the Plugin user list and then empties that file.
 */
package com.caltanix.mosdk.caltanix;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltanix.mosdk.MOUser;

public class Defaults {
	
	// name of the settings
	private static final String MOSDK_NAME = "mosdk";
	
	// default name stored in shared preferences, see below
	private static final String MOSDK_APP_NAME      = "mosdk.app.name";
	private static final String MOSDK_APP_KEY       = "mosdk.app.key";
	private static final String MOSDK_APP_SECRET    = "mosdk.app.secret";
	private static final String MOSDK_APP_URI       = "mosdk.app.uri";
	private static final String MOSDK_USER_LAST     = "mosdk.user.last";
	private static final String MOSDK_USER_LIST     = "mosdk.user.list";
	private static final String MOSDK_LANGUAGE      = "mosdk.language";
	private static final String MOSDK_TERMS_AGREED  = "mosdk.terms.agreed";

	// 当前的订单 ID
	private static final String MOSDK_ORDER_ID		= "mosdk.order.id";

	// 当前的guest
	private static final String MOSDK_guest_acconut_id		= "mosdk.guest.account.id";

	// 是否已尝试授予权限
	private static final String MOSDK_hasTriedToGrantAlterPermission = "MOSDK.hasTriedToGrantAlterPermission";

	/**
	 * Package-private constructor. setOrderID is the only instance method, so calling it needs an
	 * object created inside this package.
	 */
	Defaults() {
	}

	// 将旧的 caltanix_accounts 账号迁移到 Plugin 用户列表, 然后清空旧数据
	public static void convert(Context context) {
		// Legacy store holding uid, user and token as parallel comma-separated lists in the file
		// "caltanix_accounts".
		SharedPreferences legacy = context.getSharedPreferences("caltanix_accounts", Context.MODE_PRIVATE);
		// A missing key yields the default "", and then the method returns at once without
		// touching the legacy file.
		String uid = legacy.getString("account_uid", "");
		if ((uid == null) || (uid.isEmpty())) {
			return;
		}
		// An absent user or token list becomes "", which split turns into one empty element.
		String user = legacy.getString("account_user", "");
		String token = legacy.getString("account_token", "");
		
		Log.d("MOSDK", "ACC: migrating legacy accounts");
	
		// Entries pair up by index: uid "1,2", user "a,b" and token "x,y" give users (1,a,x) and
		// (2,b,y). The limit -1 keeps trailing empty entries, so "a," yields two elements.
		String[] uids = uid.split(",", -1);
		String[] users = user.split(",", -1);
		String[] tokens = token.split(",", -1);
		
		Plugin sdk = Plugin.instance();
		// The loop runs over uids only, and users and tokens are read with the same index. Each of
		// them needs at least as many entries as uids, or the index throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < uids.length; ++i) {
			uid = uids[i];
			user = users[i];
			token = tokens[i];
			MOUser userInfo = new MOUser(uid, user, token);
			// One addUser call per index, in legacy order.
			sdk.addUser(context, userInfo, false, true, true);
		}
		// Clearing runs only after every user is added. A later convert then finds uid empty and
		// does nothing, while an exception in the loop leaves the legacy data in place.
		SharedPreferences.Editor editor = legacy.edit();
		editor.clear();
		editor.apply();
	}

	public static void setLanguage(Context context, String language) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MOSDK_LANGUAGE, (language != null) ? language : "");
		editor.apply();
	}
	
	public static String getLanguage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		String value = preferences.getString(MOSDK_LANGUAGE, "");
		// Any stored value that is null or empty comes back as "", and any other value comes back
		// unchanged.
		return (value != null && ! value.isEmpty()) ? value : "";
	}

	public static void setTermsAgreed(Context context, boolean agreed) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(MOSDK_TERMS_AGREED, agreed);
		editor.apply();
	}
	
	public static boolean getTermsAgreed(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(MOSDK_TERMS_AGREED, false);
	}
	
	/**
	 * Writes only when name and key are both non-empty, and returns whether it wrote. A null
	 * secret or uri is stored as "". The four keys share one editor, so they are applied together.
	 * dummy is not read.
	 */
	public static boolean setAppInfo(Context context, String name, String key, String secret, String uri, int dummy) {
		if ((name != null) && ! name.isEmpty() && ((key != null) && (! key.isEmpty()))) {
			// name and key are required
			secret = (secret != null) ? secret : "";
			uri    = (uri != null)    ? uri    : "";
			SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(MOSDK_APP_NAME, name);
			editor.putString(MOSDK_APP_KEY, key);
			editor.putString(MOSDK_APP_SECRET, secret);
			editor.putString(MOSDK_APP_URI, uri);
			editor.apply();
			return true;
		}
		return false;
	}

	public static void setUserList(Context context, String json) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MOSDK_USER_LIST, (json != null) ? json : "");
		editor.apply();
	}

	public static String getUserList(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		String s = preferences.getString(MOSDK_USER_LIST, "");
		// Normalises an absent or empty value to "", so callers never receive null.
		if (s == null || s.isEmpty()) s = "";
		return s;
	}
	
	public static void clearUserList(Context context) {
		// Stores "" instead of removing the key. getUserList returns "" in both cases.
		setUserList(context, "");
	}

	public static void setLastUser(Context context, String last) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MOSDK_USER_LAST, (last != null) ? last : "");
		editor.apply();
	}

	public static String getLastUser(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		String s = preferences.getString(MOSDK_USER_LAST, "");
		if (s == null || s.isEmpty()) s = "";
		return s;
	}




	public void setOrderID(Context context, String orderId) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MOSDK_ORDER_ID, (orderId != null) ? orderId : "");
		editor.apply();
	}

	public static String getOrderID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		String orderId = preferences.getString(MOSDK_ORDER_ID, "");
		if (orderId == null || orderId.isEmpty()) orderId = "";
		return orderId;
	}

	public static boolean hasOrderID(Context context) {
		// True only for a non-empty stored ID. After setOrderID(context, null) the stored value is
		// "", so the result is false.
		return (getOrderID(context).isEmpty()) ? false : true ;
	}

	public static void setGuestAccountId(Context context, String accountId) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MOSDK_guest_acconut_id, (accountId != null) ? accountId : "");
		editor.apply();
	}

	public static String getGuestAccountId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		// Returns the stored string directly, or "" when the key was never written.
		return preferences.getString(MOSDK_guest_acconut_id, "");
	}

	public static void setHasTriedToGrantAlterPermission(Context context, boolean tried) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(MOSDK_hasTriedToGrantAlterPermission, tried);
		editor.apply();
	}

	public static Boolean getHasTriedToGrantAlterPermissionStatus(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		// The primitive result is auto-boxed, so this Boolean is never null.
		return preferences.getBoolean(MOSDK_hasTriedToGrantAlterPermission, false);
	}



}
