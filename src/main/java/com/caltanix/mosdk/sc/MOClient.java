/*
 * Obtains a client record from an AAS endpoint, keeps it as JSON in the app's private
 * SharedPreferences, and brings it up to date on later runs. sync resolves the endpoint link, then
 * either authorizes from scratch when no cached JSON exists or rebuilds the client from the cache
 * and asks the server for changes. Both paths parse through fromJSON, which sorts web instances
 * into three lists by app id and merges auths and variables, and toJSON writes the same shape back
 * to the cache. Every request goes through get, which signs the parameter map and issues an HTTP
 * GET. adInfo is a separate static path that fetches one ad record, and MOException failures in
 * the public static entry points are logged rather than thrown.
 */
package com.caltanix.mosdk.sc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOException;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited fields id, app, platform, name, remark, created, modified and accessed are read
 * and written directly by fromJSON and toJSON.
 */
public class MOClient extends MOInst implements MOConstants {

	/**
	 * One preferences file holds both the link key and the JSON cache key, and clear blanks both
	 * of them.
	 */
	private static final String MOSDK_NAME = "mosdk";

	/**
	 * Last fallback for the AAS base, used when neither a stored link nor the localized
	 * mosdk_aas_link resource gives a value.
	 */
	private static final String MOSDK_AAS_HK = "https://hk-aas.vendor.example/api/";
	private static final String MOSDK_AAS_LINK = "mosdk.aas.link";
	private static final String MOSDK_AAS_JSON = "mosdk.aas.json";

	private static final String MOSDK_AD = "https://ad.vendor.example/api/";

	/**
	 * App ids that route ws_insts entries into aasInsts or uasInsts; any other app id goes to
	 * wsInsts.
	 */
	private static final long AAS_APP_ID = 100000;
	private static final long UAS_APP_ID = 100001;

	/**
	 * Values of the response "result" field; R_DATA_FRESH is returned by sync when nothing is
	 * newer than the sent modified time, and aasSync treats it as a no-op.
	 */
	private static final int R_OK = 0;
	private static final int R_DATA_FRESH = -12;

	/**
	 * The four lists become new ArrayLists holding the same element references, while appVars and
	 * instVars start empty and aasInst and aasAuth are not carried over.
	 */
	protected MOClient(MOClient client) {
		super(client);

		this.link = client.link;

		this.device = client.device;
		this.packageName = client.packageName;
		this.ic = client.ic;
		this.packageId = client.packageId;
		this.channel = client.channel;

		this.aasInsts = new ArrayList<MOWebInst>(client.aasInsts);
		this.uasInsts = new ArrayList<MOWebInst>(client.uasInsts);
		this.wsInsts = new ArrayList<MOWebInst>(client.wsInsts);
		this.wsAuths = new ArrayList<MOAppAuth>(client.wsAuths);

		this.appVars = new Hashtable<String, String>();
		this.instVars = new Hashtable<String, String>();
	}

	/**
	 * Lists and maps start empty; fromJSON appends to them right after this constructor runs.
	 */
	protected MOClient(long id, long app, short platform, 
		String name, String remark, 
		long created, long modified, long accessed,
		long device, String packageName, int ic, long packageId, int channel) {
		super(id, app, platform, name, remark, created, modified, accessed);

		this.device = device;
		this.packageName = packageName;
		this.ic = ic;
		this.packageId = packageId;
		this.channel = channel;

		this.aasInsts = new ArrayList<MOWebInst>();
		this.uasInsts = new ArrayList<MOWebInst>();
		this.wsInsts = new ArrayList<MOWebInst>();
		this.wsAuths = new ArrayList<MOAppAuth>();

		this.appVars = new Hashtable<String, String>();
		this.instVars = new Hashtable<String, String>();
	}

