/*
 * Static helpers shared across the SDK for URL encoding, MD5 request signing and checking,
 * blocking HTTP calls, device and package identifiers, resource lookups by name, toast messages,
 * input validators and small numeric conversions. For signing, getSignSource builds a string from
 * the sorted keys with the secret appended, and digest hashes it and hex-encodes it through
 * toHexString. md5Sign writes that hash back into the caller's map, and md5Verify recomputes it
 * and compares. All resource helpers go through getIdentifier, so a missing name yields 0 and each
 * caller picks its own fallback. The only mutable shared state is the current toast and the
 * view-id counter.
 */
package com.caltanix.mosdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

public class MOUtil implements MOConstants
{
	/**
	 * Lowercase hex digits indexed by nibble value; toHexString uses them, so every digest string
	 * comes out lowercase.
	 */
	public static final char [] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Last toast shown by showMessage, kept so the next message can cancel it and at most one is
	 * on screen; it is shared by all callers and not synchronized.
	 */
	private static Toast gToast = null;

	public static String encodeURL (final String text)
	{
		return MOUtil.encodeURL (text, "UTF-8");
	}

	/**
	 * Returns "" for null or empty text, a missing charset or an unknown charset, so callers never
	 * get null or an exception; for example "a b&c" encodes to "a+b%26c".
	 */
	public static String encodeURL (final String str, final String encode)
	{
		if ((null == str) || str.isEmpty () || (null == encode) || encode.isEmpty ()) {
			return "";
		}

		try {
			return URLEncoder.encode (str, encode);
		}
		catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	public static String decodeURL (final String text)
	{
		return MOUtil.decodeURL (text, "UTF-8");
	}

	/**
	 * Mirrors encodeURL: "" on null or empty input, a missing charset or an unknown charset;
	 * "a+b%26c" decodes back to "a b&c".
	 */
	public static String decodeURL (final String str, final String encode)
	{
		if ((null == str) || str.isEmpty () || (null == encode) || encode.isEmpty ()) {
			return "";
		}

		try {
			return URLDecoder.decode (str, encode);
		}
		catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	/**
	 * Requires sign_type to be exactly "md5" and sign to be 32 hex characters, then rebuilds the
	 * sign source from the same map and secret and compares. digest yields lowercase hex and
	 * equals is case-sensitive, so only a lowercase sign can match.
	 */
	public static boolean md5Verify (Map<String, String> map, String secret)
	{
		String sign_type = map.get ("sign_type");
		if (!"md5".equals (sign_type)) {
			return false;
		}

		String md5 = map.get ("sign");
		if (!MOUtil.validMD5 (md5)) {
			return false;
		}

		String source = MOUtil.getSignSource (map, secret);

		return (md5.equals (MOUtil.digest (source)));
	}

	/**
	 * Mutates the caller's map. sign_type is stored before the source is built, so the hash covers
	 * it just as md5Verify expects, and getSignSource skips any old sign entry. Returns the whole
	 * map, sign included, as a URL-encoded query string, or "" for a null map.
	 */
	public static String md5Sign (Map<String, String> map, String secret)
	{
		if (null == map) {
			return "";
		}

		map.put ("sign_type", "md5");
		map.put ("sign", MOUtil.digest (MOUtil.getSignSource (map, secret)));

		return MOUtil.queryString (map);
	}

	/**
	 * Joins key=value pairs with '&' in the map's own iteration order and URL-encodes both sides
	 * as UTF-8; a null value gives "key=". For an order-preserving map, {a=1, b=x y} gives
	 * "a=1&b=x+y", and an empty map gives "".
	 */
	public static String queryString (Map<String, String> map)
	{
		StringBuilder builder = new StringBuilder ();
		Set<String> set = map.keySet ();
		for (String key : set) {
			String value = map.get (key);
			if (null == value) {
				value = "";
			}

			if (builder.length () > 0) {
				builder.append ('&');
			}

			builder.append (MOUtil.encodeURL (key, "UTF-8"));
			builder.append ("=");
			builder.append (MOUtil.encodeURL (value, "UTF-8"));
		}
		return builder.toString ();
	}

	/**
	 * Builds the unencoded text that gets hashed: keys in String natural order, sign left out,
	 * each pair followed by '&', then secret=<secret>. Example: {b=2, sign=f0, a=1} with secret s
	 * gives "a=1&b=2&secret=s". Null values become empty, and the sort is case-sensitive, so
	 * uppercase keys come before lowercase ones.
	 */
	public static String getSignSource (Map<String, String> map, String secret)
	{
		Set<String> set = map.keySet ();
		String [] names = new String [set.size ()];
		set.toArray (names);
		Arrays.sort (names);

		StringBuilder builder = new StringBuilder ();
		for (String key : names) {
			if (key.equals ("sign")) {
				continue;
			}

			String value = map.get (key);
			if (null == value) {
				value = "";
			}

			builder.append (key);
			builder.append ("=");
			builder.append (value);
			builder.append ('&');
		}

		builder.append ("secret");
		builder.append ('=');
		builder.append (secret);

		return builder.toString ();
	}

	/**
	 * Fires an ACTION_VIEW intent for the parsed URL and returns true once startActivity returns;
	 * it returns false only for a null context or a null or empty url.
	 */
	public static boolean openURL (final Context context, final String url)
	{
		if ((null == context) || (null == url) || url.isEmpty ()) {
			return false;
		}

		Uri uri = Uri.parse (url);
		Intent intent = new Intent ();
		intent.setAction ("android.intent.action.VIEW");
		intent.setData (uri);

		context.startActivity (intent);

		return true;
	}

	/**
	 * Builds the URL text and hands it to the URL overload. path is appended as given, so it needs
	 * its leading '/'; query is added after '?' only when it is non-empty.
	 */
	public static String http_request (String method, boolean secure, String host, int port, String path, String query, String postData)
	{
		// Any port outside 0..4095 is replaced by 80.
		if ((port < 0) || (port > 4095)) {
			port = 80;
		}

		StringBuilder builder = new StringBuilder ();
		builder.append (secure ? "https://" : "http://");
		builder.append (host);
		if (secure) {
			if (443 != port) {
				builder.append (':');
				builder.append (port);
			}
		}
		else {
			if (80 != port) {
				builder.append (':');
				builder.append (port);
			}
		}
		builder.append (path);
		if ((null != query) && !query.isEmpty ()) {
			builder.append ('?');
			builder.append (query);
		}

		try {
			URL url = new URL (builder.toString ());
			return http_request (url, method, postData);
		}
		catch (MalformedURLException e) {
			e.printStackTrace ();
		}

		// Reached only when the assembled text is not a valid URL.
		return "";
	}

	/**
	 * Sends a blocking request and returns the whole response body as a string, or "" for a null
	 * url, an I/O error or a null pointer. It blocks until the body is read, so it belongs off the
	 * main thread. An empty method defaults to GET.
	 */
	public static String http_request (URL url, String method, String postData)
	{
		if (null == url) {
			return "";
		}

		if ((null == method) || method.isEmpty ()) {
			method = "GET";
		}

		try {
			HttpURLConnection urlConnection = null;

			// The HTTPS branch is picked by the text prefix of the URL.
			if (url.toString ().startsWith ("https")) {
				try {
					urlConnection = (HttpsURLConnection) url.openConnection ();
				}
				catch (Exception exception) {
				}
			}
			else {
				urlConnection = (HttpURLConnection) url.openConnection ();
			}

			// Output only for a body: with output on, a GET is sent as a POST.
			urlConnection.setDoOutput ((null != postData) && !postData.isEmpty ());
			urlConnection.setDoInput (true);
			urlConnection.setRequestMethod (method);
			//don't use cache
			urlConnection.setUseCaches (false);
			urlConnection.setInstanceFollowRedirects (true);
			// The form-urlencoded Content-Type is sent on every request, with or without a body.
			urlConnection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");

			urlConnection.connect ();

			//post request data
			if ((null != postData) && !postData.isEmpty ()) {
				DataOutputStream dataOutputStream = new DataOutputStream (urlConnection.getOutputStream ());
				dataOutputStream.writeBytes (postData);
				dataOutputStream.flush ();
				dataOutputStream.close ();
			}

			//read response data
			InputStream inputStream = urlConnection.getInputStream ();
			// No charset is given, so the body is decoded with the platform default charset.
			InputStreamReader inputStreamReader = new InputStreamReader (inputStream);
			StringBuilder builder = new StringBuilder ();
			int size = 128;
			char [] chars = new char [size];
			int count = 0;

			while (true) {
				count = inputStreamReader.read (chars);
				// read returns -1 at end of stream; any count below 1 ends the loop.
				if (1 > count) {
					break;
				}

				builder.append (chars, 0, count);
			}
			String resultData = builder.toString ();

			//disconnect
			inputStreamReader.close ();
			urlConnection.disconnect ();

			return resultData;
		}
		catch (IOException exception) {
			exception.printStackTrace ();
		}
		catch (NullPointerException exception) {
			exception.printStackTrace ();
		}

		return "";
	}

	/**
	 * Sets up the request the same way as http_request but returns the live response stream
	 * without reading it or disconnecting, so the caller must read and close it. Returns null for
	 * a null url or on failure.
	 */
	public static InputStream http_request_is (URL url, String method, String postData)
	{
		if (null == url) {
			return null;
		}

		if ((null == method) || method.isEmpty ()) {
			method = "GET";
		}
		InputStream resultOS = null;
		try {
			HttpURLConnection urlConnection = null;

			urlConnection = (HttpURLConnection) url.openConnection ();

			urlConnection.setDoOutput ((null != postData) && !postData.isEmpty ());
			urlConnection.setDoInput (true);
			urlConnection.setRequestMethod (method);
			//don't use cache
			urlConnection.setUseCaches (false);
			urlConnection.setInstanceFollowRedirects (true);
			urlConnection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");

			urlConnection.connect ();

			//post request data
			if ((null != postData) && !postData.isEmpty ()) {
				DataOutputStream dataOutputStream = new DataOutputStream (urlConnection.getOutputStream ());
				dataOutputStream.writeBytes (postData);
				dataOutputStream.flush ();
				dataOutputStream.close ();
			}

			//read response data
			resultOS = urlConnection.getInputStream ();

			return resultOS;
		}
		catch (IOException exception) {
			exception.printStackTrace ();
		}
		catch (NullPointerException exception) {
			exception.printStackTrace ();
		}

		return resultOS;
	}

	/**
	 * MD5 of the text's UTF-8 bytes as 32 lowercase hex characters; returns "" if the MD5
	 * algorithm is unavailable.
	 */
	public static String digest (String text)
	{
		try {
			MessageDigest messageDigest = MessageDigest.getInstance ("MD5");

			try {
				messageDigest.update (text.getBytes ("UTF8"));
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace ();
			}

			return MOUtil.toHexString (messageDigest.digest ());
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace ();
		}

		return "";
	}

	/**
	 * Returns the telephony device id, or "" for a null context, a missing READ_PHONE_STATE
	 * permission or a null id; the permission is checked before the manager is queried.
	 */
	public static String getDeviceIdentifier(Context context) {
		if (null == context) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = "";
		if (ActivityCompat.checkSelfPermission (context,
												android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}

		if (null == (device_id = tm.getDeviceId())) {
			return "";
		}
		MOLog.info ("device id:" + device_id);

		return device_id;
	}

	/**
	 * Runs the same checks as getDeviceIdentifier and returns the SIM serial number or "".
	 */
	public static String getSimSerialNumber(Context context)
	{
		if (null == context) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sim_id = "";
		if (ActivityCompat.checkSelfPermission (context,
												android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}

		if (null == (sim_id = tm.getSimSerialNumber ())) {
			return "";
		}
		MOLog.info ("device id:" + sim_id);

		return sim_id;
	}

	/**
	 * From Android M on, reads the hardware address of the interface named wlan0 and formats it as
	 * uppercase hex separated by colons; before M it asks WifiManager. Returns "" when nothing is
	 * found or on a socket error.
	 */
	public static String getMacAddress(Context context) {
		String mac_addr = "";

		if (null == context) {
			return "";
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				List<NetworkInterface> all = Collections.list (NetworkInterface.getNetworkInterfaces ());
				for (NetworkInterface nif : all) {
					if (!nif.getName ().equalsIgnoreCase ("wlan0")) {
						continue;
					}

					byte [] macBytes = nif.getHardwareAddress ();
					if (null == macBytes) {
						return "";
					}

					StringBuilder res1 = new StringBuilder ();
					for (byte b : macBytes) {
						// %02X on a byte prints its unsigned value, so -1 becomes "FF"; the
						// trailing colon is trimmed below, giving text like "0A:1B:2C:3D:4E:5F".
						res1.append (String.format ("%02X:", b));
					}

					if (res1.length () > 0) {
						res1.deleteCharAt (res1.length () - 1);
					}
					return res1.toString ();
				}
			}
			catch (SocketException ex) {
				MOLog.error ("mosdk: getMacAddress error = " + ex.toString ());
			}

			return mac_addr;
		}

		WifiManager wifi = (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo ();

		mac_addr = info.getMacAddress ();
		if (null == mac_addr) {
			return "";
		}

		return mac_addr;
	}

	/**
	 * Returns a new random UUID on every call, so the value is not stable across calls.
	 */
	public static String getUUID(Context context) {
		return UUID.randomUUID().toString();
	}

	/**
	 * Tries the sources in order and prefixes the first non-empty one with imei:, sim:, mac: or
	 * uuid:. Example: without phone-state permission but with wlan0 present, the result is
	 * "mac:0A:1B:...". Only the uuid: form changes from call to call.
	 */
	public static String getDeviceID (Context context)
	{
		String str = MOUtil.getDeviceIdentifier (context);
		if ((null != str) && !str.isEmpty ()) {
			str = "imei:" + str;
		}
		else {
			str = MOUtil.getSimSerialNumber (context);
			if ((null != str) && !str.isEmpty ()) {
				str = "sim:" + str;
			}
			else {
				str = MOUtil.getMacAddress (context);
				if ((null != str) && !str.isEmpty ()) {
					str = "mac:" + str;
				}
				else {
					str = MOUtil.getUUID (context);
					if ((null != str) && !str.isEmpty ()) {
						str = "uuid:" + str;
					}
					else {
						str = "";
					}
				}
			}
		}
		return str;
	}

	/**
	 * Package info for the app's own package with no extra flags, or null if the package manager
	 * cannot find it.
	 */
	public static PackageInfo getPackageInfo (Context context)
	{
		PackageInfo packageInfo = null;
		try {
			String appPkgName = context.getPackageName ();
			PackageManager packageManager = context.getPackageManager ();
			packageInfo = packageManager.getPackageInfo (appPkgName, 0);
		}
		catch (PackageManager.NameNotFoundException exception) {
		}
		return packageInfo;
	}

	/**
	 * Returns one Base64 string without line breaks per signing certificate, each the SHA-1 hash
	 * of the certificate bytes. Returns an empty array for a null context or a failed lookup.
	 */
	public static String[] keyHashs(Context context){
		if (null != context){
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo (context.getPackageName(), PackageManager.GET_SIGNATURES);

				ArrayList<String> string_list = new ArrayList<String> ();
				for (Signature signature : packageInfo.signatures){
					MessageDigest digest = MessageDigest.getInstance ("SHA");
					digest.update (signature.toByteArray());
					string_list.add (Base64.encodeToString (digest.digest(), Base64.NO_WRAP));
				}

				return string_list.toArray (new String[string_list.size()]);
			} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			}
		}

		return new String[0];
	}

	/**
	 * True only when an active network exists, reports itself connected and has the state
	 * CONNECTED.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		if (null == context) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connectivityManager) {
			return false;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (null == info) {
			return false;
		}
		if (!info.isConnected ()) {
			return false;
		}

		return (info.getState() == NetworkInfo.State.CONNECTED);
	}

	/**
	 * Resolves a resource id by type and name in the app's own package; 0 for missing arguments or
	 * an unknown name, which callers treat as not found.
	 */
	public static int getIdentifier(Context context, final String defType,
			final String defName) {
		if ((null == context) || (null == defType)
				|| defType.isEmpty() || (null == defName)
				|| defName.isEmpty()) {
			return 0;
		}
		return context.getResources().getIdentifier(defName, defType,
				context.getPackageName());
	}

	/**
	 * Looks up a resource of type "id".
	 */
	public static int getIdentifier(Context context, final String defName) {
		return MOUtil.getIdentifier(context, "id", defName);
	}

	/**
	 * "" when arguments are missing or no string resource has that name.
	 */
	public static String getLocalizedString(Context context, final String defName)
	{
		if ((null == context) || (null == defName) || defName.isEmpty ()) {
			return "";
		}

		Resources resources = context.getResources ();
		int resId = resources.getIdentifier (defName, "string", context.getPackageName ());
		if (0 == resId) {
			return "";
		}
		return resources.getString (resId);
	}

	/**
	 * Uses the resource text as a format string; a missing resource yields "" after formatting.
	 */
	public static String getLocalizedString(Context context, final String defName, Object ... args)
	{
		String formatnString = MOUtil.getLocalizedString (context, defName);
		return String.format (formatnString, args);
	}

	/**
	 * Falls back to Color.WHITE when the color name does not resolve.
	 */
	public static int getColor (Context context, final String name)
	{
		int id = MOUtil.getIdentifier (context, "color", name);
		if (0 == id) {
			return Color.WHITE;
		}
		else {
			return context.getResources ().getColor (id);
		}
	}

	public static int getDrawableIdentifier (Context context, final String name)
	{
		return MOUtil.getIdentifier (context, "drawable", name);
	}

	/**
	 * null for a null context or an unknown drawable name.
	 */
	public static Drawable getDrawable (Context context, final String name)
	{
		if (null == context) {
			return null;
		}
		int id = MOUtil.getIdentifier (context, "drawable", name);
		if (0 == id) {
			return null;
		}
		return context.getResources ().getDrawable (id);
	}

	public static int getLayoutIdentifier(Context context, final String defName)
	{
		return MOUtil.getIdentifier (context, "layout", defName);
	}

	public static int getStyleIdentifier(Context context, final String defName)
	{
		return MOUtil.getIdentifier(context, "style", defName);
	}

	/**
	 * A guest gets the guest string with the id. A user with no name but a Facebook id, then one
	 * with a Google id, gets that provider name in place of the name, and everyone else gets their
	 * own name. Example: a nameless Facebook user 42 formats the shared string with ("Facebook",
	 * "42"). name must be non-null, since isEmpty is called on it.
	 */
	public static String getDisplayName (Context context, MOUser user)
	{
		if ((null == context) || (null == user)) {
			return "";
		}

		String id = user.getID ();
		String name = user.getName ();
		boolean noName = name.isEmpty ();

		if (user.isGuestAccount ()) {
			return MOUtil.getLocalizedString (context, "mosdk_str_account_form_name_guest", id);
		}

		String fid = user.getFacebookID ();
		if (noName && !fid.isEmpty ()) {
			return MOUtil.getLocalizedString (context, "mosdk_str_account_form_name_ta", "Facebook", id);
		}

		String gid = user.getGoogleID ();
		if (noName && !gid.isEmpty ()) {
			return MOUtil.getLocalizedString (context, "mosdk_str_account_form_name_ta", "Google", id);
		}

		return MOUtil.getLocalizedString (context, "mosdk_str_account_form_name_ta", name, id);
	}

	/**
	 * Shows message as a short toast after cancelling the previous one; nothing happens for a null
	 * context.
	 */
	public static void showMessage (Context context, final String title, final String message)
	{
		if (null == context) {
			return;
		}

		if (null != gToast) {
			gToast.cancel ();
		}
		gToast = Toast.makeText (context, message, Toast.LENGTH_SHORT);
		gToast.show ();
	}

	/**
	 * The BS variants treat their text arguments as string resource names and show the resolved
	 * text; the other variants show message as given.
	 */
	public static void showMessageBS(Context context, final String title, final String message)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, title), MOUtil.getLocalizedString (context, message));
	}

	public static void infoMessage(Context context, final String message)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_info"), message);
	}

	public static void infoMessageBS(Context context, final String message)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_info"), MOUtil.getLocalizedString (context, message));
	}

	public static void infoMessageBS(Context context, final String message, Object ... args)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_info"), MOUtil.getLocalizedString (context, message, args));
	}

	public static void warningMessage(Context context, final String message)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_warning"), message);
	}

	public static void warningMessageBS(Context context, final String message)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_warning"), MOUtil.getLocalizedString (context, message));
	}

	public static void warningMessageBS(Context context, final String message, Object ... args)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_warning"), MOUtil.getLocalizedString (context, message, args));
	}

	public static void errorMessage(Context context, final String message)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_error"), message);
	}

	public static void errorMessageBS(Context context, final String message)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_error"), MOUtil.getLocalizedString (context, message));
	}

	public static void errorMessageBS(Context context, final String message, Object ... args)
	{
		MOUtil.showMessage (context, MOUtil.getLocalizedString (context, "mosdk_str_alert_error"), MOUtil.getLocalizedString (context, message, args));
	}

	public static void measure (View view)
	{
		if (null == view) {
			return;
		}

		// Two UNSPECIFIED specs let the view size itself freely, so its measured width and height
		// become its natural content size.
		view.measure (View.MeasureSpec.makeMeasureSpec (0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec (0, View.MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Loads the class by name and calls its no-argument constructor, but only if superClass is
	 * null or a supertype of it. Returns null for an empty name, a type mismatch or any reflection
	 * failure, which is logged.
	 */
	public static Object newInstance (final String className, Class<?> superClass)
	{
		if ((null == className) || className.isEmpty ()) {
			return null;
		}
		Object instance = null;
		try {
			Class<?> cls = Class.forName (className);
			if ((null == superClass) || superClass.isAssignableFrom (cls)) {
				instance = cls.newInstance ();
			}
		}
		catch (Exception exception) {
			MOLog.info ("MOUtil.newInstance: " + exception.toString ());
		}

		return instance;
	}

	/**
	 * The first character must be a letter or underscore, followed by at least one word character,
	 * so the minimum length is 2: "a" fails and "_x1" passes.
	 */
	public static boolean validName(final String val) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}
		String regex = "^([a-zA-Z_])([\\w_]+)$";
		return val.matches(regex);
	}

	/**
	 * Same pattern plus inclusive length bounds: with 3..8, "ab" fails on length before the regex
	 * runs.
	 */
	public static boolean validName(final String val, int minimum, int maximum) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}
		int length = val.length ();
		if ((minimum > length) || (maximum < length)) {
			return false;
		}

		String regex = "^([a-zA-Z_])([\\w_]+)$";
		return val.matches(regex);
	}

	public static boolean validUser(final String val) {
		return null != val && !val.isEmpty();
	}

	public static boolean validCheckNumber(String val) {
		return null != val && !val.isEmpty();
	}

	public static boolean validUserId(String val) {
		return null != val && !val.isEmpty();
	}

	public static boolean validEmail(final String val) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}
		String regex = "^([0-9a-zA-Z_\\-\\.]+)@(([0-9a-zA-Z\\-]+\\.)+[a-zA-Z]{2,4})$";
		return val.matches(regex);
	}

	/**
	 * Exactly 32 hex digits in either case.
	 */
	public static boolean validMD5(final String val) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}
		if (32 != val.length ()) {
			return false;
		}
		String regex = "^([0-9a-fA-F]+)$";
		return val.matches(regex);
	}

	/**
	 * Same 32-hex-digit check as validMD5.
	 */
	public static boolean validPassword(final String val) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}
		if (32 != val.length ()) {
			return false;
		}
		String regex = "^([0-9a-fA-F]+)$";
		return val.matches(regex);
	}

	/**
	 * Only the length counts: six or more characters of any kind.
	 */
	public static boolean validPasswordLevel(final String val) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}
		int len = val.length();
		return ((len >= 6));
	}

	public static boolean validKey(final String val) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}
		if (32 != val.length ()) {
			return false;
		}
		String regex = "^([0-9a-fA-F]+)$";
		return val.matches(regex);
	}

	/**
	 * Exactly 32 ASCII letters or digits.
	 */
	public static boolean validPhrase(final String val) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}

		int len = val.length();
		if (32 != len) {
			return false;
		}

		String regex = "^([0-9a-zA-Z]+)$";
		return val.matches(regex);
	}

	/**
	 * Hex of an exact length chosen by the caller; length 0 never passes, because empty input is
	 * rejected first.
	 */
	public static boolean validKey(final String val, int length) {
		if ((null == val) || val.isEmpty ()) {
			return false;
		}
		if (length != val.length ()) {
			return false;
		}
		String regex = "^([0-9a-fA-F]+)$";
		return val.matches(regex);
	}

	/**
	 * Two characters per byte, high nibble first. Masking before the shift avoids sign extension,
	 * so -85 (0xAB) gives "ab".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(2 * bytes.length);

		for (final byte b : bytes) {
			sb.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * ASCII digits only; null or empty gives false, and signs or spaces fail.
	 */
	public static boolean isDigits(String val)
	{
		if (null == val || val.isEmpty()) {
			return false;
		}

		int len = val.length ();
		for (int i = 0; i < len; i++)
		{
			char ch = val.charAt(i);
			if ((ch < '0') || (ch > '9')) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns def for null, empty or unparseable text, including values beyond int range such as
	 * "2147483648".
	 */
	public static int intValue (String val, int def)
	{
		if (null == val || val.isEmpty())
		{
			return def;
		}

		try
		{
			return Integer.parseInt(val);
		}
		catch (NumberFormatException ex)
		{
			return def;
		}
	}

	/**
	 * Takes milliseconds since the epoch and formats them in GMT, so 0 gives "1970-01-01
	 * 00:00:00". A new formatter per call means no SimpleDateFormat is shared between threads.
	 */
	public static String formatTime(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(timestamp));
	}

	/**
	 * Next id to hand out, starting at 1.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * Compare-and-set loop that retries when another thread advanced the counter first, so
	 * concurrent callers get distinct ids until the counter wraps.
	 */
	static public int generateViewId() {
		for (; ; ) {
			final int result = sNextGeneratedId.get();
			// IDs stay within 0x00FFFFFF.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Rounds by adding 0.5 before truncating: at density 2.0, 10.3dp gives 21.1, which becomes 21.
	 */
	public static int dip2px(Context context, float dpValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * At density 2.0, 15px gives 7.5 plus 0.5, which becomes 8.
	 */
	public static int px2dip(Context context, float pxValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
