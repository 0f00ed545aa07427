/*
 * Acts as the single shared hub between a game and its plugins: it keeps registries of plugins,
 * auth instances, share and billing implementations, and callback listeners. Most public calls
 * wrap their arguments in a named MOEvent and pass it to trigger, which offers it to the event
 * listeners in registration order until one returns true. Setup runs in two steps:
 * init(Application) records the application and main activity and starts the transfer module and
 * lifecycle callbacks. The package-private init(MOClient, MOProgress) then applies the server
 * locale, loads the configured plugin classes (core plugin first) and initializes each one. Slot
 * messages are posted through an Android Handler and delivered later, looked up by a numeric
 * index.
 */
package com.caltanix.mosdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.sc.MOClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * MOSDK平臺類
 */
public class MOPlatform implements MOConstants {
    // 單例
    private static MOPlatform gInstance = new MOPlatform();

    // 可用語言碼
    private String[] mLocales = { "en", "zh-Hans", "zh-Hant", "ko-KR", "ja-JP" };

    // 當前語言碼
    private String mLocale = "";

    // 事件監聽器
    private Vector<MOEventListener> mEventListeners = new Vector<>();

    // 槽消息處理器
    private SlotHandler mSlotHandler = new SlotHandler();

    // 已註冊槽索引表通過槽ID映射
    private HashMap<String, Slot> mSlots = new HashMap<>();

    // 已註冊槽索引表通過消息ID映射
    private HashMap<Integer, Slot> mSlotsByIndex = new HashMap<>();

    // 槽索引
    private int mSlotIndex = 1000;

    // 插件表
    private HashMap<String, MOPlugin> mPlugins = new HashMap<>();
    // 認證表
    private HashMap<String, MOAuth> mAuths = new HashMap<>();
    // 分享實現表
    private HashMap<MOShareType, MOShare> mShares = new HashMap<>();
    // 計費方式實現表
    private HashMap<MOBillingType, MOBilling> mBillings = new HashMap<>();

    // SDK客戶端，用於讀取服務端配置
    MOClient aasClient;

    // Application實例
    private Application app;

    // 活動名稱
    private String activityName = "";

    // 平台ALC
    private MOPlatformALC alCallbacks = new MOPlatformALC();
    // 玩家表
    private HashMap<String, String> playerInfo = new HashMap<>();
    // 傳輸模塊
    private MOTransfer transfer = new MOTransfer();
    // 浮窗懸浮球顯示開關
    private boolean floatwindowItemCanBeShown = true;

    // 平台初始監聽器
    private MOInitListener mInitListener;
    // 平台登陸監聽器
    private MOLoginListener mLoginListener;
    // 平台登出監聽器
    private MOLogoutListener mLogoutListener;
    // 平台交易監聽器
    private MOTradeListener mTradeListener;
    // 平台分享監聽器
    private MOShareListener mShareListener;
    // 計費方式
    private MOBilling mBilling;

    // 單例
    @SuppressLint("UseSparseArrays")
    private MOPlatform() {
        // Nothing
    }

    /**
     * 獲取平台實例
     *
     * @return
     */
    public static MOPlatform instance() {
        // The instance is created eagerly at class load, so every caller shares the same
        // registries, listeners and slot tables.
        return gInstance;
    }