	/**
	 * A malformed MOSDK_AD becomes an MOException, and any MOException is logged, leaving the
	 * return value null.
	 */
	public static MOAdInfo adInfo(Context context, String slot, int modifiers, int width, int height) {
		MOAdInfo ai = null;
		try {
			URL url = null;
			try {
				url = new URL(MOSDK_AD);
			} catch (MalformedURLException e) {
				throw new MOException(e);
			}
			
			ai = ad(context, url, slot, modifiers, width, height);
		} catch (MOException e) {
			MOLog.error(e.toString());
		}
		return ai;
	}

	/////////////////////////////////aas////////////////////////////////
	public static MOClient sync(Context context) {
		// client stays null if link resolution, authorize or fromJSON fails; if the instance or
		// auth lookup fails, the parsed client is still returned, but with link, aasInst and
		// aasAuth unset.
		MOClient client = null;
		try {
			// defaultAASLink also writes the resolved link back, so the next run reuses it.
			String aasLink = defaultAASLink(context);

			URL url = null;
			try {
				url = new URL(aasLink);
			} catch (MalformedURLException e) {
				throw new MOException(e);
			}
			
			String json = getAASJSON(context);
			// An empty cache means a network authorize, which also writes the cache; otherwise the
			// client is rebuilt offline from the stored JSON.
			boolean fresh = (null == json || json.isEmpty());
			if (fresh) client = authorize(context, url);
			else client = fromJSON(json);

			// The match is exact string equality against each AAS instance's link, so "…/api" and
			// "…/api/" do not match.
			MOWebInst aasInst = client.getAASInstByLink(aasLink);
			if (null == aasInst) throw new MOException("Invalid aas link: " + aasLink);

			// The auth for the AAS is found through the instance id.
			MOAppAuth aasAuth = client.getServiceAuth(aasInst.getId());
			if (null == aasAuth) throw new MOException("Invalid aas auth: " + aasLink);

			client.link = url;
			client.aasInst = aasInst;
			client.aasAuth = aasAuth;

			// Only a cache-built client syncs, because an authorized one has just come from the
			// server; aasSync needs link and aasAuth, which are set just above.
			if (!fresh) client.aasSync(context);
		} catch (MOException e) {
			MOLog.error(e.toString());
		}
		return client;
	}

	/**
	 * With both keys blank, sync falls back to the localized or default link and authorizes again.
	 */
	public static MOClient clear(Context context)  {
		setAASLink(context, "");
		setAASJSON(context, "");
		return sync(context);
	}

	/**
	 * Precedence is the stored link, then the localized mosdk_aas_link string, then MOSDK_AAS_HK,
	 * and the winner is persisted.
	 */
	public static String defaultAASLink(Context context) throws MOException {
		String aasLink = getAASLink(context);
		if (aasLink == null || aasLink.isEmpty()) {
			aasLink = MOUtil.getLocalizedString(context, "mosdk_aas_link");
			if (null == aasLink || aasLink.isEmpty()) aasLink = MOSDK_AAS_HK;
		}
		setAASLink(context, aasLink);
		return aasLink;
	}

	public static int getAASChannel(Context context) {
		int channel = 0;
		String channelText = MOUtil.getLocalizedString(context, "mosdk_aas_channel");
		// A missing or empty resource gives channel 0; otherwise the text is parsed by
		// MOUtil.intValue with 0 as the fallback.
		if (null != channelText && !channelText.isEmpty()) channel = MOUtil.intValue(channelText, 0);
		return channel; 
	}

