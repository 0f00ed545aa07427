/*
 * Stand-in for the back-end servers the app calls (see ../shared/servers.md): the AAS settings server
 * (hk-aas.vendor.example /api/), the login server (graph.sdkhost.example /passport/*), the password
 * recovery server (activity.sdk-platform.example /platform/passport/*), the pay server
 * (pay.sdkhost.example /billing/*, /mproduct/plist), the web-pay server (pay.billing.example) and its pay
 * page (pay.shop.example /store/app/getPayMethods.do, pay.do), the
 * activity servers (activity.gamevendor.example, activity.sdk-vendor.example /platform/activity/*),
 * the Crosswalk CDN file (cdn2.studio.example /xwalk/x86/libxwalkcore.so.lzma) and image/sound files.
 * One plain-HTTP listener on 127.0.0.1:80 serves them all (host names come from stubs/hosts). Every
 * reply is computed from the request and state kept in memory; the app's server-side settings and
 * product catalogue are read from stubs/settings.json and stubs/products.json (dir: -Dstandin.dir).
 * The ad server (ad.vendor.example /api/ c=info and its images) listens over TLS on 127.0.0.1:443
 * only between showAds(true) and showAds(false) (else the ad request fails fast, as with no ad
 * server), keyed with the keystore the build makes (the test JVM's -Djavax.net.ssl.trustStore); its
 * ads are in stubs/ads.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
	/** Key of the JVM-wide state in System properties: Robolectric may load this class more than once. */
	private static final String STATE = "standin.StandInServer.state";
	private static final long AAS_INST = 1001;
	private static StandInServer instance;

	private final Map<String, Object> s; // JDK types only, shared by every copy of this class
	private final SecureRandom random = new SecureRandom();

	private StandInServer(Map<String, Object> state) {
		s = state;
	}

	/** Starts the one listener of this JVM (idempotent) and returns a view of its state. */
	@SuppressWarnings("unchecked")
	public static synchronized StandInServer start() {
		if (instance != null) return instance;
		synchronized (System.getProperties()) { // the one lock every copy of this class shares
			Map<String, Object> st = (Map<String, Object>) System.getProperties().get(STATE);
			if (st != null) return instance = new StandInServer(st);
			st = new ConcurrentHashMap<>();
			StandInServer srv = new StandInServer(st);
			try {
				String dir = System.getProperty("standin.dir", "stubs");
				st.put("settings", new String(Files.readAllBytes(Paths.get(dir, "settings.json")), StandardCharsets.UTF_8));
				st.put("products", new String(Files.readAllBytes(Paths.get(dir, "products.json")), StandardCharsets.UTF_8));
				st.put("ads", new String(Files.readAllBytes(Paths.get(dir, "ads.json")), StandardCharsets.UTF_8));
				Map<String, String> vars = new ConcurrentHashMap<>();
				JSONObject av = new JSONObject((String) st.get("settings")).getJSONObject("app_vars");
				for (java.util.Iterator<String> it = av.keys(); it.hasNext();) {
					String k = it.next();
					vars.put(k, av.getString(k));
				}
				st.put("vars", vars);
				st.put("clock", new AtomicLong());
				st.put("seq", new AtomicLong(10000000));
				st.put("varsModified", new AtomicLong(srv.tick()));
				HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
				http.createContext("/", srv);
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin-http");
					t.setDaemon(true);
					return t;
				});
				http.setExecutor(pool);
				http.start();
				st.put("pool", pool);
			} catch (Exception e) {
				throw new IllegalStateException("StandInServer: " + e, e);
			}
			System.getProperties().put(STATE, st);
			return instance = srv;
		}
	}

	// ------------------------------------------------------------------ public API for tests
	/** The link to store in SharedPreferences "mosdk" / "mosdk.aas.link". */
	public String aasLink() {
		return "http://hk-aas.vendor.example/api/";
	}

	/** Hex of the app's signing certificate (for PackageInfo.signatures); authorize is signed with it. */
	public String signatureHex() throws Exception {
		return settings().getString("signature");
	}

	/** Changes (or with null removes) an app var; the next c=sync then returns the new record. */
	public void setAppVar(String name, String value) {
		synchronized (s) {
			if (null == value) vars().remove(name);
			else vars().put(name, value);
			((AtomicLong) s.get("varsModified")).set(tick());
		}
	}

	public String appVar(String name) {
		return vars().get(name);
	}

	/** Registers a named account as /passport/register would; returns its uid. */
	public String addAccount(String name, String password, String email) {
		synchronized (s) {
			Map<String, String> a = newAccount();
			a.put("name", name);
			a.put("password", md5(password));
			a.put("email", email);
			return a.get("uid");
		}
	}

	/** The last verification code /platform/passport/sendmail made for the account, or null. */
	public String codeFor(String account) {
		return map("codes").get(account);
	}

	public String lastOrder() {
		return (String) s.get("lastOrder");
	}

	public boolean orderCompleted(String order) {
		Map<String, String> o = orders().get(order);
		return null != o && "Y".equals(o.get("completed"));
	}

	public boolean rewardClaimed(String userId, String activityId) {
		for (String k : set("claims")) if (k.startsWith(activityId + "|" + userId + "|")) return true;
		return false;
	}

	/** The user's Facebook activity count: "like" (likes reported), "share" (shares), "invite" (friends invited). */
	public int fbCount(String tier, String userId) {
		return count(tier, userId);
	}

	/** Starts (true) or stops the TLS ad server, which answers c=info with the slot's ad in stubs/ads.json. */
	public void showAds(boolean on) throws Exception {
		synchronized (s) {
			HttpsServer https = (HttpsServer) s.remove("tls");
			if (null != https) https.stop(0);
			if (!on) return;
			String file = System.getProperty("javax.net.ssl.trustStore");
			char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(Paths.get(file))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			https.createContext("/", this);
			https.setExecutor((ExecutorService) s.get("pool"));
			https.start();
			s.put("tls", https);
		}
	}

	/** Requests to host + path (e.g. "ad.vendor.example/api/") wait until release(key) (at most 30 s). */
	public void hold(String key) {
		s.put("hold " + key, new CountDownLatch(1));
	}

	public void release(String key) {
		Object latch = s.remove("hold " + key);
		if (null != latch) ((CountDownLatch) latch).countDown();
	}

	/** The bytes the served libxwalkcore.so.lzma unpacks to. */
	public byte[] xwalkCorePayload() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 64; i++) b.append("libxwalkcore.so stand-in ").append(i).append('\n');
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	// ------------------------------------------------------------------ HTTP
	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String host = x.getRequestHeaders().getFirst("Host");
		System.out.println("[standin] " + x.getRequestMethod() + " " + host + x.getRequestURI());
		Map<String, String> q = new HashMap<>();
		Map<String, String> p = new HashMap<>();
		form(x.getRequestURI().getRawQuery(), q);
		p.putAll(q);
		form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		Object held = s.get("hold " + host + path);
		if (null != held) {
			try {
				((CountDownLatch) held).await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Object r;
			synchronized (s) {
				r = route(path, null == host ? "127.0.0.1" : host, q, p);
			}
			if (null == r) {
				code = 404;
				type = "text/plain";
				body = ("no such path: " + path).getBytes(StandardCharsets.US_ASCII);
			} else if (r instanceof byte[]) {
				body = (byte[]) r;
				type = path.endsWith(".png") || path.endsWith(".jpg") ? "image/png"
					: path.endsWith(".mp3") || path.endsWith(".ogg") ? "audio/mpeg"
					: path.endsWith(".do") ? "text/html; charset=utf-8" : "application/octet-stream";
			} else {
				body = ascii(r.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain";
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	private Object route(String path, String host, Map<String, String> q, Map<String, String> p) throws Exception {
		if (path.startsWith("/api") && "info".equals(q.get("c"))) return ad(q);
		if (path.startsWith("/api")) return aas("http://" + host + path, q);
		switch (path) {
		case "/passport/register":	return register(p);
		case "/passport/login":		return login(p);
		case "/passport/visitor":	return visitor(p);
		case "/passport/thirdLogin":	return thirdLogin(p);
		case "/passport/bind":		return bind(p);
		case "/platform/passport/sendmail":		return sendmail(p);
		case "/platform/passport/checkverificationcode":	return checkCode(p);
		case "/platform/passport/resetpassword":	return resetPassword(p);
		case "/billing/products":	return products(p, true);
		case "/mproduct/plist":		return products(p, false);
		case "/billing/create":		return createOrder(p);
		case "/billing/complete":
		case "/billing/completeGpextra":	return completeOrder(p);
		case "/store/app/getPayMethods.do":	return payPage(p);
		case "/store/app/pay.do":	return webPay(p);
		case "/platform/activity/facebook/activity":	return fbActivity(p);
		case "/platform/activity/facebook/onlike":
		case "/platform/activity/facebook/onshare":
		case "/platform/activity/facebook/oninvite":	return fbReport(path.substring(path.lastIndexOf('/') + 3), p);
		case "/platform/activity/commonacitvity":	return claim(p);
		default:
			break;
		}
		if (path.endsWith("/libxwalkcore.so.lzma")) return lzma(xwalkCorePayload());
		if (path.endsWith(".png") || path.endsWith(".jpg")) return png(path, q);
		if (path.endsWith(".mp3") || path.endsWith(".ogg")) return sound();
		return null;
	}

	// ------------------------------------------------------------------ AAS (sc/MOClient.java)
	private JSONObject aas(String link, Map<String, String> q) throws Exception {
		JSONObject set = settings();
		String c = q.get("c");
		Map<String, String> cl = null;
		String secret;
		if ("authorize".equals(c)) {
			secret = appSecret();
		} else if ("sync".equals(c)) {
			for (Map<String, String> m : clients().values()) if (m.get("id").equals(q.get("client"))) cl = m;
			if (null == cl) return result(-4, "unknown client");
			secret = cl.get("secret");
		} else {
			return result(-1, "unsupported command: " + c);
		}
		if (!signed(q, secret)) return result(-2, "invalid sign");
		long now = System.currentTimeMillis();
		if (null == cl) {
			if (!set.getString("package").equals(q.get("package"))) return result(-3, "unknown package");
			String device = q.get("device");
			if (empty(device)) return result(-1, "invalid device");
			cl = clients().computeIfAbsent(device, d -> {
				Map<String, String> m = new ConcurrentHashMap<>();
				m.put("id", next());
				m.put("device", next());
				m.put("created", Long.toString(now));
				return m;
			});
			cl.put("channel", Integer.toString(intOf(q.get("channel"), 0)));
			cl.put("auth", next());
			cl.put("code", hex(8));
			cl.put("secret", hex(16));
			cl.put("authCreated", Long.toString(tick()));
			cl.put("expired", Long.toString(now + 30L * 24 * 3600 * 1000));
		}
		long modified = Math.max(Long.parseLong(cl.get("authCreated")), ((AtomicLong) s.get("varsModified")).get());
		boolean sync = "sync".equals(c);
		if (sync && longOf(q.get("modified")) >= modified) return result(-12, "data fresh");

		JSONObject inst = new JSONObject().put("id", AAS_INST).put("app", 100000).put("platform", set.getInt("platform"))
			.put("name", "aas").put("remark", "").put("created", 0).put("modified", 0).put("accessed", now).put("link", link);
		long authId = Long.parseLong(cl.get("auth"));
		long expired = Long.parseLong(cl.get("expired"));
		long authCreated = Long.parseLong(cl.get("authCreated"));
		JSONObject auth = new JSONObject().put("id", authId).put("inst", AAS_INST).put("client", Long.parseLong(cl.get("id")))
			.put("modifiers", 0).put("times", 0).put("code", cl.get("code")).put("secret", cl.get("secret")).put("remark", "")
			.put("created", authCreated).put("modified", authCreated).put("accessed", now).put("expired", expired);
		JSONArray refresh = new JSONArray();
		if (sync) refresh.put(authId).put(now).put(expired);
		JSONObject rec = new JSONObject()
			.put("id", Long.parseLong(cl.get("id"))).put("app", set.getLong("app")).put("platform", set.getInt("platform"))
			.put("name", set.getString("name")).put("remark", set.optString("remark"))
			.put("created", Long.parseLong(cl.get("created"))).put("modified", modified).put("accessed", now)
			.put("device", Long.parseLong(cl.get("device"))).put("package", set.getString("package"))
			.put("ic", set.getInt("ic")).put("package_id", set.getLong("package_id")).put("channel", Integer.parseInt(cl.get("channel")))
			.put("ws_insts", new JSONArray().put(inst)).put("ws_auths", new JSONArray().put(auth)).put("refresh_ws_auths", refresh)
			.put("app_vars", new JSONObject(new HashMap<String, String>(vars())))
			.put("inst_vars", set.has("inst_vars") ? set.getJSONObject("inst_vars") : new JSONObject());
		return result(0, "ok").put("record", rec);
	}

	// ------------------------------------------------------------------ ad server (sc/MOClient.java ad), TLS only
	/** c=info: the slot's ad from stubs/ads.json, its digest the MD5 of the image bytes this server serves. */
	private JSONObject ad(Map<String, String> q) throws Exception {
		if (!signed(q, appSecret())) return result(-2, "invalid sign");
		if (!settings().getString("package").equals(q.get("package"))) return result(-3, "unknown package");
		JSONObject ads = new JSONObject((String) s.get("ads"));
		String slot = String.valueOf(q.get("s"));
		if (!ads.has(slot)) return result(1, "no ad");
		JSONObject ad = ads.getJSONObject(slot);
		URI image = new URI(ad.getString("image"));
		Map<String, String> iq = new HashMap<>();
		form(image.getRawQuery(), iq);
		String digest = toHex(MessageDigest.getInstance("MD5").digest(png(image.getPath(), iq)));
		return result(0, "ok").put("record", ad.put("digest", digest));
	}

	/** The secret authorize and ad requests are signed with: MD5(Base64(SHA-1(signing cert))). */
	private String appSecret() throws Exception {
		return md5(Base64.getEncoder().encodeToString(
			MessageDigest.getInstance("SHA-1").digest(hexBytes(settings().getString("signature")))));
	}

	/** MOUtil.md5Sign checked: sorted k=v& pairs of every param but sign, then secret=..., MD5 hex. */
	private static boolean signed(Map<String, String> q, String secret) {
		if (!"md5".equals(q.get("sign_type"))) return false;
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet())
			if (!"sign".equals(e.getKey())) b.append(e.getKey()).append('=').append(e.getValue()).append('&');
		return md5(b.append("secret=").append(secret).toString()).equals(q.get("sign"));
	}

	private static JSONObject result(int r, String desc) throws Exception {
		return new JSONObject().put("result", r).put("desc", desc);
	}

	// ------------------------------------------------------------------ login (caltanix/Service.java)
	private JSONObject register(Map<String, String> p) throws Exception {
		if (!app(p.get("appid")) || !appKey(p.get("sign"))) return ret(2, "invalid app");
		String name = p.get("account");
		if (!validName(name) || !isMD5(p.get("password")) || !validEmail(p.get("email"))) return ret(1, "invalid arguments");
		if (null != find("name", name)) return ret(3, "account exists");
		Map<String, String> a = newAccount();
		a.put("name", name);
		a.put("password", p.get("password").toLowerCase());
		a.put("email", p.get("email"));
		return loggedIn(a, name, true);
	}

	private JSONObject login(Map<String, String> p) throws Exception {
		if (!app(p.get("appid"))) return ret(2, "invalid app");
		String account = p.get("account");
		Map<String, String> a = resolve(account);
		if (null == a) return ret(4, "no such account");
		if (p.containsKey("token")) {
			if (!p.get("token").equals(a.get("token"))) return ret(6, "invalid token");
			return loggedIn(a, account, false);
		}
		String pw = p.get("password");
		if (null == a.get("password") || null == pw || !a.get("password").equalsIgnoreCase(pw)) return ret(5, "wrong password");
		return loggedIn(a, account, true);
	}

	private JSONObject visitor(Map<String, String> p) throws Exception {
		if (!app(p.get("appid")) || !appKey(p.get("sign"))) return ret(2, "invalid app");
		String device = p.get("devicesn");
		if (empty(device)) return ret(1, "invalid arguments");
		Map<String, String> a = find("guest", device);
		if (null == a) {
			a = newAccount();
			a.put("guest", device);
		}
		return loggedIn(a, device + "@yk", true);
	}

	private JSONObject thirdLogin(Map<String, String> p) throws Exception {
		if (!app(p.get("appid"))) return ret(2, "invalid app");
		String device = p.get("devicesn"), lp = p.get("lp");
		if (empty(device) || empty(lp)) return ret(1, "invalid arguments");
		boolean google = "google".equals(lp);
		if (!google && empty(p.get("accesstoken"))) return ret(1, "invalid access token");
		Map<String, String> a = google ? find("google", device) : find("facebook", lp);
		if (null == a) {
			a = newAccount();
			if (google) a.put("google", device);
			else a.put("facebook", lp);
		}
		return loggedIn(a, google ? device + "@google" : device + "@" + lp, true);
	}

	private JSONObject bind(Map<String, String> p) throws Exception {
		if (!app(p.get("app_name")) || !appKey(p.get("app_key"))) return ret(2, "invalid app");
		Map<String, String> a = accounts().get(String.valueOf(p.get("uid")));
		if (null == a) return ret(4, "no such account");
		if (null != a.get("name")) return ret(7, "account already bound");
		String name = p.get("user");
		if (!validName(name) || !isMD5(p.get("password")) || !validEmail(p.get("email"))) return ret(1, "invalid arguments");
		if (null != find("name", name)) return ret(3, "account exists");
		a.put("name", name);
		a.put("password", p.get("password").toLowerCase());
		a.put("email", p.get("email"));
		a.remove("guest");
		a.put("token", hex(16));
		JSONObject d = new JSONObject().put("uid", a.get("uid")).put("name", name).put("token", a.get("token"))
			.put("facebook", a.getOrDefault("facebook", "")).put("google", a.getOrDefault("google", ""));
		return ret(0, "").put("data", d);
	}

	private JSONObject loggedIn(Map<String, String> a, String account, boolean newToken) throws Exception {
		if (newToken) a.put("token", hex(16));
		return ret(0, "").put("data", new JSONObject().put("uid", a.get("uid")).put("account", account).put("token", a.get("token")));
	}

	/** Account forms the client sends: name, "<device>@yk", "<gid>@google", "<device>@<fbid>". */
	private Map<String, String> resolve(String account) {
		if (empty(account)) return null;
		if (account.endsWith("@yk")) return find("guest", account.substring(0, account.length() - 3));
		if (account.endsWith("@google")) return find("google", account.substring(0, account.length() - 7));
		int at = account.indexOf('@');
		return at > -1 ? find("facebook", account.substring(at + 1)) : find("name", account);
	}

	private Map<String, String> find(String field, String value) {
		for (Map<String, String> a : accounts().values()) if (null != value && value.equals(a.get(field))) return a;
		return null;
	}

	private Map<String, String> newAccount() {
		Map<String, String> a = new ConcurrentHashMap<>();
		a.put("uid", next());
		accounts().put(a.get("uid"), a);
		return a;
	}

	// ------------------------------------------------------------------ recovery (caltanix/requests/*)
	private JSONObject sendmail(Map<String, String> p) throws Exception {
		String account = p.get("account");
		Map<String, String> a = find("name", account);
		if (null == a) return ret(4, "no such account");
		if (!a.get("email").equalsIgnoreCase(String.valueOf(p.get("email")))) return ret(8, "email does not match");
		map("codes").put(account, String.format("%06d", random.nextInt(1000000)));
		set("checked").remove(account);
		return ret(0, "").put("data", new JSONObject());
	}

	private JSONObject checkCode(Map<String, String> p) throws Exception {
		String account = p.get("account"), code = map("codes").get(String.valueOf(account));
		if (null == code || !code.equals(p.get("verificationcode"))) return ret(9, "invalid verification code");
		map("codes").remove(account);
		set("checked").add(account);
		return ret(0, "").put("data", new JSONObject());
	}

	private JSONObject resetPassword(Map<String, String> p) throws Exception {
		String account = p.get("account");
		Map<String, String> a = find("name", account);
		if (null == a || !set("checked").contains(account)) return ret(10, "verification code not checked");
		if (!isMD5(p.get("newpassword"))) return ret(1, "invalid arguments");
		set("checked").remove(account);
		a.put("password", p.get("newpassword").toLowerCase());
		return ret(0, "").put("data", new JSONObject());
	}

	private static JSONObject ret(int r, String error) throws Exception {
		return new JSONObject().put("ret", r).put("error", error);
	}

	// ------------------------------------------------------------------ pay and web pay
	/** /billing/products (channels, names filters, with modified) or /mproduct/plist (one name, all channels). */
	private JSONObject products(Map<String, String> p, boolean billing) throws Exception {
		JSONObject cat = new JSONObject((String) s.get("products"));
		JSONObject r = new JSONObject().put("products", new JSONArray());
		if (billing) r.put("modified", "");
		if (!app(p.get("app"))) return r.put("r", 2).put("d", "invalid app");
		String locale = p.get("locale");
		if (empty(locale)) return r.put("r", 1).put("d", "invalid locale");
		String channels = billing ? "," + p.getOrDefault("channels", "") + "," : null;
		String names = billing ? p.getOrDefault("names", "") : p.getOrDefault("name", "");
		JSONArray all = cat.getJSONArray("products");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (!locale.equals(o.getString("locale"))) continue;
			if (billing && !channels.contains("," + o.getString("channel") + ",")) continue;
			if ((!billing || !names.isEmpty()) && !("," + names + ",").contains("," + o.getString("name") + ",")) continue;
			r.getJSONArray("products").put(o);
		}
		if (billing) r.put("modified", cat.getString("modified"));
		return r.put("r", 0).put("d", "ok");
	}

	private JSONObject createOrder(Map<String, String> p) throws Exception {
		JSONObject r = new JSONObject().put("order", "");
		if (!app(p.get("app"))) return r.put("r", 2).put("d", "invalid app");
		if (!accounts().containsKey(String.valueOf(p.get("user")))) return r.put("r", 4).put("d", "unknown user");
		if (empty(p.get("channel")) || !inCatalogue(p.get("product"))) return r.put("r", 11).put("d", "unknown product");
		String id = next();
		Map<String, String> o = new ConcurrentHashMap<>();
		for (String k : new String[] { "user", "channel", "product", "locale", "server", "role", "device" }) o.put(k, p.getOrDefault(k, ""));
		o.put("completed", "N");
		orders().put(id, o);
		s.put("lastOrder", id);
		return r.put("r", 0).put("d", "ok").put("order", id);
	}

	/** Completes a created order of the same channel; completing it again answers ok again. */
	private JSONObject completeOrder(Map<String, String> p) throws Exception {
		String id = p.getOrDefault("order", "");
		JSONObject r = new JSONObject().put("order", id);
		if (!app(p.get("app"))) return r.put("r", 2).put("d", "invalid app");
		Map<String, String> o = orders().get(id);
		if (null == o) return r.put("r", 12).put("d", "unknown order");
		if (!o.get("channel").equals(p.get("channel"))) return r.put("r", 13).put("d", "channel mismatch");
		o.put("completed", "Y");
		if (p.containsKey("gp_order")) o.put("gp_order", p.get("gp_order"));
		return r.put("r", 0).put("d", "ok");
	}

	// ------------------------------------------------------------------ web pay page (webpay/WebViewActivity.java)
	private static final java.util.List<String> PAGE_CHANNELS = java.util.Arrays.asList("", "ios", "gp", "mycard", "test", "onestore", "mo", "alipay", "mol", "paypal");
	private static final java.util.List<String> PAGE_LOCALES = java.util.Arrays.asList("", "en", "zh-Hans", "zh-Hant", "zh-CN", "zh-HK", "zh-MO", "zh-TW", "zh-SG", "ko-KR", "ja-JP");

	/** getPayMethods.do (app, locale, gamerole, gameserver, channel): the locale's web products ("mol"), each a button that
	 * tells the androidwebview bridge selectedProduct(...) and pays with the page's channel at pay.do. */
	private byte[] payPage(Map<String, String> p) throws Exception {
		StringBuilder b = new StringBuilder("<html><body><script>function buy(a,n){androidwebview.selectedProduct.apply(androidwebview,a);"
			+ "location.href='pay.do?" + pageQuery(p) + "&product='+encodeURIComponent(n);}</script>");
		if (!app(p.get("app"))) return b.append("invalid app</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		JSONArray all = new JSONObject((String) s.get("products")).getJSONArray("products");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (!"mol".equals(o.getString("channel")) || !o.getString("locale").equals(p.get("locale"))) continue;
			JSONArray a = new JSONArray().put(o.getString("id")).put(o.getString("name")).put(Integer.toString(Math.max(0, PAGE_CHANNELS.indexOf(p.get("channel")))))
				.put(Integer.toString(Math.max(0, PAGE_LOCALES.indexOf(p.get("locale"))))).put(o.getString("title")).put(o.getString("desc"))
				.put(o.getString("price")).put(o.getString("curCode")).put(o.getString("curSym")).put(Long.toString(o.getLong("priceAM")));
			b.append("<p><button onclick=\"buy(").append(htmlText(a.toString())).append(',').append(htmlText(JSONObject.quote(o.getString("name"))))
				.append(")\">").append(htmlText(o.getString("title") + " " + o.getString("price"))).append("</button></p>");
		}
		return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** pay.do: the web payment of a catalogue product; keeps a completed order and reports it through responseCallback. */
	private byte[] webPay(Map<String, String> p) throws Exception {
		String channel = p.getOrDefault("channel", ""), product = p.getOrDefault("product", ""), id = "";
		int r = 0;
		String d = "ok";
		if (!app(p.get("app"))) { r = 2; d = "invalid app"; }
		else if (empty(channel) || !inCatalogue(product)) { r = 11; d = "unknown product"; }
		else {
			id = next();
			Map<String, String> o = new ConcurrentHashMap<>();
			o.put("channel", channel);
			o.put("product", product);
			o.put("locale", p.getOrDefault("locale", ""));
			o.put("server", p.getOrDefault("gameserver", ""));
			o.put("role", p.getOrDefault("gamerole", ""));
			o.put("completed", "Y");
			orders().put(id, o);
			s.put("lastOrder", id);
		}
		String args = new JSONArray().put(r).put(d).put(r == 0 ? product : "").put(channel).put(id).toString();
		return ("<html><body><script>androidwebview.responseCallback.apply(androidwebview," + args + ");</script>" + htmlText(d) + "</body></html>")
			.getBytes(StandardCharsets.UTF_8);
	}

	private static String pageQuery(Map<String, String> p) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String k : new String[] { "app", "locale", "gamerole", "gameserver", "channel" })
			b.append(b.length() == 0 ? "" : "&").append(k).append('=').append(java.net.URLEncoder.encode(p.getOrDefault(k, ""), "UTF-8"));
		return b.toString();
	}

	private static String htmlText(String t) {
		return t.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	private boolean inCatalogue(String name) throws Exception {
		JSONArray all = new JSONObject((String) s.get("products")).getJSONArray("products");
		for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("name").equals(name)) return true;
		return false;
	}

	// ------------------------------------------------------------------ activity (facebook/*Http.java, ActivityRewardHttp)
	private static final String[] TIERS = { "like", "share", "invite" };

	private JSONObject fbActivity(Map<String, String> p) throws Exception {
		String uid = p.get("userid");
		if (!app(p.get("appid"))) return ret(2, "invalid app");
		if (!accounts().containsKey(String.valueOf(uid))) return ret(4, "unknown user");
		JSONObject cfg = settings().getJSONObject("activity"), d = new JSONObject().put("fblike", cfg.getInt("fblike"));
		for (int t = 1; t <= 3; t++) {
			JSONArray rewards = cfg.getJSONArray(Integer.toString(t));
			int n = count(TIERS[t - 1], uid), max = 0;
			for (int i = 0; i < rewards.length(); i++) max = Math.max(max, rewards.getJSONObject(i).getInt("num"));
			d.put(Integer.toString(t), new JSONObject().put("reward", rewards).put("ureward", levels(t, n)).put("num", n).put("nmax", max));
		}
		return ret(0, "").put("data", d);
	}

	/** onlike (likenum), onshare, oninvite (inviteto, comma list): updates the user's count, answers granted levels. */
	private JSONObject fbReport(String what, Map<String, String> p) throws Exception {
		String uid = p.get("userid");
		if (!app(p.get("appid"))) return ret(2, "invalid app");
		if (!accounts().containsKey(String.valueOf(uid))) return ret(4, "unknown user");
		Map<String, String> counts = map("counts");
		int tier;
		if ("like".equals(what)) {
			tier = 1;
			counts.put("like|" + uid, Integer.toString(Math.max(count("like", uid), intOf(p.get("likenum"), 0))));
		} else if ("share".equals(what)) {
			tier = 2;
			counts.put("share|" + uid, Integer.toString(count("share", uid) + 1));
		} else {
			tier = 3;
			for (String id : p.getOrDefault("inviteto", "").split(",")) if (!id.isEmpty()) set("invited|" + uid).add(id);
		}
		return ret(0, "").put("data", new JSONObject().put("list", levels(tier, count(TIERS[tier - 1], uid))));
	}

	private int count(String tier, String uid) {
		if ("invite".equals(tier)) return set("invited|" + uid).size();
		return intOf(map("counts").get(tier + "|" + uid), 0);
	}

	/** 1-based levels of tier t whose "num" threshold the count has reached. */
	private JSONArray levels(int t, int n) throws Exception {
		JSONArray rewards = settings().getJSONObject("activity").getJSONArray(Integer.toString(t)), l = new JSONArray();
		for (int i = 0; i < rewards.length(); i++) if (rewards.getJSONObject(i).getInt("num") <= n) l.put(i + 1);
		return l;
	}

	/** Reward claim; answers both reply kinds (MOBaseHttp ret/error and MOHttp state/message). One claim per user, activity, server and game user. */
	private JSONObject claim(Map<String, String> p) throws Exception {
		int r = 0;
		String m = "";
		String uid = p.get("userId"), act = p.get("activityId");
		if (!app(p.get("app"))) { r = 2; m = "invalid app"; }
		else if (!accounts().containsKey(String.valueOf(uid))) { r = 4; m = "unknown user"; }
		else if (empty(act)) { r = 1; m = "invalid activity"; }
		else if (!set("claims").add(act + "|" + uid + "|" + p.get("serverId") + "|" + p.get("gameUserId"))) { r = 14; m = "reward already claimed"; }
		return ret(r, m).put("state", r).put("message", m).put("data", new JSONObject());
	}

	// ------------------------------------------------------------------ files
	/** LZMA-alone: 5 property bytes, 8-byte little-endian size, stream (as XWalkLauncher.decodeWithLzma reads it). */
	private static byte[] lzma(byte[] data) throws IOException {
		SevenZip.Compression.LZMA.Encoder e = new SevenZip.Compression.LZMA.Encoder();
		e.SetDictionarySize(1 << 16);
		e.SetEndMarkerMode(false);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		e.WriteCoderProperties(o);
		for (int i = 0; i < 8; i++) o.write((int) (((long) data.length >>> (8 * i)) & 0xFF));
		e.Code(new ByteArrayInputStream(data), o, -1, -1, null);
		return o.toByteArray();
	}

	/** A solid-colour PNG; size from w/h query params (default 64), colour from the path. */
	private static byte[] png(String path, Map<String, String> q) throws IOException {
		int w = Math.max(1, Math.min(1024, intOf(q.get("w"), 64))), h = Math.max(1, Math.min(1024, intOf(q.get("h"), 64)));
		int c = path.hashCode();
		byte[] px = { (byte) (0x30 + (c & 0x7F)), (byte) (0x30 + ((c >> 8) & 0x7F)), (byte) (0x30 + ((c >> 16) & 0x7F)) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) z.write(px);
			}
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(o);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** Ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
	private static byte[] sound() {
		byte[] b = new byte[417 * 10];
		for (int i = 0; i < b.length; i += 417) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x90;
		}
		return b;
	}

	// ------------------------------------------------------------------ state and helpers
	@SuppressWarnings("unchecked")
	private <T> T get(String key, Supplier<T> make) {
		return (T) s.computeIfAbsent(key, k -> make.get());
	}

	private Map<String, String> map(String key) {
		return get(key, ConcurrentHashMap::new);
	}

	private Set<String> set(String key) {
		return get(key, ConcurrentHashMap::newKeySet);
	}

	private Map<String, String> vars() {
		return map("vars");
	}

	private Map<String, Map<String, String>> accounts() {
		return get("accounts", ConcurrentHashMap::new);
	}

	private Map<String, Map<String, String>> clients() {
		return get("clients", ConcurrentHashMap::new);
	}

	private Map<String, Map<String, String>> orders() {
		return get("orders", ConcurrentHashMap::new);
	}

	private JSONObject settings() throws Exception {
		return new JSONObject((String) s.get("settings"));
	}

	/** Strictly increasing milliseconds, so a settings change is always newer than any record sent. */
	private long tick() {
		return ((AtomicLong) s.get("clock")).updateAndGet(v -> Math.max(v + 1, System.currentTimeMillis()));
	}

	private String next() {
		return Long.toString(((AtomicLong) s.get("seq")).incrementAndGet());
	}

	private boolean app(String appid) throws Exception {
		return Long.toString(settings().getLong("app")).equals(appid);
	}

	private boolean appKey(String key) {
		return null != key && key.equals(vars().get("mosdk_app_key"));
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return toHex(b);
	}

	private static String md5(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
		return sb.toString();
	}

	private static byte[] hexBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static boolean empty(String v) {
		return null == v || v.isEmpty();
	}

	private static boolean isMD5(String v) {
		return null != v && v.matches("[0-9a-fA-F]{32}");
	}

	private static boolean validName(String v) {
		return !empty(v) && v.indexOf('@') < 0;
	}

	private static boolean validEmail(String v) {
		return null != v && v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static int intOf(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static long longOf(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Form pairs (bodies may start with '&'); values are URL-decoded once, raw text is kept if not decodable. */
	private static void form(String text, Map<String, String> m) {
		if (empty(text)) return;
		for (String kv : text.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	/** JSON text with non-ASCII escaped, so any client charset reads it. */
	private static byte[] ascii(String json) {
		StringBuilder b = new StringBuilder();
		for (char ch : json.toCharArray()) {
			if (ch < 0x80) b.append(ch);
			else b.append(String.format("\\u%04x", (int) ch));
		}
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