    /**
     * 判斷是否安裝了MO應用
     *
     * @param context
     * @return
     */
    public boolean isMOInstalled(Context context) {
        // A null context answers false without touching the package manager.
        if (context == null) {
            return false;
        }

        try {
            // Only whether the lookup throws matters; the returned info is ignored. The flag also
            // lets the lookup match a package that was uninstalled but kept its data.
            context.getPackageManager().getApplicationInfo("com.caltanix.mo", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * 設置當前平台語言
     *
     * @param locale 語言碼
     */
    public void setLocale(String locale) {
        // Null or empty input is ignored and leaves the current locale unchanged.
        if (locale == null || locale.isEmpty()) {
            return;
        }

        Locale loc = null;

        // Each accepted alias is normalised to one of the five codes in mLocales. For example
        // "zh-TW" becomes "zh-Hant" and "ja" becomes "ja-JP", and an unknown code such as "fr"
        // falls through to "en". So mLocale only ever holds one of those five codes.
        switch (locale) {
            case "zh-Hans":
                loc = Locale.SIMPLIFIED_CHINESE;
                break;

            case "zh-Hant":
                loc = Locale.TRADITIONAL_CHINESE;
                break;

            case "en":
                loc = Locale.ENGLISH;
                break;

            case "ja-JP":
                loc = Locale.JAPAN;
                break;

            case "ko-KR":
                loc = Locale.KOREA;
                break;

            case "zh-CN":
                locale = "zh-Hans";
                loc = Locale.SIMPLIFIED_CHINESE;
                break;

            case "zh-HK":
            case "zh-MO":
            case "zh-TW":
            case "zh-SG":
                locale = "zh-Hant";
                loc = Locale.TRADITIONAL_CHINESE;
                break;

            case "ja":
                locale = "ja-JP";
                loc = Locale.JAPAN;
                break;

            default:
                locale = "en";
                loc = Locale.ENGLISH;
                break;
        }

        if (loc == null) {
            MOLog.info("MOPlatform.setLocale: invalid - " + locale);
            return;
        }

        // Before init(Application) succeeds there is no application, so nothing changes, not even
        // mLocale, and a later call with the same code still applies it.
        Application app = getApplication();
        if (app == null) {
            return;
        }

        // The comparison uses the normalised code, so calling with "zh-CN" after "zh-Hans" does
        // nothing.
        if (mLocale.equals(locale)) {
            return;
        }

        Locale def = Locale.getDefault();

        // defStr is built only for the log line below.
        String defStr = def.getLanguage() + "-" + def.getCountry();

        MOLog.info("MOPlatform.setLocale: " + defStr + " > " + locale);

        // Both the JVM default locale and the application's Resources configuration are changed,
        // so strings resolved after this point use the new language.
        Locale.setDefault(loc);

        mLocale = locale;

        Resources resources = app.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = loc;
        resources.updateConfiguration(config, dm);
    }

    /**
     * 獲取當前平台語言碼
     *
     * @return
     */
    public String getLocale() {
        // Empty string until setLocale has applied a locale at least once.
        return mLocale;
    }

    /**
     * 獲取可用語言碼表
     *
     * @return
     */
    public String[] getLocales() {
        // Returns the internal array itself, so a caller that writes into it changes the list the
        // platform reports.
        return mLocales;
    }

    /**
     * 獲取當前Application實例
     *
     * @return Application實例，尚未初始化返回null
     */
    public Application getApplication() {
        // Stays null until init(Application) passes all of its checks.
        return app;
    }

    /**
     * 初始化平台
     *
     * @param app Application實例
     */
    public void init(Application app) {
        // Every failed check goes through initFailure, which only reaches a listener if
        // setInitListener was called before init.
        MOLog.info("MOPlatform.init");

        if (app == null) {
            initFailure("Invalid application");
            return;
        }

        if (app.getApplicationContext() == null) {
            initFailure("Invalid application context");
            return;
        }

        // The launch intent of the app's own package names the main activity. It is null when the
        // package declares no launcher activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            initFailure("Failed to get the launch intent");
            return;
        }

        ComponentName comp = intent.getComponent();
        if (comp == null) {
            initFailure("Failed to get the intent component name");
            return;
        }

        String className = comp.getClassName();
        if (className == null || className.isEmpty()) {
            initFailure("Invalid main activity name");
            return;
        }

        // activityName and app are assigned only after all checks pass. After any failure app
        // stays null, so setLocale and the second init stage cannot run.
        activityName = className;

        MOLog.info("Main activity: " + activityName);

        this.app = app;

        // The transfer module is started before the lifecycle callbacks; destroy tears them down
        // in the reverse order.
        transfer.init(this);
        alCallbacks.init(this);
    }

    /**
     * 銷毀平台資源
     */
    public void destroy() {
        // Only the two modules are torn down. The registries, listeners and application reference
        // are kept.
        alCallbacks.destroy(this);
        transfer.destroy(this);
    }

    /**
     * 添加消息監聽器
     *
     * @param listener 消息監聽器實例
     */
    public void addListener(MOEventListener listener) {
        // Duplicates are not checked. A listener added twice receives each event twice unless it
        // returns true the first time.
        if (listener == null) {
            return;
        }

        mEventListeners.addElement(listener);
    }

    /**
     * 移除消息監聽器
     *
     * @param listener 消息監聽器實例
     */
    public void removeListener(MOEventListener listener) {
        if (listener == null) {
            return;
        }

        // Vector.removeElement removes only the first occurrence, so a listener added twice needs
        // two removals.
        mEventListeners.removeElement(listener);
    }

    /**
     * 觸發消息，消息監聽器按照註冊先後順序接收消息，若當前監聽器處理返回True，後者將忽略消息
     *
     * @param event 消息實例
     */
    public void trigger(MOEvent event) {
        if (event == null) {
            return;
        }

        // The same event object is handed to each listener in turn, so listeners can write results
        // into it. getUser, for example, reads "arg.user" back after trigger returns. A listener
        // returning true stops the remaining ones from seeing the event.
        Vector<MOEventListener> tmp = mEventListeners;
        int cnt = tmp.size();

        for (int i = 0; i < cnt; i++) {
            MOEventListener cur = tmp.elementAt(i);
            if (cur.eventTriggered(event)) {
                break;
            }
        }
    }

    /**
     * 註冊消息接收槽
     *
     * @param id       槽ID，需保證名稱空間內唯一
     * @param listener 該槽的消息監聽器
     * @return
     */
    public boolean slotRegister(final String id, MOSlotListener listener) {
        // A null or empty id, or a null listener, is rejected with false and nothing changes.
        if (id == null || id.isEmpty()) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        HashMap<String, Slot> tmpSlots = mSlots;
        HashMap<Integer, Slot> tmpSlotsByIndex = mSlotsByIndex;

        // Re-registering an existing id only swaps the listener and keeps its index, so messages
        // already queued for that slot reach the new listener.
        if (tmpSlots.containsKey(id)) {
            Slot slot = tmpSlots.get(id);
            slot.mListener = listener;
        } else {
            // New slots take the next index counting up from 1000. Indices are never reused:
            // register A (1000), register B (1001), unregister A, register A again, and A gets
            // 1002.
            int index = mSlotIndex;
            ++mSlotIndex;

            Slot slot = new Slot();
            slot.mIndex = index;
            slot.mId = id;
            slot.mListener = listener;

            // Both maps must stay in step, because slotMessage looks slots up by id while the
            // handler looks them up by index.
            tmpSlots.put(id, slot);
            tmpSlotsByIndex.put(index, slot);
        }
        return true;
    }

    /**
     * 註銷消息接收槽
     *
     * @param id 槽ID
     */
    public void slotUnregister(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }

        HashMap<String, Slot> tmpSlots = mSlots;
        Slot slot = tmpSlots.get(id);
        if (slot == null) {
            return;
        }

        HashMap<Integer, Slot> tmpSlotsByIndex = mSlotsByIndex;

        // Removing both entries means messages already queued for this index are dropped by the
        // handler, whose index lookup then returns null.
        tmpSlots.remove(slot.mId);
        tmpSlotsByIndex.remove(slot.mIndex);
    }

    /**
     * 發送消息至指定槽，槽對應的消息回調將異步處理
     *
     * @param id     槽ID
     * @param params 待發送的參數表
     * @return
     */
    @SuppressWarnings("unchecked")
    public boolean slotMessage(final String id, Map<String, Object> params) {
        if (id == null || id.isEmpty()) {
            return false;
        }

        // Only slots registered at call time can be messaged; the listener runs later, not inside
        // this call.
        Slot slot = mSlots.get(id);
        if (slot == null) {
            MOLog.info("MOPlatform.slotSend: invalid slot id - " + id);
            return false;
        }

        // Message.obtain(handler) sets the handler as target. what carries the slot index and obj
        // carries params unchanged, which may be null. The handler was built with the no-argument
        // Handler constructor while the singleton was being created, so it uses the Looper of the
        // thread that first loaded this class.
        Message msg = Message.obtain(mSlotHandler);
        msg.what = slot.mIndex;
        msg.obj = params;
        msg.sendToTarget();
        return true;
    }

    /**
     * 查詢消息接收槽註冊狀態
     *
     * @param id 槽ID
     * @return true表明已註冊，false表現未註冊
     */
    public boolean sloExists(String id) {
        // Same membership test that slotMessage uses before posting.
        if (id == null || id.isEmpty()) {
            return false;
        }

        return mSlots.containsKey(id);
    }

    /**
     * 獲取服務端配置值，若指定鍵值不存在，返回null
     *
     * @param key 服務端配置鍵
     * @return 服務端配置值
     */
    public String getValue(String key) {
        // Returns null when the key is empty or no client has been attached yet.
        if (key == null || key.isEmpty()) {
            return null;
        }

        MOClient client = aasClient;
        if (client == null) {
            return null;
        }

        // This one key is answered from client.getApp() as a decimal string instead of from the
        // configuration values.
        if (key.equals("mosdk_app_name")) {
            return Long.toString(client.getApp());
        }

        return client.getValue(key);
    }

    /**
     * 獲取服務端Boolean配置值
     *
     * @param key          服務端配置鍵
     * @param defaultValue 若鍵不存在的默認返回值
     * @return 服務端配置值
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // Only missing or empty values fall back to defaultValue. Any other value is true only for
        // the six exact spellings below, so "Yes" or "1" gives false.
        String value = getValue(key);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        if (value.equals("Y") ||
                value.equals("y") ||
                value.equals("YES") ||
                value.equals("yes") ||
                value.equals("TRUE") ||
                value.equals("true")) {
            return true;
        }

        return false;
    }

    /**
     * 獲取服務端Int配置值
     *
     * @param key          服務端配置鍵
     * @param defaultValue 若鍵不存在或值解析失敗的默認返回值
     * @return 服務端配置值
     */
    public int getInt(String key, int defaultValue) {
        String value = getValue(key);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        // Parsing is delegated to MOUtil.intValue, which receives defaultValue as its fallback.
        return MOUtil.intValue(value, defaultValue);
    }

    /**
     * 添加一個平台插件，若已存在相同ID的插件返回false，否則返回true
     *
     * @param plugin 待註冊的插件實例
     * @return true表明註冊成功，其它返回false
     */
    public boolean addPlugin(MOPlugin plugin) {
        if (plugin == null) {
            return false;
        }

        HashMap<String, MOPlugin> tmp = mPlugins;
        // The plugin's own id is the map key. On a duplicate id the plugin already registered is
        // kept and the new one is refused.
        String pluginId = plugin.pluginId();

        if (tmp.containsKey(pluginId)) {
            MOLog.info("MOPlatform.addPlugin: plugin exists - " + pluginId);
            return false;
        }

        tmp.put(pluginId, plugin);
        return true;
    }

    /**
     * 移除一個平台插件
     *
     * @param plugin 待移除的插件實例
     */
    public void removePlugin(MOPlugin plugin) {
        if (plugin == null) {
            return;
        }

        // Removal is by id, so it removes whatever plugin is registered under that id, even a
        // different instance.
        removePlugin(plugin.pluginId());
    }

    /**
     * 移除指定ID的平台插件
     *
     * @param pluginId 待移除的插件ID
     */
    public void removePlugin(String pluginId) {
        if (pluginId == null || pluginId.isEmpty()) {
            return;
        }

        mPlugins.remove(pluginId);
    }

    /**
     * 根據指定ID查找平台插件
     *
     * @param pluginId 待查找的插件的唯一ID
     * @return 若指定ID無效或相關插件未註冊，返回null；其它返回查找到的平台插件實例
     */
    public MOPlugin getPlugin(String pluginId) {
        // No validation here: an unknown id simply yields null from the map.
        return mPlugins.get(pluginId);
    }

    /**
     * 查找指定ID的平台插件是否已註冊
     *
     * @param pluginId 待查找的插件的唯一ID
     * @return true表明已註冊；否則查找失敗或指定ID無效
     */
    public boolean hasPlugin(String pluginId) {
        return mPlugins.containsKey(pluginId);
    }

    /**
     * 獲取已註冊插件數量
     *
     * @return 已註冊插件數量
     */
    public int getPluginsCount() {
        return mPlugins.size();
    }

    /**
     * 獲取已註冊插件ID
     *
     * @return 已註冊ID數組
     */
    public String[] getPluginIds() {
        HashMap<String, MOPlugin> tmp = mPlugins;
        // Returns a new array of the ids. Its order follows HashMap iteration, not the order
        // plugins were added.
        return tmp.keySet().toArray(new String[tmp.size()]);
    }

    /**
     * 添加一個認證實例，若已存在相同ID的實例則替換
     *
     * @param auth 待添加的認證實例
     * @return 添加成功與否
     */
    public boolean addAuth(MOAuth auth) {
        if (auth == null) {
            return false;
        }

        // Unlike addPlugin, an existing entry with the same id is silently replaced.
        mAuths.put(auth.authId(), auth);

        return true;
    }

    /**
     * 從認證註冊表中移除一個認證實例
     *
     * @param auth 待移除的認證實例
     */
    public void removeAuth(MOAuth auth) {
        if (auth == null) {
            return;
        }

        removeAuth(auth.authId());
    }

    /**
     * 從認證註冊表中移除一個認證實例
     *
     * @param authId 認證實例ID
     */
    public void removeAuth(String authId) {
        if (authId == null || authId.isEmpty()) {
            return;
        }

        mAuths.remove(authId);
    }

    /**
     * 獲取認證實例
     *
     * @param authId 認證實例ID，若為空字符串，則返回null
     * @return 認證實例
     */
    public MOAuth getAuth(String authId) {
        if (authId == null || authId.isEmpty()) {
            return null;
        }

        return mAuths.get(authId);
    }

    /**
     * 查詢判斷指定ID的認證實例是否已註冊
     *
     * @param authId 認證實例ID
     * @return true表明已註冊，否則為未註冊或指定ID無效
     */
    public boolean hasAuth(String authId) {
        if (authId == null || authId.isEmpty()) {
            return false;
        }

        return mAuths.containsKey(authId);
    }

    /**
     * 獲取已註冊認證數量
     *
     * @return 認證註冊數量
     */
    public int getAuthsCount() {
        return mAuths.size();
    }

    /**
     * 獲取已註冊認證實例ID
     *
     * @return 已註冊認證實例ID數組
     */
    public String[] getAuthIds() {
        HashMap<String, MOAuth> tmp = mAuths;
        return tmp.keySet().toArray(new String[tmp.size()]);
    }

    /**
     * 設置計費方式接口實現
     */
    public void setBilling(MOBilling billing) {
        // This single billing is separate from the per-type map filled by setBillings;
        // canProcessPayments and isProcessPayments consult only this one.
        mBilling = billing;
    }

    /**
     * 獲取當前計費方式接口實現，可判斷是否已設置計費方式接口實現
     */
    public MOBilling getBilling() {
        return mBilling;
    }

    /**
     * 查詢當前計費方式接口實現，是否已設置
     */
    public boolean isBillingSet() {
        return mBilling != null;
    }

    /**
     * 設置計費方式接口實現
     */
    public void setBillings(MOBillingType type, MOBilling billing) {
        // Any existing implementation for the same type is replaced.
        mBillings.put(type, billing);
    }

    /**
     * 獲取計費方式接口實現
     */
    public MOBilling getBilling(MOBillingType type) {
        // Equivalent to a plain get: an unmapped type returns null.
        if (mBillings.containsKey(type)) {
            return mBillings.get(type);
        } else {
            return null;
        }
    }

    /**
     * 獲取所有計費方式接口實現
     */
    public HashMap<MOBillingType, MOBilling> getBillings() {
        // Returns the live map, so changes made by the caller alter the platform's own table.
        return mBillings;
    }

    /**
     * 銷毀事件，通知所有插件
     *
     * @param activity 啓動此事件的Activity
     */
    public void onDestroy(Context activity) {
        // Every plugin is notified, with no early stop, in HashMap key order.
        HashMap<String, MOPlugin> tmp = mPlugins;
        Iterator iter = tmp.keySet().iterator();
        while (iter.hasNext()) {
            MOPlugin plg = tmp.get(iter.next());
            plg.pluginOnDestroy(activity);
        }
    }

    /**
     * 激活事件，依次通知插件，插件返回true時停止
     *
     * @param activity 啓動此事件的Activity
     */
    public void active(Context activity) {
        // Stops at the first plugin that returns true, so later plugins are not told. The order is
        // HashMap key order, not load order.
        HashMap<String, MOPlugin> tmp = mPlugins;
        Iterator iter = tmp.keySet().iterator();
        while (iter.hasNext()) {
            MOPlugin plg = tmp.get(iter.next());
            if (plg.pluginActived(activity)) {
                return;
            }
        }
    }

    /**
     * 冻结事件，依次通知插件，插件返回true時停止
     *
     * @param activity 啓動此事件的Activity
     */
    public void inactive(Context activity) {
        HashMap<String, MOPlugin> tmp = mPlugins;
        Iterator iter = tmp.keySet().iterator();
        while (iter.hasNext()) {
            MOPlugin plg = tmp.get(iter.next());
            if (plg.pluginInactived(activity)) {
                return;
            }
        }
    }

    /**
     * Activity返回結果回調
     */
    public boolean onActivityResult(Activity activity, int reqCode, int resultCode, Intent data) {
        // True means some plugin handled the result. False means no plugin claimed this request
        // code.
        for (Map.Entry<String, MOPlugin> entry : mPlugins.entrySet()) {
            if (entry.getValue().pluginActivityResult(activity, reqCode, resultCode, data)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 新意圖回調
     */
    public boolean onNewIntent(Activity activity, Intent intent) {
        for (Map.Entry<String, MOPlugin> entry : mPlugins.entrySet()) {
            if (entry.getValue().pluginNewIntent(activity, intent)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 設置初始化回調，若未調用此接口，初始化完成後不產生回調
     */
    public void setInitListener(MOInitListener listener) {
        // The listener is read when a callback fires, so it must be set before init for init
        // results to be reported.
        mInitListener = listener;
    }

    /**
     * 獲取初始化回調，無初始化回調，返回null
     */
    public MOInitListener getInitListener() {
        return mInitListener;
    }

    /**
     * 設置登陸監聽器
     */
    public void setLoginListener(MOLoginListener listener) {
        mLoginListener = listener;
    }

    /**
     * 獲取登陸監聽器，無登陸監聽器，返回null
     */
    public MOLoginListener getLoginListener() {
        return mLoginListener;
    }

    /**
     * 設置登出監聽器
     */
    public void setLogoutListener(MOLogoutListener listener) {
        mLogoutListener = listener;
    }

    /**
     * 獲取登出監聽器，無登出監聽器，返回null
     */
    public MOLogoutListener getLogoutListener() {
        return mLogoutListener;
    }

    /**
     * 設置交易過程監聽器
     */
    public void setTradeListener(MOTradeListener listener) {
        mTradeListener = listener;
    }

    /**
     * 獲取交易過程監聽器，無交易過程監聽器，返回null
     */
    public MOTradeListener getTradeListener() {
        return mTradeListener;
    }

    /**
     * 設置分享過程監聽器
     */
    public void setShareListener(MOShareListener listener) {
        mShareListener = listener;
    }

    /**
     * 獲取分享過程監聽器，無分享過程監聽器，返回null
     */
    public MOShareListener getShareListener() {
        return mShareListener;
    }

    /**
     * 主動登陸遊戲
     *
     * @param context
     */
    public void login(Context context) {
        // Without a login listener nothing happens and no failure can be reported. A null context
        // is reported through loginFailure.
        MOLoginListener listener = mLoginListener;
        if (listener == null) {
            MOLog.info("MOPlatform.login: invalid listener");
            return;
        }

        if (context == null) {
            MOLog.info("MOPlatform.login: invalid context");
            listener.loginFailure(new MOError(MOError.MOERROR_ARGS_ERROR, "Invalid context"));
            return;
        }

        // The context travels in the event under "arg.context"; the login itself is left to
        // whichever event listener handles it.
        MOEvent event = new MOEvent(this, "event.platform.login");
        event.put("arg.context", context);
        trigger(event);
    }

    /**
     * 登出遊戲
     *
     * @param context
     */
    public void logout(Context context) {
        // Logout also requires the login listener and reports a bad context through its
        // loginFailure callback.
        MOLoginListener listener = mLoginListener;
        if (listener == null) {
            MOLog.info("MOPlatform.logout: invalid listener");
            return;
        }

        if (context == null) {
            MOLog.info("MOPlatform.logout: invalid context");
            listener.loginFailure(new MOError(MOError.MOERROR_ARGS_ERROR, "Invalid context"));
            return;
        }

        MOEvent event = new MOEvent(this, "event.platform.logout");
        event.put("arg.context", context);
        trigger(event);
    }

    /**
     * 查詢是否已登陸遊戲
     *
     * @return 登陸遊戲返回true，否則返回false
     */
    public boolean logined() {
        // Each call dispatches a fresh user query event through getUser.
        return getUser() != null;
    }

    /**
     * 顯示用戶中心徽標
     *
     * @param activity  啓動顯示的活動
     * @param placement 徽標的位置
     */
    public void showUserCenterLogo(Activity activity, MOLogoPlace placement) {
        MOEvent evt = new MOEvent(this, "event.platform.uc.logo");
        evt.put("arg.activity", activity);
        evt.put("arg.place", placement);
        trigger(evt);
    }

    /**
     * 打開用戶中心
     *
     * @param activity 啓動顯示的活動
     */
    public void showUserCenter(Activity activity) {
        MOEvent evt = new MOEvent(this, "event.platform.uc");
        evt.put("arg.activity", activity);
        trigger(evt);
    }

    /**
     * 獲取當前登陸的用戶實例，未登陸返回null
     *
     * @return 當前登陸的用戶實例，未登陸返回null
     */
    public MOUser getUser() {
        // The event starts empty and acts as a query. The result is whatever a listener stored
        // under "arg.user", and null is returned if nothing was stored or the value is not an
        // MOUser.
        MOEvent evt = new MOEvent(this, "event.platform.user");
        trigger(evt);

        Object arg = evt.get("arg.user");
        if (arg == null) {
            return null;
        }

        if (!(arg instanceof MOUser)) {
            return null;
        }

        return (MOUser) arg;
    }

    /**
     * 請求支付產品表
     *
     * @param activity 啓動請求的Activity
     */
    public void requestProducts(Activity activity) {
        MOEvent evt = new MOEvent(this, "event.platform.products");
        evt.put("arg.activity", activity);
        trigger(evt);
    }

    /**
     * 顯示支付方式列表
     *
     * @param activity 指定啓動希望顯示支付列表的Activity
     */
    public void showPaymentList(Activity activity, MOProduct product, Map<String, String> params) {
        MOEvent evt = new MOEvent(this, "event.platform.paymentlist");
        evt.put("arg.activity", activity);
        evt.put("arg.product", product);
        evt.put("arg.params", params);
        trigger(evt);
    }

    /**
     * 購買產品
     */
    public void buyProduct(Activity activity, MOProduct product, Map<String, String> params) {
        MOTradeListener listener = mTradeListener;
        if (listener == null) {
            MOLog.info("MOPlatform.buyProduct: invalid trade listener");
            return;
        }

        if (activity == null) {
            listener.buyProductFailure(new MOError(MOError.MOERROR_ARGS_ERROR, "Activity is null"));
            return;
        }

        if (product == null) {
            listener.buyProductFailure(new MOError(MOError.MOERROR_PRODUCT_INVALID, "MOProduct is null"));
            return;
        }

        // Each optional parameter ends up as a string and never null. With params null, or with a
        // key missing or empty, the value stays "".
        String server = "";
        String role = "";
        String extra1 = "";
        String extra2 = "";

        if (params != null) {
            server = params.get("server");
            if (server == null || server.isEmpty()) {
                server = "";
            }

            role = params.get("role");
            if (role == null || role.isEmpty()) {
                role = "";
            }

            extra1 = params.get("extra1");
            if (extra1 == null || extra1.isEmpty()) {
                extra1 = "";
            }

            extra2 = params.get("extra2");
            if (extra2 == null || extra2.isEmpty()) {
                extra2 = "";
            }
        }

        // The event name is chosen by server configuration. Exactly "Y" sends the web-pay start
        // event, while "y", any other value or no client sends the purchase event.
        String thirdpay = getValue("mosdk_gppackage_thirdpay_enable");
        MOEvent evt;
        if (thirdpay != null && thirdpay.equals("Y")) {
            evt = new MOEvent(this, "event.platform.webpay.start");
        } else {
            evt = new MOEvent(this, "event.platform.purcharse");
        }

        // Both event names carry the same argument keys.
        evt.put("arg.activity", activity);
        evt.put("arg.product", product);
        evt.put("arg.server", server);
        evt.put("arg.role", role);
        evt.put("arg.extra.1", extra1);
        evt.put("arg.extra.2", extra2);
        trigger(evt);
    }

    /**
     * 查詢是否可以進行支付
     *
     * @return 可支付返回True，否則返回False
     */
    public boolean canProcessPayments() {
        // Only the single billing set through setBilling is consulted, not the per-type map.
        MOBilling billing = mBilling;
        if (billing == null) {
            MOLog.info("canProcessPayments: invalid billing");
            return false;
        }

        return billing.canProcessPayments();
    }

    /**
     * 查詢當前平臺是否正在交易中
     *
     * @return 交易中返回True，否則返回False
     */
    public boolean isProcessPayments() {
        MOBilling billing = mBilling;
        if (billing == null) {
            MOLog.info("isProcessPayments: invalid billing");
            return false;
        }

        return billing.isProcessPayments();
    }

    /**
     * 獲取指定類型的分享實現
     * @param type 分享類型
     * @return 指定類型分享實現，若未實現，返回null
     */
    public MOShare getShare(MOShareType type) {
        // An unregistered type returns null.
        if (mShares.containsKey(type)) {
            return mShares.get(type);
        } else {
            return null;
        }
    }

    /**
     * 設置指定類型的分享實現
     * @param type 分享類型
     * @param share 分享實現實例
     * @return 設置成功返回True，否則返回False
     */
    public boolean setShare(MOShareType type, MOShare share) {
        // Unlike setBillings, the first implementation registered for a type is kept and later
        // ones are refused.
        if (mShares.containsKey(type)) {
            MOLog.info("MOPlatform.setShare: share exists - " + type);
            return false;
        }
        if (share == null) {
            MOLog.info("MOPlatform.setShare: share object is null");
            return false;
        }
        mShares.put(type, share);
        return true;
    }

    /**
     * 啓動分享
     * @param activity 分享界面所歸屬的Activity
     * @param type 分享類型
     * @param params 分享信息Bundle
     */
    public void share(Activity activity, MOShareType type, Bundle params) {
        // An unregistered type is only logged; the share listener is not called.
        if (mShares.containsKey(type)) {
            mShares.get(type).share(activity, params);
        } else {
            MOLog.info("MOPlatform.share: share not exists - " + type);
        }
    }

    /**
     * 獲取主Activity名稱
     *
     * @return Activity名稱
     */
    public String getMainActivityName() {
        // Empty until init(Application) succeeds.
        return activityName;
    }

    /**
     * 獲取傳輸模塊
     *
     * @return MOTransfer
     */
    public MOTransfer getTransfer() {
        return transfer;
    }

    /**
     * 初始化平台服務，設置語言並加載、初始化插件
     *
     * @param client   SDK客戶端
     * @param progress
     * @return 成功返回true，其它返回false
     */
    boolean init(MOClient client, MOProgress progress) {
        // Requires init(Application) to have succeeded first, because app is dereferenced
        // immediately.
        Context ctx = app.getApplicationContext();

        // Each stage raises the progress maximum before it starts and advances it when done;
        // loadPlugins and initPlugins add their own steps.
        progress.incrementMax(1);
        progress.setDesc("set locale");

        // The server-provided locale wins. When it is missing or empty, "zh-Hant" is applied.
        String locale = client.getValue("mosdk_locale");
        MOLog.info("client.getValue(ARG_MOSDK_LOCALE)" + locale);
        if (locale != null && !locale.isEmpty()) {
            MOLog.info("MOPlatform.init: locale - " + locale);
            setLocale(locale);
        } else {
            MOLog.info("MOPlatform.init: default locale");
            setLocale("zh-Hant");
        }

        progress.incrementProgress(1);

        // 附加網頁支付與懸浮窗插件
        String plugins = client.getValue("mosdk_plugins");
        // The web-pay and float-window plugin classes are appended only to a non-empty server
        // list. For example "a.B" becomes "a.B;…webpay.Plugin;…floatwindow.Plugin", while an
        // absent list still fails below.
        if (plugins != null && !plugins.isEmpty())
            plugins += ";com.caltanix.mosdk.webpay.Plugin" + ";com.caltanix.mosdk.floatwindow.Plugin";
        MOLog.info("client.getValue(ARG_MOSDK_PLUGINS) = " + plugins);

        if (plugins == null || plugins.isEmpty()) {
            progress.setDesc("Invalid plugins");
            return false;
        }

        if (!loadPlugins(plugins, progress)) {
            return false;
        }

        // Plugins are initialized only after every one of them has loaded.
        return initPlugins(ctx, progress);
    }

    /**
     * 初始化成功
     */
    void initSuccess() {
        // Without an init listener, success is only logged.
        MOLog.info("MOPlatform.initSuccess");

        MOInitListener listener = mInitListener;
        if (listener == null) {
            return;
        }

        listener.initSuccess(this);
    }

    /**
     * 初始化失敗
     *
     * @param errmsg
     */
    void initFailure(String errmsg) {
        // A null message becomes "" and is wrapped in an internal-error MOError.
        if (errmsg == null) {
            errmsg = "";
        }

        MOLog.info("MOPlatform.initFailure: " + errmsg);

        MOInitListener listener = mInitListener;
        if (listener == null) {
            return;
        }

        listener.initFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, errmsg));
    }

    /**
     * 加載插件，Morlia插件總是最先加載
     */
    public boolean loadPlugins(String plugins, MOProgress progress) {
        // The core plugin is always loaded first. Its class name is skipped in the configured list
        // below so it is not loaded a second time.
        progress.incrementMax(1);
        progress.setDesc("Load plugin: " + "com.caltanix.mosdk.caltanix.Plugin");
        if (!loadPlugin("com.caltanix.mosdk.caltanix.Plugin")) {
            progress.setDesc("Invalid plugin: " + "com.caltanix.mosdk.caltanix.Plugin");
            return false;
        }
        progress.incrementProgress(1);

        // String.split drops trailing empty segments, so a trailing ';' is harmless. An empty
        // segment in the middle, however, is passed on as an empty class name.
        String[] array = plugins.split(";");

        progress.incrementMax(array.length + 1);

        for (String name : array) {
            if (!"com.caltanix.mosdk.caltanix.Plugin".equals(name)) {
                progress.setDesc("Load plugin: " + name);
                if (!loadPlugin(name)) {
                    progress.setDesc("Invalid plugin: " + name);
                    return false;
                }
                progress.incrementProgress(1);
            }
        }

        // The description is cleared only on success. On failure it keeps naming the failing
        // plugin, and plugins loaded before it stay registered.
        progress.setDesc("");

        return true;
    }

    /**
     * 加載指定插件類
     *
     * @param plugin 插件實現類
     * @return
     */
    private boolean loadPlugin(String plugin) {
        // The class is instantiated by name through MOUtil.newInstance. A null result, or an id
        // that is already registered, makes the load fail.
        MOPlugin pl = (MOPlugin) MOUtil.newInstance(plugin, MOPlugin.class);
        if (pl == null) {
            return false;
        }
        return addPlugin(pl);
    }

    /**
     * 初始化插件
     *
     * @param ctx
     * @param progress
     * @return
     */
    private boolean initPlugins(Context ctx, MOProgress progress) {
        // Plugins are initialized in HashMap key order. The first pluginInit that returns false
        // aborts the loop, and later plugins are left uninitialized.
        HashMap<String, MOPlugin> tmp = mPlugins;
        Iterator<String> iter = tmp.keySet().iterator();

        progress.incrementMax(tmp.size());

        while (iter.hasNext()) {
            String id = iter.next();
            progress.setDesc("Init plugin: " + id);
            if (!tmp.get(id).pluginInit(ctx)) {
                progress.setDesc("Init plugin failed: " + id);
                return false;
            }
            progress.incrementProgress(1);
        }

        progress.setDesc("");

        return true;
    }

    /**
     * 顯示所有FAQs問題
     *
     * @param activity 指定啓動希望顯示FAQs界面的Activity
     */
    public void showFAQs(Activity activity) {
        // The activity is stored under "arg_helpshft_activity", the same key showConversation
        // uses.
        MOEvent evt = new MOEvent(this, "event.platform.helpshdt.showFAQs");
        evt.put("arg_helpshft_activity", activity);
        trigger(evt);
    }

    /**
     * 顯示一對一客服會話
     *
     * @param activity 指定啓動希望顯示客服會話界面的Activity
     */
    public void showConversation(Activity activity) {
        MOEvent evt = new MOEvent(this, "event.platform.helpshft.showConversation");
        evt.put("arg_helpshft_activity", activity);
        trigger(evt);
    }

    /**
     * 請求android 權限
     *
     * @param activity
     */
    public void requestPermissions(Activity activity) {
        // The permission list travels in the event; the actual request is made by whichever
        // listener handles it.
        MOEvent evt = new MOEvent(this, "event.platform.request.multiply.permissions");
        evt.put("arg_platform_reuqest_permission_activity", activity);
        evt.put("arg_platform_reuqest_permission_permission", new String[]{
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
                "android.permission.READ_LOGS",
                "android.permission.SYSTEM_ALERT_WINDOW"});

        trigger(evt);
    }

    /**
     * 请求权限回调
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @return
     */
    public boolean onRequestPermissionsResult(final Activity activity, final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Plugin plugin = (Plugin) MOPlatform.instance().getPlugin("com.caltanix.mosdk.caltanix.Plugin");

        return false;
    }

    /**
     * 展示悬浮窗
     *
     * @param activity
     */
    public void showFloatWindow(Activity activity, MOGameUser gameUser) {

        // The float window is shown only when server config "mosdk_fw_enable" is exactly "Y".
        // Without a client, getValue returns null and nothing happens.
        if (!"Y".equals(MOPlatform.instance().getValue("mosdk_fw_enable"))) {
            return;
        }

        MOEvent evt = new MOEvent(this, "event.platform.floatwindow.showfloatwindow");
        evt.put("arg_floatwindow_activity", activity);
        evt.put("arg_floatwindow_gameuser", gameUser);
        this.trigger(evt);
    }

    /**
     * 隱藏悬浮窗
     *
     * @param activity
     */
    public void dismisFloatWindow(Activity activity) {

        // Unlike showFloatWindow, dismissal does not check server configuration.
        MOEvent evt = new MOEvent(this, "EVENT_floatwindow_dismissfloatwindow");
        evt.put("arg_floatwindow_activity", activity);
        this.trigger(evt);
    }

    /**
     * 展示公告信息
     *
     * @param activity
     */
    public void showAnnouncement(Activity activity) {
        // The dialog is built and shown at once on the calling thread, which must be the UI thread
        // as Android dialogs require.
        DLAnnouncementDialog dialog = new DLAnnouncementDialog(activity);
        dialog.show();
    }

    /**
     * 懸浮球是否已展開
     *
     * @param context
     * @return
     */
    public boolean floatWindowExpaned(Context context) {
        // The context is ignored. The flag starts true, so this reports false until
        // disableFloatWondowToShow is called.
        return !floatwindowItemCanBeShown;
    }

    /**
     * 主動關閉懸浮球展示
     *
     * @param context
     */
    public void disableFloatWondowToShow(Context context) {
        floatwindowItemCanBeShown = false;
    }

    /**
     * 主動展示浮窗
     *
     * @param context
     */
    public void enableFloatWondowToShow(Context context) {
        floatwindowItemCanBeShown = true;
    }


    /**
     * Declared static so it holds no reference to an outer instance; it reaches the slot table
     * through the singleton.
     */
    private static class SlotHandler extends Handler {
        SlotHandler() {
            // Nothing
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the slot index set by slotMessage. An index no longer registered is
            // silently ignored, and obj is cast back to the params map posted with it.
            HashMap<Integer, Slot> tmp = MOPlatform.instance().mSlotsByIndex;
            Slot slot = tmp.get(msg.what);
            if (slot != null) {
                slot.mListener.slotHandled(slot.mId, (Map<String, Object>) msg.obj);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 框架自定义统计事件统计
     *
     * @param event
     */
    public void customEventStatistics(Context context, String event) {
        // A null context is only logged. The event name is passed on without checks.
        if (context == null) {
            MOLog.info("mosdk: customEventStatistics context == null");
            return;
        }
        MOEvent evt = new MOEvent(this, "event.platform.event.statistics");
        evt.put("arg.context", context);
        evt.put("arg.event.statistics.name", event);
        trigger(evt);
    }



    /**
     * 所在游戏服
     *
     * @param context
     */
    public void selectGameServer(Context context) {
        // Each of these three helpers sends a fixed statistics name through customEventStatistics.
        customEventStatistics(context, "gameserver");
    }

    /**
     * 创角
     *
     * @param context
     */
    public void createRole(Context context) {
        customEventStatistics(context, "role");
    }

    /**
     * 通过新手引导
     *
     * @param context
     */
    public void throughTheNoviceTutorial(Context context) {
        customEventStatistics(context, "novicetutorial");
    }

    /**
     * 框架版本
     *
     * @return
     */
    public String getVersion() {
        // A constant string, not read from server configuration.
        return "1.0.20021";
    }

    /**
     * 提交玩家信息
     *
     * @param infomations
     */
    public void submitPlayerInfo(Map<String, String> infomations) {
        if (infomations == null) {
            return;
        }
        // Merges into the stored map. Keys given again are overwritten and keys not given are
        // kept; a null argument is ignored.
        playerInfo.putAll(infomations);
    }

    /**
     * One Slot object is shared by both lookup maps, so changing its listener is seen through
     * either map.
     */
    private class Slot {
        public int mIndex;
        public String mId;
        public MOSlotListener mListener;
    }
}