	/**
	 * Sends device, package and channel details, signed with a digest of the app's signing key
	 * hash, and builds a new client from the returned record.
	 */
	private static MOClient authorize(Context context, URL url) throws MOException {
		String device = MOUtil.getDeviceID(context);
		if (null == device || device.isEmpty()) throw new MOException("Invalid device id");

		String brand = Build.BRAND;
		String deviceModel = Build.MODEL;
		String osver = Build.VERSION.RELEASE;
		Locale locale = Locale.getDefault();

		// Null Build fields become empty strings, giving for example "b,m,13,en-US".
		String model = (brand == null ? "" : brand) + ',' + (deviceModel == null ? "" : deviceModel) + ',' + (osver == null ? "" : osver) 
			+ ',' + locale.getLanguage() + '-' + locale.getCountry();

		PackageInfo pi = MOUtil.getPackageInfo(context);
		if (null == pi) throw new MOException("Invalid package info");

		String[] ss = MOUtil.keyHashs(context);
		// Exactly one key hash is accepted; zero or several signatures abort the request.
		if (null == ss || 1 != ss.length) throw new MOException("Invalid app signature");
		String sign = MOUtil.digest(ss[0]);

		int channel = getAASChannel(context);

		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("c", "authorize");
		p.put("dt", "json");
		p.put("platform", "android");
		p.put("package", pi.packageName);
		p.put("ver_code", Integer.toString(pi.versionCode));
		p.put("ver_name", pi.versionName);
		p.put("device", device);
		p.put("model", model);
		p.put("channel", Integer.toString(channel));

		// The request is sent with an empty data argument.
		String ret = get(url, p, sign, "");
		if (null == ret || ret.isEmpty()) throw new MOException("Can't connect to AAS.");

		MOClient client = null;
		try {
			JSONObject jo = new JSONObject(ret);
			int result = jo.getInt("result");
			String desc = jo.getString("desc");

			// A non-zero result is reported as "result:desc".
			if (R_OK != result) throw new MOException(result + ":" + desc);
			client = fromJSON(null, jo.getJSONObject("record"));
		} catch (JSONException e) {
			throw new MOException(e);
		}

		// The cache is written only after a successful parse, so a failed authorize leaves it
		// empty and the next sync tries again.
		if (null != client) setAASJSON(context, client.toJSON());
		return client;
	}

	/**
	 * Sends the same identity fields as authorize, under command "info", plus slot, requested size
	 * and screen metrics.
	 */
	private static MOAdInfo ad(Context context, URL url, String slot, int modifiers, int width, int height) throws MOException {
		String device = MOUtil.getDeviceID(context);
		if (null == device || device.isEmpty()) throw new MOException("Invalid device id");

		String brand = Build.BRAND;
		String deviceModel = Build.MODEL;
		String osver = Build.VERSION.RELEASE;
		Locale locale = Locale.getDefault();

		String model = (brand == null ? "" : brand) + ',' + (deviceModel == null ? "" : deviceModel) + ',' + (osver == null ? "" : osver) 
			+ ',' + locale.getLanguage() + '-' + locale.getCountry();

		// A null slot is sent as an empty "s" value.
		String slot_name = (slot == null ? "" : slot);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		PackageInfo pi = MOUtil.getPackageInfo(context);
		if (null == pi) throw new MOException("Invalid package info");

		String[] ss = MOUtil.keyHashs(context);
		if (null == ss || 1 != ss.length) throw new MOException("Invalid app signature");
		String sign = MOUtil.digest(ss[0]);

		int channel = getAASChannel(context);

		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("c", "info");
		p.put("dt", "json");
		p.put("platform", "android");
		p.put("package", pi.packageName);
		p.put("ver_code", Integer.toString(pi.versionCode));
		p.put("ver_name", pi.versionName);
		p.put("device", device);
		p.put("model", model);
		p.put("channel", Integer.toString(channel));

		p.put("s", slot_name);
		// These are the requested values; the modifiers, width and height parameters are then
		// overwritten by the record's own values.
		p.put("m", Integer.toString(modifiers));
		p.put("w", Integer.toString(width));
		p.put("h", Integer.toString(height));
		p.put("sw", Integer.toString(dm.widthPixels));
		p.put("sh", Integer.toString(dm.heightPixels));
		p.put("dpi", Integer.toString(dm.densityDpi));

		String ret = get(url, p, sign, "");
		if (null == ret || ret.isEmpty()) throw new MOException("Can't connect to ADS.");

		MOAdInfo ai = null;
		try {
			JSONObject jo = new JSONObject(ret);
			int result = jo.getInt("result");
			String desc = jo.getString("desc");

			if (R_OK != result) throw new MOException(result + ":" + desc);

			jo = jo.getJSONObject("record");
			modifiers = jo.getInt("modifiers");
			int duration = jo.getInt("duration");
			String image = jo.getString("image");
			String link = jo.getString("link");
			String title = jo.getString("title");
			// desc1 is the ad's text, separate from the top-level desc that carries the status
			// message.
			String desc1 = jo.getString("desc");
			width = jo.getInt("width");
			height = jo.getInt("height");
			int bgcolor = jo.getInt("bgcolor");
			String digest = jo.getString("digest");

			ai = new MOAdInfo(modifiers, duration, image, link, title, desc1, width, height, bgcolor, digest);
		} catch (JSONException e) {
			throw new MOException(e);
		}

		return ai;
	}

