/*
 * Wraps the HTTP account and billing calls of two configured servers. A login server handles
 * registration, binding, password, guest, third-party and token logins. A pay server handles
 * product lists and order creation and completion. Each method validates its inputs, builds a form
 * string from them and the stored app name (sometimes the key), posts it with MOUtil.http_request,
 * and parses the JSON reply into the caller's extraInfos map, returning 0 or an MOError code.
 * setAppInfo and set must run before any request, because hosts and names default to empty strings
 * and ports to 0.
 */
package com.caltanix.mosdk.caltanix;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOOrder;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state an instance holds is the configuration below, so once set up, every request
 * method runs on its own and depends on no earlier call.
 */
public class Service implements MOConstants {
  /**
   * Package-private, so only code in com.caltanix.mosdk.caltanix can create an instance.
   */
  Service() {}
  
  /**
   * The app name is sent in every request (as appid, app_name or app). The app key is sent only by
   * join, bind and guest (as sign or app_key).
   */
  public void setAppInfo(String appName, String appKey) {
    this.mAppName = appName;
    this.mAppKey = appKey;
  }
  
  public String getAppName() { return this.mAppName; }
  
  public String getAppKey() { return this.mAppKey; }
  
  public String getLoginHost() { return this.mLoginHost; }
  
  public int getLoginPort() { return this.mLoginPort; }
  
  public String getPayHost() { return this.mPayHost; }
  
  public int getPayPort() { return this.mPayPort; }
  
  // a server on port 443 is reached over https, on any other port over plain http
  public void set(String loginHost, int loginPort, String payHost, int payPort) {
    // Login host and port serve every /passport path, and pay host and port serve /mproduct and
    // /billing. Nothing is checked here, so an empty host or a port of 0 goes unchanged into later
    // requests.
    this.mLoginHost = loginHost;
    this.mLoginPort = loginPort;
    this.mPayHost = payHost;
    this.mPayPort = payPort;
  }
  
