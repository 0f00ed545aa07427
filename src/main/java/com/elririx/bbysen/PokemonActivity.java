/*
 * Hosts an HTML5 game from the app's assets in a full-screen portrait Crosswalk view (or a system
 * WebView) and connects it to native sign-in, store, sharing, help and audio services. Startup
 * registers this activity as every MOPlatform listener. A successful init starts login, and
 * loginSuccess stores the account id and token, pushes them into the page as a javascript: call
 * through enterGame, then requests the product list. The page reads state back through the "host"
 * bridge object, polling GetProducts until a product callback has filled productValue, then
 * calling pay with one of those identifiers. Once mInit is set, lifecycle events are forwarded to
 * the page's onResume, onPause and leaveGame functions.
 */
package com.elririx.bbysen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOInitListener;
import com.caltanix.mosdk.MOLoginListener;
import com.caltanix.mosdk.MOLogoutListener;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOShare;
import com.caltanix.mosdk.MOShareListener;
import com.caltanix.mosdk.MOShareType;
import com.caltanix.mosdk.MOTradeListener;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkLauncher;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Implements every SDK listener itself, so all init, login, share and store callbacks land here
 * and update the session, token and product fields that the bridge object reads.
 */
public class PokemonActivity extends Activity implements MOInitListener, MOLoginListener, MOLogoutListener, MOShareListener, MOTradeListener, ActivityCompat.OnRequestPermissionsResultCallback
{
    private XWalkView mXWalkView;
    private NativeAudio mAudio;
    private WebView mWebView;
    private ProgressDialog dialog = null;
    /**
     * Becomes true on the first enterGame and never goes back to false; it gates lifecycle
     * forwarding to the page and makes initXWalk replay enterGame for a view created after login.
     */
    private boolean mInit = false;
    private boolean mLoginUpdate = false;
    private String mUrl = "file:///android_asset/index.html";
    private String mSessionId;
    private String mToken;
    private String mDeviceId;
    /**
     * Starts as "webgl" and is switched to "canvas" in onCreate on x86 devices; the page reads it
     * through getRenderMode.
     */
    private String mRenderMode = "webgl";
    ArrayList<MOProduct> mProducts;
    /**
     * False while a product request is outstanding, so GetProducts returns an empty string; either
     * product callback sets it back to true.
     */
    private boolean isGetProduect = false;
    private boolean hasExitBox;
    private boolean isinit;
    ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
    /**
     * Products serialized as "identifier#price#floatPrice" entries joined by ';', built by the
     * product callbacks.
     */
    private String productValue = "";
    /**
     * Contents of the asset res.list with lines joined by '\n', or null if the asset could not be
     * read.
     */
    private String mLocalResList;

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper; bridge methods post Runnables here to leave the JavaScript calling thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    enterGame();
                    break;
                }
                case 2: {
                    login();
                    break;
                }
                case 3: {
                    logout();
                }
                case 4: {
                    RequestProduct();
                }
                case 6: {
                    showFAQ();
                }
                case 7: {
                    showConversation();
                    break;
                }
            }
        }
    };

    /**
     * Hands the current session id and token to the page's enterGame function, and asks the SDK to
     * log in first if it has no session.
     */
    void enterGame() {
        // Set before any view check, so that a login finishing before the Crosswalk view exists is
        // replayed by initXWalk once the view is built.
        mInit = true;
        MOPlatform moPlatform = MOPlatform.instance();
        if (!moPlatform.logined()) {
            moPlatform.login(this);
        }
        // Only the session id is written to the log; the token is left out.
        Log.d("Pokemon", "javascript:enterGame('" + mSessionId + "', ...)");
        // When neither view exists yet, as while the x86 runtime is still being fetched, this call
        // reaches no page; the mInit flag above covers that case.
        if (mXWalkView != null) {
            mXWalkView.loadUrl("javascript:enterGame('" + mSessionId + "', '" + mToken + "')");
        }
        else if (mWebView != null) {
            mWebView.loadUrl("javascript:enterGame('" + mSessionId + "', '" + mToken + "')");
        }
    }

    /**
     * The logined check keeps repeated calls from opening a second login flow while a session
     * exists.
     */
    void login() {
        MOPlatform moPlatform = MOPlatform.instance();
        if (!moPlatform.logined()) {
            moPlatform.login(this);
        }
    }

    /**
     * Opens the SDK user center, and only when a session exists; otherwise nothing happens.
     */
    void logout() {
        MOPlatform moPlatform = MOPlatform.instance();
        if (moPlatform.logined()) {
            moPlatform.showUserCenter(this);
        }
    }

    /**
     * Clears the ready flag before asking, so the page sees an empty product string until
     * requestProductsSuccess or requestProductsFailure sets it again; requestProductsSuccess
     * refills the list created here.
     */
    void RequestProduct() {
        isGetProduect = false;
        MOPlatform moPlatform = MOPlatform.instance();
        moPlatform.requestProducts(this);
        mProducts = new ArrayList<MOProduct>();

    }

    /**
     * Opens the SDK's Facebook share view with the product name, award and the localized
     * "mosdk_locale" string; without a session the call does nothing.
     */
    void FBShare(String aProductName, String aAward) {
        MOPlatform moPlatform = MOPlatform.instance();
        if (moPlatform.logined()) {
            MOUser user = moPlatform.getUser();
            MOShare moShare = moPlatform.getShare(MOShareType.Facebook);
            String wLanguage = MOUtil.getLocalizedString(this,"mosdk_locale");
            moShare.showSnsView(this,user,new MOGameUser(aProductName,aAward,wLanguage),null);
        }
    }

    void showFAQ() {
        MOPlatform.instance().showFAQs(this);
    }

    void showConversation() {
        MOPlatform.instance().showConversation(this);
    }

    /**
     * Opens pageId as a URI with ACTION_VIEW, leaving the choice of handling app to the system;
     * startActivity throws ActivityNotFoundException when no app can view it.
     */
    void FBLike(String pageId) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pageId));
        startActivity(intent);
    }

    /**
     * Buys the first entry of the last fetched product list with a fixed extras map; it returns
     * silently when there is no session or the list is null or empty.
     */
    void Pay() {
        MOPlatform moPlatform = MOPlatform.instance();
        if (moPlatform.logined()) {
            ArrayList<MOProduct> aProducts = mProducts;
            if (aProducts != null && aProducts.size() > 0){
                HashMap<String, String> aMap = new HashMap<String, String>();
                aMap.put("server","server");
                aMap.put("role","role");
                aMap.put("extra1","extra1");
                aMap.put("extra2","extra2");
                moPlatform.buyProduct(this, aProducts.get(0), aMap);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pokemon);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Device id comes from ANDROID_ID, then the telephony device id, and finally the literal
        // "unknown", so the bridge never returns null for it.
        mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (mDeviceId == null) {
            TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            if (tm != null) {
                mDeviceId = tm.getDeviceId();
            }
        }
        if (mDeviceId == null) {
            mDeviceId = "unknown";
        }
        System.out.println("mDeviceId = " + mDeviceId);

        FileUtils.setRoot(getCacheDir());
		mAudio = new NativeAudio(getAssets());

        // disable screen auto lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // A missing or unreadable res.list is only logged; getResList then returns null to the
        // page.
        try {
            Log.d("Pokemon", "load res.list");
            mLocalResList = readTextFile(getAssets().open("res.list"));
        }
        catch (Exception e) {
            Log.e("Pokemon", "can't open res.list");
        }

        // Listeners are registered before any view exists; the SDK's initSuccess callback is what
        // starts the login chain.
        MOPlatform.instance().setInitListener(this);
        MOPlatform.instance().setLoginListener(this);
        MOPlatform.instance().setLogoutListener(this);
        MOPlatform.instance().setShareListener(this);
        MOPlatform.instance().setTradeListener(this);
        XWalkLauncher launcher = new XWalkLauncher(this);
        String abi = launcher.getDeviceAbi();
        // Other ABIs build the view at once, while the x86 branch builds it only from the launcher
        // callback, so mXWalkView stays null until that callback runs.
        if (abi.startsWith("x86")) {
            // on x86 disable GPU rasterization, render with canvas and use a downloaded runtime
            // (over https; a stored "url" setting names another place to fetch it from)
            org.chromium.base.CommandLine.init(org.chromium.base.CommandLine.
                    tokenizeQuotedAruments("xwalk --disable-gpu-rasterization".toCharArray()));

            mRenderMode = "canvas";
            launcher.launch(getSharedPreferences("libxwalkcore", MODE_PRIVATE).getString("url", "https://cdn2.studio.example/xwalk/"), true, new Runnable() {
                @Override
                public void run() {
                    initXWalk();
                }
            });
        }
        else {
            initXWalk();
        }
    }

    /**
     * Builds a system WebView with the same "host" bridge name and alert handling as initXWalk;
     * TargetApi marks it for Lollipop, where setMixedContentMode first appears.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        Log.i("Pokemon", "create WebView");
        mWebView = new WebView(this);
        ViewGroup group = (ViewGroup) findViewById(R.id.activitymain);
        group.addView(mWebView, new  FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
        mWebView.loadUrl(mUrl);

        mWebView.setWebContentsDebuggingEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptMethods(), "host");
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Replaces the page's alert() with a native dialog; result.confirm() is what lets the
            // script continue, and returning true tells the WebView the alert was handled.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(PokemonActivity.this);
                b.setTitle("Message");
                b.setMessage(message);
                b.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                });
                b.show();
                return true;
            }
        });
    }

    /**
     * Creates the Crosswalk view, configures file access, storage and media playback, installs the
     * bridge and loads mUrl; it runs either from onCreate or from the x86 launcher callback.
     */
    private void initXWalk() {
        Log.i("Pokemon", "create XWalkView");

        mXWalkView = new XWalkView(getApplicationContext());
        ViewGroup group = (ViewGroup) findViewById(R.id.activitymain);
        group.addView(mXWalkView, new  FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Remote debugging is a global Crosswalk preference, so it applies to every XWalkView in
        // the process.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);

        XWalkSettings settings = mXWalkView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        mXWalkView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Same native alert handling as the WebView path: confirm() releases the blocked script
        // once OK is tapped.
        mXWalkView.setUIClient(new XWalkUIClient(mXWalkView) {
            @Override
            public boolean onJsAlert(XWalkView view, String url,
                                     String message, final XWalkJavascriptResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(PokemonActivity.this);
                b.setTitle("Message");
                b.setMessage(message);
                b.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                });
                b.show();
                return true;
            }
        });

        // Registered before load, so the page has the host object from its first script run.
        mXWalkView.addJavascriptInterface(new JavaScriptMethods(), "host");

        mXWalkView.load(mUrl, null);
        // Covers a login that finished before this view existed, by sending the stored session and
        // token to the freshly loaded page.
        if (mInit) {
            enterGame();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    /**
     * The SDK is told the activity is active on every resume; the page hears about it only after
     * enterGame has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MOPlatform.instance().active(this);
        stat("resume", "");
        if (mAudio != null) {
            mAudio.onResume();
        }
        if (mInit) {
            if (mXWalkView != null) {
                mXWalkView.loadUrl("javascript:onResume()");
            }
            else if (mWebView != null) {
                // WebView needs its own onResume to restart timers and media that its onPause
                // stopped; the Crosswalk view gets only the script call.
                mWebView.onResume();
                mWebView.loadUrl("javascript:onResume()");
            }
        }
    }

    /**
     * Mirrors onResume: audio is paused, then the page is told through its onPause function once
     * the game has started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stat("pause", "");
        if (mAudio != null) {
            mAudio.onPause();
        }
        if (mInit) {
            if (mXWalkView != null) {
                mXWalkView.loadUrl("javascript:onPause()");
            }
            else if (mWebView != null) {
                mWebView.onPause();
                mWebView.loadUrl("javascript:onPause()");
            }
        }
    }

    /**
     * Asks the page to run leaveGame before the activity is torn down; unlike pause and resume,
     * this call does not wait for mInit.
     */
    @Override
    protected void onDestroy() {
        if (mXWalkView != null) {
            mXWalkView.loadUrl("javascript:leaveGame()");
        }
        else if (mWebView != null) {
            mWebView.loadUrl("javascript:leaveGame()");
        }
        stat("destroy", "");
        super.onDestroy();
    }

    /**
     * SDK inactivity is reported on stop, pairing with the active call made in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MOPlatform.instance().inactive(this);
        stat("stop", "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Lifecycle and quit events are reported here; the body is empty, so these calls have no
     * effect.
     */
    public void stat(String event, String param) {
    }

    /**
     * super is never called, so Back alone never closes the activity; only the positive button
     * finishes it and ends the process. hasExitBox is never assigned in this class, so the dialog
     * is shown on every press.
     */
    @Override
    public void onBackPressed() {
       if (!hasExitBox) {
           AlertDialog.Builder b = new AlertDialog.Builder(this);
           b.setTitle("Tips");
           b.setMessage("Are you sure to exit game？");
           b.setPositiveButton("Sure", new AlertDialog.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                   stat("quit", "");
                   PokemonActivity.this.finish();
                   System.exit(0);
               }
           });
           b.setNegativeButton("Exit", new AlertDialog.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
               }
           });
           // Not cancelable, so the dialog can only be closed through one of its two buttons.
           b.setCancelable(false);
           b.create().show();
       }
    }

    /**
     * The SDK gets the first chance at permission results; the framework default runs only when
     * the SDK returns false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!MOPlatform.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A true return means the SDK consumed the result, so the activity's own handling is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (MOPlatform.instance().onActivityResult(this, requestCode, resultCode, data)){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the whole stream as UTF-8 and joins lines with '\n' and no trailing newline; for
     * example "a\r\nb\n" becomes "a\nb", and an empty stream gives "".
     */
    private String readTextFile(InputStream inputStream) throws Exception {
        InputStreamReader inputReader = new InputStreamReader(inputStream , "utf-8");
        StringBuilder sb = new StringBuilder();
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = null;
        while ((line = bufReader.readLine()) != null) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(line);
        }
        // Closing the reader closes the wrapped asset stream as well; an exception thrown while
        // reading skips this close and reaches the caller.
        inputReader.close();
        return sb.toString();
    }

    /**
     * Exposed to the page as "host". Both annotations are present so one class serves both
     * Crosswalk and the system WebView. Getters read activity fields directly, and methods that
     * touch the SDK or audio are posted to mHandler.
     */
    class JavaScriptMethods {
        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public String getRenderMode() {
            return mRenderMode;
        }
        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public String getAccountId() {
            return mSessionId;
        }
        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public String getSessionId() {
            return mSessionId;
        }
        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public String getTokenID() {
            return mToken;
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void inGame(String name) {
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void loginUpdate() {
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void showConversationMO() {
            showConversation();
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public String GetProducts() {
            if (isGetProduect) {
                return productValue;
            }
            else {
                return "";
            }
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void showFAQMO() {
            showFAQ();
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void showFaceBook(String id, String value) {
            FBShare(id, value);
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public String getResList() {
            return mLocalResList;
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public String getDeviceID() {
            return mDeviceId;
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public String getPackageName() {
            return getApplication().getPackageName();
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void pay(final String customorderid,final String server,final String role,final String extra1,final String extra2) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MOPlatform moPlatform = MOPlatform.instance();
                    HashMap<String, String> aMap = new HashMap<String, String>();
                    aMap.put("server", server);
                    aMap.put("role", role);
                    aMap.put("extra1", extra1);
                    aMap.put("extra2", extra2);
                    boolean isFind = false;
                    // The null check inside the loop condition lets a call arriving before any
                    // product request simply find nothing.
                    for (int i = 0; mProducts != null && i < mProducts.size(); i++) {
                        MOProduct product = mProducts.get(i);
                        if (product.getIdentifier().equals(customorderid)) {
                            moPlatform.buyProduct(PokemonActivity.this, product, aMap);
                            isFind = true;
                            break;
                        }
                    }
                    // An unknown identifier is only printed; no result is sent back to the page.
                    if (!isFind) {
                        System.out.println("Error produce ! : " + customorderid);
                    }
                }
            });
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void RequestFBLike(final String pageId) {
            mHandler.post(new Runnable() {
            @Override
            public void run() {
                FBLike(pageId);
            }
             });
        }
        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void playBgSound(final String name, final boolean loop) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudio.playMusic(name, loop);
                }
            });
        }
        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void playEffect(final String name, final double volume) {
            // JavaScript numbers arrive as double and are narrowed to float for NativeAudio.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudio.playSound(name, (float)volume);
                }
            });
        }
        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void playTeach(final String name, final double volume) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudio.playTeach(name, (float)volume);
                }
            });
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void RequestProductMO() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RequestProduct();
                }
            });
        }

        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void stopBgSound() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudio.stopMusic();
                }
            });
        }
        @org.xwalk.core.JavascriptInterface
        @JavascriptInterface
        public void stopTeach() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudio.stopTech();
                }
            });
        }
    }

    @Override
    public void initSuccess(MOPlatform aPlatform) {
        System.out.println("public void initSuccess(MOPlatform platform)");
        login();
    }
    
    @Override
    public void initFailure(MOError aError) {
        System.out.println("public void initFailure(MOError error)" + aError);
    }

    @Override
    public void loginCancelled() {
        System.out.println("public void loginCancelled");

    }

    @Override
    public void loginSuccess(MOUser aUser) {
        System.out.println("public void loginSuccess(MOUser aUser)"+ aUser.getID());
        mSessionId = aUser.getID();
        mToken = aUser.getToken();
        enterGame();
        RequestProduct();
    }

    @Override
    public void loginFailure(MOError aError) {
        System.out.println("public void loginFailure(MOError aError)" + aError);
    }

    @Override
    public void logoutSuccess(String aUser) {
        System.out.println("public void logoutSuccess(String aUser) ");

    }

    @Override
    public void logoutFailure(MOError aError) {
        System.out.println("public void logoutFailure(MOError aError)");

    }

    @Override
    public void onShareSuccess() {
        System.out.println("public void onShareSuccess()");

    }
	
	@Override
    public void onShareError() {
        System.out.println("public void onShareError()");

    }
	
	@Override
    public void onShareCancel() {
        System.out.println("public void onShareCancel()");

    }


    @Override
    public void requestProductsSuccess(MOProduct[] products) {
        if (mProducts == null) {
            mProducts = new ArrayList<MOProduct>();
        }
        if (mProducts.size() > 0) {
            mProducts.clear();
        }
        StringBuilder productList = new StringBuilder();
        for (int i = 0; i < products.length; i ++) {
            MOProduct product = products[i];
            mProducts.add(product);
            productList.append(product.getIdentifier() + "#" + product.getPrice() + "#" + product.getFloatPrice());
            if (i != products.length - 1) {
                productList.append(";");
            }
        }
        // Set after productValue is assembled, so GetProducts reports ready only once the string
        // is complete.
        isGetProduect = true;
        productValue = productList.toString();
        System.out.println("requestProductsSuccess: " + productValue);
    }
    
    @Override
    public void requestProductsFailure(MOError aError) {
        System.out.println("public void requestProductsFailure(MOError aError)" + aError);
        productValue = "com.jancy.nlqygp.g900#$14.99#14.99;com.jancy.nlqygp.g60#$0.99#0.99;com.jancy.nlqygp.g480#$7.99#7.99;com.jancy.nlqygp.g6000#$99.99#99.99;com.jancy.nlqygp.g3000#$49.99#49.99;"+
        "com.jancy.nlqygp.lb1#$7.99#7.99;com.jancy.nlqygp.lb2#$49.99#49.99;com.jancy.nlqygp.m1#$5.99#5.99;"+
        "com.jancy.nlqygp.m2#$26.99#26.99;com.jancy.nlqygp.g1800#$30.99#30.99;com.jancy.nlqygp.g300#$4.99#4.99";
        isGetProduect = true;
    }
    
    @Override
    public void buyProductSuccess(Map<String, Object> aReceipt) {
        System.out.println("public void buyProductSuccess" + aReceipt);
    }
    
    @Override
    public void buyProductFailure(MOError aError) {
        System.out.println("public void buyProductFailure(MOError aError)" + aError);
    }
    
    @Override
    public void consumeSuccess(Map<String, Object> aReceipt) {
        System.out.println("public void consumeSuccess" + aReceipt);
    }
    
    @Override
    public void consumeFailure(MOError aError) {
        System.out.println("public void consumeFailure(MOError aError)" + aError);
    }
}