	/**
	 * Signed with the AAS auth secret rather than the app signature, and sends the cached modified
	 * time so the server can answer R_DATA_FRESH.
	 */
	private void aasSync(Context context) throws MOException {
		// link is null on a client that did not pass through sync, and such a client never calls
		// out.
		if (null == link) return;

		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("c", "sync");
		p.put("client", Long.toString(getId()));
		p.put("dt", "json");
		p.put("modified", Long.toString(getModified()));

		String ret = get(link, p, aasAuth.getSecret(), "");
		if (null == ret || ret.isEmpty()) throw new MOException("Can't connect to AAS.");

		int result = 0;
		JSONObject jo = null;
		try {
			jo = new JSONObject(ret);
			result = jo.getInt("result");
			String desc = jo.getString("desc");

			// The cache is left as it is, so the client keeps its offline state.
			if (R_DATA_FRESH == result) {
				MOLog.info("aas.sync: data fresh [" + MOUtil.formatTime(getModified()) + "]");
				return;
			}

			if (R_OK != result) throw new MOException(result + ":" + desc);

			// Merges into this client, then rewrites the cache with the merged state.
			fromJSON(this, jo.getJSONObject("record"));

			setAASJSON(context, toJSON());
		} catch (JSONException e) {
			throw new MOException(e);
		}
	}