  /**
   * Registers an account. The MOUtil validators run before any network traffic, and a null map is
   * rejected too because every outcome is written into it.
   */
  public int join(Map<String, Object> extraInfos, String account, String passwd, String email) {
    int errorCode;
    if (extraInfos == null || !MOUtil.validUser(account) || !MOUtil.validPassword(passwd) || !MOUtil.validEmail(email))
      return MOError.MOERROR_ARGS_ERROR;
    // The app key travels as the sign parameter. Account, password and email are joined into the
    // body exactly as the validators accepted them.
    String args = "account=" + account + "&password=" + passwd + "&email=" + email + "&" +
        "appid=" + this.mAppName + "&" +
        "sign=" + this.mAppKey;
    // The TLS flag is true only for port 443, so a login server on 8443, for example, is reached
    // over plain http.
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mLoginPort, 
        this.mLoginHost, 
        this.mLoginPort, 
        "/passport/register", 
        "", 
        args);
    // A null or empty reply is reported as a network error before parsing, because building a
    // JSONObject from an empty string would throw.
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      // getInt and getString throw JSONException when a key is missing. A reply with ret 0 but no
      // "error" field therefore ends as MOERROR_DATA_ERROR, not success.
      int ret = json.getInt("ret");
      String error = json.getString("error");
      if (ret == 0) {
        JSONObject data = json.getJSONObject("data");
        String uid = data.getString("uid");
        String _account = data.getString("account");
        String _token = data.getString("token");
        // user.id, user.name and user.token are the keys callers read after join, login, guest,
        // facebook, google and loginWithToken. Every read happens before the first put, so a parse
        // failure never leaves a partial user in the map.
        extraInfos.put("user.id", uid);
        extraInfos.put("user.name", _account);
        extraInfos.put("user.token", _token);
        errorCode = 0;
      } else {
        // The server's own code is stored boxed under "code", and its text under "message". The
        // method result is the fixed MOERROR_SERVER_RET_ERROR whatever ret was.
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      // This covers any missing or mistyped field in the reply, including a missing "data" object
      // on success.
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Attaches an account, password and email to an existing uid, which validUserId must also
   * accept. Unlike join, the parameters are named app_name, app_key and user.
   */
  public int bind(Map<String, Object> extraInfos, String uid, String account, String password, String email) {
    int errorCode;
    if (extraInfos == null || !MOUtil.validUserId(uid) || !MOUtil.validUser(account) || !MOUtil.validPassword(password) || !MOUtil.validEmail(email))
      return MOError.MOERROR_ARGS_ERROR;
    String args = "app_name=" + this.mAppName + "&" + 
        "app_key=" + this.mAppKey + "&" + 
        "uid=" + uid + "&" + 
        "user=" + account + "&" + 
        "password=" + password + "&" + 
        "email=" + email + "&" + 
        "sign=";
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mLoginPort, 
        this.mLoginHost, 
        this.mLoginPort, 
        "/passport/bind", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("ret");
      String error = json.getString("error");
      if (ret == 0) {
        // A successful reply must carry facebook and google strings as well as uid, name and
        // token. If any is absent, the result is MOERROR_DATA_ERROR and nothing is stored.
        JSONObject data = json.getJSONObject("data");
        String uid_str = data.getString("uid");
        String name = data.getString("name");
        String token = data.getString("token");
        String facebook = data.getString("facebook");
        String google = data.getString("google");
        extraInfos.put("user.id", uid_str);
        extraInfos.put("user.name", name);
        extraInfos.put("user.token", token);
        extraInfos.put("user.facebook", facebook);
        extraInfos.put("user.google", google);
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Password login. Only the app name is sent with the credentials, never the app key.
   */
  public int login(Map<String, Object> extraInfos, String account, String passwd) {
    int errorCode;
    if (extraInfos == null || !MOUtil.validUser(account) || !MOUtil.validPassword(passwd))
      return MOError.MOERROR_ARGS_ERROR; 
    String args = "account=" + account + "&password=" + passwd + "&" + 
        "appid=" + this.mAppName;
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mLoginPort, 
        this.mLoginHost, 
        this.mLoginPort, 
        "/passport/login", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("ret");
      String error = json.getString("error");
      if (ret == 0) {
        JSONObject data = json.getJSONObject("data");
        String uid = data.getString("uid");
        String _account = data.getString("account");
        String _token = data.getString("token");
        // Logs uid and account. ret is always 0 at this point, so the first field logged is 0.
        MOLog.info("login success - %d|%s|%s,%s", new Object[] { Integer.valueOf(ret), error, uid, _account });
        extraInfos.put("user.id", uid);
        extraInfos.put("user.name", _account);
        extraInfos.put("user.token", _token);
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * The device string is checked only for null or empty, not by the MOUtil validators, and is sent
   * as devicesn together with the app key as sign.
   */
  public int guest(Map<String, Object> extraInfos, String device) {
    int errorCode;
    if (extraInfos == null || device == null || device.isEmpty())
      return MOError.MOERROR_ARGS_ERROR;
    String args = "devicesn=" + device + "&appid=" + this.mAppName + "&sign=" + this.mAppKey;
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mLoginPort, 
        this.mLoginHost, 
        this.mLoginPort, 
        "/passport/visitor", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("ret");
      String error = json.getString("error");
      if (ret == 0) {
        JSONObject data = json.getJSONObject("data");
        String uid = data.getString("uid");
        String _account = data.getString("account");
        String _token = data.getString("token");
        extraInfos.put("user.id", uid);
        extraInfos.put("user.name", _account);
        extraInfos.put("user.token", _token);
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Third-party login. The account goes in devicesn, facebookId in lp and facebookToken in
   * accesstoken, on the same /passport/thirdLogin path that google uses.
   */
  public int facebook(Map<String, Object> extraInfos, String account, String facebookId, String facebookToken) {
    int errorCode;
    if (extraInfos == null || account == null || account.isEmpty() || facebookId == null || facebookId.isEmpty() || facebookToken == null || facebookToken.isEmpty())
      return MOError.MOERROR_ARGS_ERROR; 
    String args = "devicesn=" + account + "&appid=" + this.mAppName + "&" + 
        "lp=" + facebookId + "&" + 
        "accesstoken=" + facebookToken;
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mLoginPort, 
        this.mLoginHost, 
        this.mLoginPort, 
        "/passport/thirdLogin", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("ret");
      String error = json.getString("error");
      if (ret == 0) {
        JSONObject data = json.getJSONObject("data");
        String uid = data.getString("uid");
        String _account = data.getString("account");
        String _token = data.getString("token");
        extraInfos.put("user.id", uid);
        extraInfos.put("user.name", _account);
        extraInfos.put("user.token", _token);
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Uses the same thirdLogin path as facebook, but lp is the fixed word google and no access token
   * is sent. The server tells the two apart only by lp.
   */
  public int google(Map<String, Object> extraInfos, String account) {
    int errorCode;
    if (extraInfos == null || account == null || account.isEmpty())
      return MOError.MOERROR_ARGS_ERROR; 
    String args = "devicesn=" + account + "&appid=" + this.mAppName + "&" + 
        "lp=google";
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mLoginPort, 
        this.mLoginHost, 
        this.mLoginPort, 
        "/passport/thirdLogin", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("ret");
      String error = json.getString("error");
      if (ret == 0) {
        JSONObject data = json.getJSONObject("data");
        String uid = data.getString("uid");
        String _account = data.getString("account");
        String _token = data.getString("token");
        extraInfos.put("user.id", uid);
        extraInfos.put("user.name", _account);
        extraInfos.put("user.token", _token);
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Logs in again with a stored token instead of a password, on the same /passport/login path as
   * login. The account field is rebuilt from the kind of user.
   */
  public int loginWithToken(Map<String, Object> extraInfos, MOUser user) {
    int errorCode;
    if (extraInfos == null || user == null)
      return MOError.MOERROR_ARGS_ERROR; 
    String args = "account=";
    // The guest test comes first, so a user that is both guest and quick gets the guest form. For
    // example, device abc gives account=abc@yk.
    if (user.isGuestAccount()) {
      args = args + user.getDevice() + "@yk";
    } else if (user.isQuickAccount()) {
      // A quick account bound to facebook sends device@facebookID, for example abc@123. Otherwise
      // it sends googleID@google. A plain account sends its name.
      if (user.isFacebookBound()) {
        args = args + user.getDevice() + '@' + user.getFacebookID();
      } else {
        args = args + user.getGoogleID() + "@google";
      } 
    } else {
      args = args + user.getName();
    } 
    // The token replaces the password parameter. No app key is sent.
    args = args + "&token=" + user.getToken() + "&appid=" + this.mAppName;
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mLoginPort, 
        this.mLoginHost, 
        this.mLoginPort, 
        "/passport/login", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("ret");
      String error = json.getString("error");
      if (ret == 0) {
        JSONObject data = json.getJSONObject("data");
        String uid = data.getString("uid");
        String _account = data.getString("account");
        String _token = data.getString("token");
        extraInfos.put("user.id", uid);
        extraInfos.put("user.name", _account);
        extraInfos.put("user.token", _token);
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Fetches the product list for one channel and locale from the pay server. channel may be empty
   * (only null is rejected), but langCode must be non-empty.
   */
  public int productList(Map<String, Object> extraInfos, String channel, String langCode) {
    int errorCode;
    if (extraInfos == null || channel == null || langCode == null || 
      langCode.isEmpty())
      return MOError.MOERROR_ARGS_ERROR; 
    String args = "app=" + this.mAppName + "&" + 
        "locale=" + langCode + "&" + 
        "name=" + channel;
    // Logs the full argument string before sending.
    MOLog.info("RP>%s", new Object[] { args });
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mPayPort, 
        this.mPayHost, 
        this.mPayPort, 
        "/mproduct/plist", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      // Billing replies use "r" for the result code and "d" for its text, unlike the ret/error
      // keys of the login server.
      int ret = json.getInt("r");
      String error = json.getString("d");
      // optJSONArray gives null when "products" is absent or not an array. Such a reply still
      // succeeds, but no "products" entry is added to the map.
      JSONArray products = json.optJSONArray("products");
      if (ret == 0) {
        if (products != null) {
          int length = products.length();
          MOProduct[] result = new MOProduct[length];
          // Every element must hold all ten fields, with priceAM readable as a long. One bad
          // element makes the whole call MOERROR_DATA_ERROR, and the map keeps no products.
          for (int i = 0; i < length; i++) {
            JSONObject _json = products.getJSONObject(i);
            String channel_id = _json.getString("id");
            String channel_name = _json.getString("name");
            String channel_channelName = _json.getString("channel");
            String channel_locale = _json.getString("locale");
            String channel_title = _json.getString("title");
            String channel_desc = _json.getString("desc");
            String channel_price = _json.getString("price");
            String channel_curCode = _json.getString("curCode");
            String channel_curSym = _json.getString("curSym");
            long channel_priceAM = _json.getLong("priceAM");
            // The MOProduct constructor takes name first and id last, which is not the order the
            // fields are read from JSON.
            result[i] = new MOProduct(channel_name, 
                channel_channelName, 
                channel_locale, 
                channel_title, 
                channel_desc, 
                channel_price, 
                channel_curCode, 
                channel_curSym, 
                channel_priceAM, 
                channel_id);
          } 
          // Stored as an MOProduct[] whose length equals the reply array, so an empty JSON array
          // gives a zero-length array, not a missing key.
          extraInfos.put("products", result);
        } 
        MOLog.info("RP success - %d|%s|%s", new Object[] { Integer.valueOf(ret), 
              error, (products == null) ? "" : products.toString() });
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        MOLog.info("RP failed - %d|%s", new Object[] { Integer.valueOf(ret), error });
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Like productList but for several channels, on /billing/products. The call also returns
   * MOERROR_ARGS_ERROR when plugin.getUser() reports no user.
   */
  public int requestProducts(Plugin plugin, Map<String, Object> extraInfos, String[] channels, String langCode, String[] names, String modified) {
    int errorCode;
    if (extraInfos == null || channels == null || langCode == null || 
      langCode.isEmpty())
      return MOError.MOERROR_ARGS_ERROR; 
    MOUser user = plugin.getUser();
    if (user == null)
      return MOError.MOERROR_ARGS_ERROR;
    String args = "app=" + this.mAppName + "&" + 
        "locale=" + langCode + "&" + 
        "modified=" + modified + "&" + 
        "channels=";
    // Channels are joined by commas with no trailing separator. {"a","b"} gives channels=a,b, and
    // an empty array leaves channels= with no value.
    for (int i = 0, count = channels.length; i < count; i++) {
      if (i > 0)
        args = args + ','; 
      args = args + channels[i];
    } 
    args = args + "&names=";
    // Names are joined the same way. A null array sends names= with nothing after it.
    if (names != null)
      for (int m = 0, count = names.length; m < count; m++) {
        if (m > 0)
          args = args + ','; 
        args = args + names[m];
      }  
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mPayPort, 
        this.mPayHost, 
        this.mPayPort, 
        "/billing/products", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("r");
      String error = json.getString("d");
      // optString returns an empty string when "modified" is absent, so the stored value is never
      // null.
      String _modified = json.optString("modified");
      JSONArray products = json.optJSONArray("products");
      if (ret == 0) {
        if (products != null) {
          int length = products.length();
          MOProduct[] result = new MOProduct[length];
          for (int i = 0; i < length; i++) {
            JSONObject _json = products.getJSONObject(i);
            String channel_id = _json.getString("id");
            String channel_name = _json.getString("name");
            String channel_channelName = _json.getString("channel");
            String channel_locale = _json.getString("locale");
            String channel_title = _json.getString("title");
            String channel_desc = _json.getString("desc");
            String channel_price = _json.getString("price");
            String channel_curCode = _json.getString("curCode");
            String channel_curSym = _json.getString("curSym");
            long channel_priceAM = _json.getLong("priceAM");
            result[i] = new MOProduct(channel_name, 
                channel_channelName, 
                channel_locale, 
                channel_title, 
                channel_desc, 
                channel_price, 
                channel_curCode, 
                channel_curSym, 
                channel_priceAM, 
                channel_id);
          } 
          // modified is stored only together with products. A successful reply without a products
          // array leaves out both keys.
          extraInfos.put("modified", _modified);
          extraInfos.put("products", result);
        } 
        MOLog.info("RP success - %d|%s|%s|%s", new Object[] { Integer.valueOf(ret), 
              error, _modified, (products == null) ? "" : products.toString() });
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        MOLog.info("RP failed - %d|%s", new Object[] { Integer.valueOf(ret), error });
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Creates an order on the pay server. The request body comes entirely from order.toPostString(),
   * with no app name added here.
   */
  public int createOrder(Map<String, Object> extraInfos, MOOrder order) {
    int errorCode;
    if (extraInfos == null || order == null)
      return MOError.MOERROR_ARGS_ERROR; 
    String args = order.toPostString();
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mPayPort, 
        this.mPayHost, 
        this.mPayPort, 
        "/billing/create", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("r");
      String error = json.getString("d");
      // "order" is read before ret is tested. A failure reply without an order id is therefore
      // reported as MOERROR_DATA_ERROR, not as a server error.
      String orderId = json.getString("order");
      if (ret == 0) {
        // On success, the new id is written into the caller's MOOrder and extraInfos is left
        // unchanged.
        order.setID(orderId);
        MOLog.info("CO success - %d|%s|%s", new Object[] { Integer.valueOf(ret), error, orderId });
        errorCode = 0;
      } else {
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        MOLog.info("CO failed - %d|%s|%s", new Object[] { Integer.valueOf(ret), error, orderId });
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Confirms a channel payment. extraInfos is both the input (arg.channel, arg.order and any extra
   * string entries) and, on a server failure, the place where code and message are written.
   */
  public int completeOrder(Map<String, Object> extraInfos) {
    int errorCode;
    if (extraInfos == null)
      return MOError.MOERROR_ARGS_ERROR; 
    Object channelObj = extraInfos.get("arg.channel");
    // instanceof is already false for null, so any missing or non-string value returns
    // MOERROR_ARGS_ERROR before a request is built.
    if (channelObj == null || !(channelObj instanceof String))
      return MOError.MOERROR_ARGS_ERROR; 
    String channel = (String)channelObj;
    Object orderIDObj = extraInfos.get("arg.order");
    if (orderIDObj == null || !(orderIDObj instanceof String))
      return MOError.MOERROR_ARGS_ERROR; 
    String orderID = (String)orderIDObj;
    // The fixed part goes in unencoded: app, channel and order. For example, channel c and order o
    // give app=NAME&channel=c&order=o, followed by any extra entries.
    StringBuilder sb = new StringBuilder();
    sb.append("app=");
    sb.append(this.mAppName);
    sb.append("&channel=");
    sb.append(channel);
    sb.append("&order=");
    sb.append(orderID);
    // every other string entry is forwarded as an extra URL-encoded parameter
    for (Map.Entry<String, Object> e : extraInfos.entrySet()) {
      String key = e.getKey();
      if ("arg.channel".equals(key) || "arg.order".equals(key))
        continue; 
      Object objValue = e.getValue();
      // Non-string values are skipped, such as an Integer "code" left from an earlier failure. A
      // leftover string "message" would still be sent if the same map were reused.
      if (objValue == null || !(objValue instanceof String))
        continue; 
      String v = (String)objValue;
      sb.append('&');
      // Keys are appended as they are and only values are encoded. Extra parameters come in the
      // map's iteration order.
      sb.append(key);
      sb.append('=');
      sb.append(MOUtil.encodeURL(v));
    } 
    String args = sb.toString();
    String rst = MOUtil.http_request(
        "POST", 
        443 == this.mPayPort, 
        this.mPayHost, 
        this.mPayPort, 
        "/billing/complete", 
        "", 
        args);
    if (rst == null || rst.isEmpty())
      return MOError.MOERROR_NETWORK_ERROR; 
    try {
      JSONObject json = new JSONObject(rst);
      int ret = json.getInt("r");
      String error = json.getString("d");
      // As in createOrder, the "order" field must be present even on failure, or the result
      // becomes MOERROR_DATA_ERROR.
      String channel_orderID = json.getString("order");
      if (ret == 0) {
        MOLog.info("CHO success - %d|%s|%s", new Object[] { Integer.valueOf(ret), error, channel_orderID });
        errorCode = 0;
      } else {
        // These entries go into the same map that supplied the arguments, next to arg.channel and
        // arg.order.
        extraInfos.put("code", Integer.valueOf(ret));
        extraInfos.put("message", error);
        MOLog.info("CHO failed - %d|%s", new Object[] { Integer.valueOf(ret), error });
        errorCode = MOError.MOERROR_SERVER_RET_ERROR;
      } 
    } catch (JSONException e) {
      errorCode = MOError.MOERROR_DATA_ERROR;
    } 
    return errorCode;
  }
  
  /**
   * Empty until setAppInfo runs, so a request made earlier sends an empty app name.
   */
  private String mAppName = "";
  
  private String mAppKey = "";
  
  private String mLoginHost = "";
  
  /**
   * Ports default to 0 until set runs. Port 0 does not equal 443, so it would select plain http.
   */
  private int mLoginPort;
  
  private String mPayHost = "";
  
  private int mPayPort;
}