	public long getDevice() {
		return device;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getIC() {
		return ic;
	}

	public long getPackageId() {
		return packageId;
	}

	public int getChannel() {
		return channel;
	}

	/**
	 * Both are set only by sync after a successful lookup; until then they are null.
	 */
	private MOWebInst aasInst;
	private MOAppAuth aasAuth;

	private URL link;
	private long device;

	private String packageName;
	private int ic;

	private long packageId;
	private int channel;

	/**
	 * fromJSON fills these three lists by app id, and toJSON joins them back into one ws_insts
	 * array.
	 */
	private ArrayList<MOWebInst> aasInsts;
	private ArrayList<MOWebInst> uasInsts;
	private ArrayList<MOWebInst> wsInsts;
	/**
	 * During a merge, entries are matched by instance id.
	 */
	private ArrayList<MOAppAuth> wsAuths;

	/**
	 * appVars are only read here, while instVars can also be set locally through setInstValue.
	 */
	private Hashtable<String, String> appVars;
	private Hashtable<String, String> instVars;

	public MOWebInst getAASInst() {
		return aasInst;
	}

	public MOAppAuth getAASAuth() {
		return aasAuth;
	}

	public int getServiceAuthsCount() {
		return wsAuths.size();
	}
	
	public MOAppAuth getServiceAuthAt(int index) throws IndexOutOfBoundsException {
		ArrayList<MOAppAuth> wsAuths = this.wsAuths;
		// Checks the index explicitly, so a negative index also gives IndexOutOfBoundsException.
		if (index < 0 || index >= wsAuths.size()) throw new IndexOutOfBoundsException();
		return wsAuths.get(index);
	}

	/**
	 * Returns the first auth whose inst equals the argument; zero or a negative inst returns null
	 * without a scan.
	 */
	public MOAppAuth getServiceAuth(long inst) throws IndexOutOfBoundsException {
		MOAppAuth auth = null;
		if (0 < inst) {
			ArrayList<MOAppAuth> wsAuths = this.wsAuths;
			int size = wsAuths.size();
			for (int i = 0; i < size; i++) {
				MOAppAuth auth1 = wsAuths.get(i);
				if (auth1.getInst() == inst) {
					auth = auth1;
					break;
				}
			}
		}
		return auth;
	}

	public int getAASInstsCount() {
		return aasInsts.size();
	}

	public MOWebInst getAASInstAt(int index) throws IndexOutOfBoundsException {
		ArrayList<MOWebInst> aasInsts = this.aasInsts;
		if (index < 0 || index >= aasInsts.size()) throw new IndexOutOfBoundsException();
		return aasInsts.get(index);
	}

	/**
	 * Returns the first exact name match; a null or empty name returns null.
	 */
	public MOWebInst getAASInst(String name) {
		MOWebInst inst = null;
		if (null != name && !name.isEmpty()) {
			ArrayList<MOWebInst> aasInsts = this.aasInsts;
			int size = aasInsts.size();
			for (int i = 0; i < size; i++) {
				MOWebInst inst1 = aasInsts.get(i);
				if (name.equals(inst1.getName())) {
					inst = inst1;
					break;
				}
			}
		}
		return inst;
	}

	public MOWebInst getAASInstByLink(String link) {
		MOWebInst inst = null;
		if (null != link && !link.isEmpty()) {
			ArrayList<MOWebInst> aasInsts = this.aasInsts;
			int size = aasInsts.size();
			for (int i = 0; i < size; i++) {
				MOWebInst inst1 = aasInsts.get(i);
				if (link.equals(inst1.getLink())) {
					inst = inst1;
					break;
				}
			}
		}
		return inst;
	}

	public int getWebServiceInstsCount() {
		return wsInsts.size();
	}
	
	public MOWebInst getWebServiceInstAt(int index) throws IndexOutOfBoundsException {
		ArrayList<MOWebInst> wsInsts = this.wsInsts;
		if (index < 0 || index >= wsInsts.size()) throw new IndexOutOfBoundsException();
		return wsInsts.get(index);
	}

	//////////////////////////////stored value//////////////////////////
	public String getValue(String name) { //app var
		// Returns null for a null or empty name as well as for a missing key.
		if (null == name || name.isEmpty()) return null;
		return appVars.get(name);
	}

	/**
	 * A name rejected by MOUtil.validName with bounds 1 and 64 is dropped silently, a
	 * 1500-character value keeps its first 1024, and null is stored as ""; the cache is rewritten
	 * only by authorize and aasSync.
	 */
	public void setInstValue(String name, String value) {
		if (!MOUtil.validName(name, 1, 64)) return;
		if (null != value && value.length() > 1024) value = value.substring(0, 1024);
		instVars.put(name, (null == value ? "" : value));
	}

	public String getInstValue(String name) { //inst var
		if (null == name || name.isEmpty()) return null;
		return instVars.get(name);
	}

	//////////////////////////////json//////////////////////////
	private static MOClient fromJSON(String json) throws MOException {
		try {
			// Parse errors from malformed cached text become MOException.
			return fromJSON(null, new JSONObject(json));
		} catch (JSONException e) {
			throw new MOException(e);
		}
	}

	/**
	 * With a null dst, a new client is built and every entry appended; otherwise dst is
	 * overwritten in place and its lists are merged.
	 */
	private static MOClient fromJSON(MOClient dst, JSONObject jo) throws MOException {
		if (null == jo) throw new MOException("Invalid aas data");

		boolean fresh = false;
		MOClient client = dst;

		try {
			long id = 		jo.getLong("id");
			long app = 		jo.getLong("app");
			short platform =(short)jo.getInt("platform");
			String name = 	jo.getString("name");
			String remark = jo.getString("remark");
			long created = 	jo.getLong("created");
			long modified = jo.getLong("modified");
			long accessed = jo.getLong("accessed");

			long device = 		jo.getLong("device");
			String packageName=	jo.getString("package");
			int ic = 			jo.getInt("ic");
			long packageId = 	jo.getLong("package_id");
			int channel =		jo.getInt("channel");

			// Every top-level field is read before this line, so a missing one throws before dst
			// is touched.
			fresh = (null == dst);
			if (fresh) client = new MOClient(id, app, platform, name, remark, created, modified, accessed, device, packageName, ic, packageId, channel);
			else {
				client.id = id;
				client.app = app;
				client.platform = platform;
				client.name = name;
				client.remark = remark;
				client.created = created;
				// On a merge, accessed takes the record's modified value rather than its accessed
				// field.
				client.modified = client.accessed = modified;

				client.device = device;
				client.packageName = packageName;
				client.ic = ic;
				client.packageId = packageId;
				client.channel = channel;
			}

			ArrayList<MOWebInst> aasInsts = client.aasInsts;
			ArrayList<MOWebInst> uasInsts = client.uasInsts;
			ArrayList<MOWebInst> wsInsts = client.wsInsts;

			ArrayList<MOAppAuth> wsAuths = client.wsAuths;

			Hashtable<String, String> appVars = client.appVars;
			Hashtable<String, String> instVars = client.instVars;

			JSONArray ja = jo.getJSONArray("ws_insts");
			int s = ja.length();
			for (int i = 0; i < s; i++) {
				JSONObject jo1 = ja.getJSONObject(i);

				id = 		jo1.getLong("id");
				app = 		jo1.getLong("app");
				platform =	(short)jo1.getInt("platform");
				name = 		jo1.getString("name");
				remark = 	jo1.getString("remark");
				created = 	jo1.getLong("created");
				modified = 	jo1.getLong("modified");
				accessed = 	jo1.getLong("accessed");

				String link = jo1.getString("link");

				MOWebInst inst = new MOWebInst(id, app, platform, name, remark, created, modified, accessed, link);

				ArrayList<MOWebInst> insts;
				if (AAS_APP_ID == app) insts = aasInsts;
				else if (UAS_APP_ID == app) insts = uasInsts;
				else insts = wsInsts;

				if (fresh) insts.add(inst);
				else {
					// An entry with the same id in the chosen list is replaced in place; otherwise
					// it is appended.
					if (!refresh(insts, inst)) insts.add(inst);
				}
			}

			ja = jo.getJSONArray("ws_auths");
			s = ja.length();
			for (int i = 0; i < s; i++) {
				JSONObject jo1 = ja.getJSONObject(i);

				id = 		jo1.getLong("id");
				long inst = jo1.getLong("inst");
				long client1 = jo1.getLong("client");

				int modifiers = jo1.getInt("modifiers");
				int times = 	jo1.getInt("times");
				String code = 	jo1.getString("code");
				String secret = jo1.getString("secret");
				remark = 		jo1.getString("remark");
				created = 		jo1.getLong("created");
				modified = 		jo1.getLong("modified");
				accessed = 		jo1.getLong("accessed");
				long expired = 	jo1.getLong("expired");

				MOAppAuth auth = new MOAppAuth(id, inst, client1, modifiers, times, code, secret, remark, created, modified, accessed, expired);

				if (fresh) wsAuths.add(auth);
				else {
					// Auths are matched by instance, so a new auth for the same instance replaces
					// the old one even if its id differs.
					if (!refresh(wsAuths, auth, true)) wsAuths.add(auth);
				}
			}

			// flat array of (auth id, value, modifiers) triples
			ja = jo.getJSONArray("refresh_ws_auths");
			s = ja.length();
			// For example, a length of 6 gives two triples, while 7 is rejected; this runs after
			// ws_auths so newly merged ids can be found.
			if (0 != s % 3) throw new MOException("Invalid rwa array length");

			int i = 0;
			while (i < s) {
				long rec = ja.getLong(i++);
				long value = ja.getLong(i++);
				long modifiers = ja.getLong(i++);

				// An unknown auth id aborts the whole parse, although on a merge the earlier
				// changes already sit in dst.
				if (!client.refreshWSAuth(rec, value, modifiers)) throw new MOException("Invalid rwa record: " + rec);
			}

			// Keys are added or overwritten; keys missing from the JSON keep their old values.
			JSONObject jo1 = jo.getJSONObject("app_vars");
			Iterator<String> it = jo1.keys();
			while (it.hasNext()) {
				String name1 = it.next();
				String value = jo1.getString(name1);
				appVars.put(name1, value);
			}

			jo1 = jo.getJSONObject("inst_vars");
			it = jo1.keys();
			while (it.hasNext()) {
				String name1 = it.next();
				String value = jo1.getString(name1);
				instVars.put(name1, value);
			}
		} catch (JSONException e) {
			throw new MOException(e);
		}

		return client;
	}

	//////////////////////////////open api//////////////////////////
	private static String get(URL url, Map<String, String> p, String secret, String data) throws MOException {
		String path = url.getPath();
		boolean q = (path.indexOf('?') > -1);
		String ps = MOUtil.md5Sign(p, secret);
		String param = path + (q ? '&' : '?') + ps;

		try {
			return MOUtil.http_request(new URL(url.getProtocol(), url.getHost(), url.getPort(), param), "GET", data);
		} catch (MalformedURLException e) {
			throw new MOException(e);
		}
	}

	private static void setAASLink(Context context, String aasLink) {
		SharedPreferences sp = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// A null link is stored as "".
		ed.putString(MOSDK_AAS_LINK, (null == aasLink ? "" : aasLink));
		ed.apply();
	}

	private static String getAASLink(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		String link = sp.getString(MOSDK_AAS_LINK, "");
		// Returns "" rather than null, so callers need only an isEmpty check.
		if (null == link || link.isEmpty()) link = "";
		return link;
	}

	private static void setAASJSON(Context context, String json) {
		SharedPreferences sp = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// A null JSON is stored as "", which sync reads as no cache.
		ed.putString(MOSDK_AAS_JSON, (null == json ? "" : json));
		ed.apply();
	}

	private static String getAASJSON(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE);
		String json = sp.getString(MOSDK_AAS_JSON, "");
		if (null == json || json.isEmpty()) json = "";
		return json;
	}

	//////////////////////////////refresh//////////////////////////
	private static boolean refresh(ArrayList<MOWebInst> insts, MOWebInst inst) {
		boolean b = false;
		if (null != insts && null != inst) {
			int s = insts.size();
			for (int i = 0; i < s; i++) {
				MOWebInst inst1 = insts.get(i);
				if (inst1.getId() == inst.getId()) {
					insts.set(i, inst);
					b = true;
					break;
				}
			}
		}
		return b;
	}

	/**
	 * by_inst chooses the match key, instance or client; the only call shown passes true.
	 */
	private static boolean refresh(ArrayList<MOAppAuth> auths, MOAppAuth auth, boolean by_inst) {
		boolean b = false;
		if (null != auths && null != auth) {
			int s = auths.size();
			if (by_inst) {
				for (int i = 0; i < s; i++) {
					MOAppAuth auth1 = auths.get(i);
					if (auth1.getInst() == auth.getInst()) {
						auths.set(i, auth);
						b = true;
						break;
					}
				}
			} else {
				for (int i = 0; i < s; i++) {
					MOAppAuth auth1 = auths.get(i);
					if (auth1.getClient() == auth.getClient()) {
						auths.set(i, auth);
						b = true;
						break;
					}
				}
			}
		}
		return b;
	}

	/**
	 * Updates the first auth with id rec in place through MOAppAuth.refresh; false when none
	 * matches.
	 */
	private boolean refreshWSAuth(long rec, long value, long modifiers) throws MOException {
		boolean b = false;
		ArrayList<MOAppAuth> wsAuths = this.wsAuths;
		int s = wsAuths.size();
		for (int i = 0; i < s; i++) {
			MOAppAuth auth1 = wsAuths.get(i);
			if (auth1.getId() == rec) {
				auth1.refresh(value, modifiers);
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Writes the same keys fromJSON reads, so the cache round-trips through sync.
	 */
	private String toJSON() throws MOException {
		String json = null;
		try {
			/////////////base
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("app", app);
			jo.put("platform", platform);
			jo.put("name", name);
			jo.put("remark", remark);
			jo.put("created", created);
			jo.put("modified", modified);
			jo.put("accessed", accessed);

			///////////client
			jo.put("device", device);
			jo.put("package", packageName);
			jo.put("ic", ic);
			jo.put("package_id", packageId);
			jo.put("channel", channel);

			ArrayList<MOWebInst> aasInsts = this.aasInsts;
			ArrayList<MOWebInst> uasInsts = this.uasInsts;
			ArrayList<MOWebInst> wsInsts = this.wsInsts;

			ArrayList<MOAppAuth> wsAuths = this.wsAuths;

			Hashtable<String, String> appVars = this.appVars;
			Hashtable<String, String> instVars = this.instVars;
			///////////ws_insts
			JSONArray ja = new JSONArray();
			ArrayList<MOWebInst> wss = new ArrayList<MOWebInst>();
			// The order is aas, uas, then ws, and fromJSON sorts entries back by app id.
			wss.addAll(aasInsts); wss.addAll(uasInsts); wss.addAll(wsInsts);
			int s1 = wss.size();
			for (int i1 = 0; i1 < s1; i1++) {
				MOWebInst inst = wss.get(i1);

				JSONObject jo1 = new JSONObject();

				jo1.put("id", inst.getId());
				jo1.put("app", inst.getApp());
				jo1.put("platform", inst.getPlatform());
				jo1.put("name", inst.getName());
				jo1.put("remark", inst.getRemark());
				jo1.put("created", inst.getCreated());
				jo1.put("modified", inst.getModified());
				jo1.put("accessed", inst.getAccessed());
				jo1.put("link", inst.getLink());

				ja.put(jo1);
			}
			jo.put("ws_insts", ja);
			///////////ws_auths
			ja = new JSONArray();
			s1 = wsAuths.size();
			for (int i1 = 0; i1 < s1; i1++) {
				MOAppAuth auth = wsAuths.get(i1);

				JSONObject jo1 = new JSONObject();

				jo1.put("id", auth.getId());
				jo1.put("inst", auth.getInst());
				jo1.put("client", auth.getClient());
				jo1.put("modifiers", auth.getModifiers());
				jo1.put("times", auth.getTimes());
				jo1.put("code", auth.getCode());
				jo1.put("secret", auth.getSecret());
				jo1.put("remark", auth.getRemark());
				jo1.put("created", auth.getCreated());
				jo1.put("modified", auth.getModified());
				jo1.put("accessed", auth.getAccessed());
				jo1.put("expired", auth.getExpired());

				ja.put(jo1);
			}
			jo.put("ws_auths", ja);
			///////////refresh_ws_auths
			ja = new JSONArray();
			jo.put("refresh_ws_auths", ja);

			///////////app_vars
			JSONObject jo2 = new JSONObject();
			for (Map.Entry<String, String> e : appVars.entrySet()) {
				jo2.put(e.getKey(), e.getValue());
			}
			jo.put("app_vars", jo2);

			///////////inst_vars
			jo2 = new JSONObject();
			for (Map.Entry<String, String> e : instVars.entrySet()) {
				jo2.put(e.getKey(), e.getValue());
			}
			jo.put("inst_vars", jo2);

			json = jo.toString();
		} catch (JSONException e) {
			throw new MOException(e);
		}
		return json;
	}
}
