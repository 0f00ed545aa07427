/*
 * Connects the Facebook SDK to the MOPlatform framework as a plugin, a login provider and a
 * platform event listener. pluginInit reads the app settings from the platform, extends the
 * default permission list, initialises the SDK and the Share helper, and registers the listener
 * last. Login works in steps: authInit creates the callback manager, authLogin starts the SDK
 * login, and pluginActivityResult passes the returned result to that manager. The manager then
 * calls onSuccess, onCancel or onError, which store the user id and token and notify the
 * MOAuthListener. Billing-end events are logged to AppEventsLogger as purchases.
 */
package com.caltanix.mosdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOAuthListener;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOShareType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One object plays every role: plugin, auth provider, Facebook login callback and platform event
 * listener. The login flow and the event logging share its fields.
 */
public class Plugin
implements MOConstants, MOAuth, FacebookCallback<LoginResult>, MOPlugin,
        MOEventListener
{
    public static final String TITLE_SHARE      	= "mosdk_facebook_t_share";
    public static final String TITLE_LIKE       	= "mosdk_facebook_t_like";
    public static final String TITLE_INVITE     	= "mosdk_facebook_t_invite";
    public static final String TITLE_LIKE_REACHED  	= "mosdk_facebook_t_like_reached";    
    public static final String TITLE_LIKE_UNREACH  	= "mosdk_facebook_t_like_unreach";   
    public static final String TITLE_SHARE_BTN  	= "mosdk_facebook_t_share_btn";
    public static final String TITLE_Like_BTN  		= "mosdk_facebook_t_like_btn";
    public static final String TITLE_LIKE_REWARD  	= "mosdk_facebook_t_like_reward";        
    public static final String TITLE_INVITE_BTN 	= "mosdk_facebook_t_invite_btn";
    public static final String TITLE_ACT_DESC   	= "mosdk_facebook_t_act_desc";
    public static final String TITLE_INVITE_NUM 	= "mosdk_facebook_t_invite_num";
    public static final String TEXT_INVITE_DESC 	= "mosdk_facebook_txt_invite_desc";
    public static final String TEXT_INVITE_PB   	= "mosdk_facebook_txt_invite_pb";
    public static final String TEXT_ACT_DESC_INVITE = "mosdk_facebook_txt_act_desc_invite";
    public static final String TEXT_ACT_DESC_SHARE  = "mosdk_facebook_txt_act_desc_share";
    public static final String TEXT_ACT_DESC_LIKE 	= "mosdk_facebook_txt_act_desc_like";
    public static final String TEXT_SUCCESS     	= "mosdk_facebook_txt_success";
    public static final String TEXT_ERROR      		= "mosdk_facebook_txt_error";
    public static final String TEXT_CANCEL      	= "mosdk_facebook_txt_cancel";
    public static final String mosdk_like_image_url = "mosdk_like_image_url";
    
    public static final String mosdk_activity_type						= "mosdk_activity_type";
    public static final String mosdk_model1_activityId					= "mosdk_model_model1_activityId";
    public static final String mosdk_model2_activityId					= "mosdk_model_model2_activityId";
    public static final String mosdk_model3_activityId					= "mosdk_model_model3_activityId";
    public static final String mosdk_model1_activity_link				= "mosdk_model_model1_link";
    public static final String mosdk_model2_activity_link				= "mosdk_model_model2_link";
    public static final String mosdk_model3_activity_link				= "mosdk_model_model3_link";
    public static final String mosdk_model1_activity_describe			= "mosdk_model_model1_describe";
    public static final String mosdk_model2_activity_describe			= "mosdk_model_model2_describe";
    public static final String mosdk_model3_activity_describe			= "mosdk_model_model3_describe";    
    public static final String mosdk_model1_image_url					= "mosdk_model_model1_image";
    public static final String mosdk_model2_image_url					= "mosdk_model_model2_image";
    public static final String mosdk_model3_image_url					= "mosdk_model_model3_image";
    public static final String mosdk_model1_title						= "mosdk_model_model1_title";
    public static final String mosdk_model2_title						= "mosdk_model_model2_title";
    public static final String mosdk_model3_title						= "mosdk_model_model3_title";
    
    public static final String mosdk_model1_reward_btn_title			= "mosdk_model_model1_buttonword";
    public static final String mosdk_model2_reward_btn_title			= "mosdk_model_model2_buttonword";
    public static final String mosdk_model3_reward_btn_title			= "mosdk_model_model3_buttonword";
    
    public static final String mosdk_model1_mark						= "mosdk_model_model1__mark";
    
    
    /**
     * Each construction overwrites the static instance, so instance() returns the most recently
     * built Plugin. The three default permissions are used for login when the caller passes none;
     * pluginInit may append more.
     */
    public Plugin()
    {
        gInstance = this;

        permissions = new Vector<String>();
        permissions.addElement("email");
        permissions.addElement("public_profile");
    	permissions.addElement("user_friends");
        
        mShare = new Share();
        
    }

    /**
     * Returns null until a Plugin has been constructed.
     */
    public static Plugin instance()
    {
        return gInstance;
    }

    @Override
    public boolean pluginInit(Context context)
    {
        // A repeated call after a successful init returns true without reading the settings again.
        // A call that failed part way leaves mInited false, so the whole sequence runs again.
        if (mInited)
        {
            MOLog.info("FBClient.pluginInit: re-inited");
            return true;
        }
        if (context == null)
        {
            MOLog.info("FBClient.pluginInit: invalid context");
            return false;
        }

        MOPlatform  platform;
        String      appID;
        String      appName;
        String      appPerms;
        String      appScheme;
        String      appLink;
        String      sTitle;
        String      sMsg;
        String      sImg;
        String      sURL;
        String      iTitle;
        String      iMsg;
        
    	// init platform auth (the first condition is always true)
        platform = MOPlatform.instance();
        // If addAuth fails, init stops before any setting is read.
        if (!"N".equals("Y") && !platform.addAuth(this))
        {
            MOLog.info("FBClient.pluginInit: can not add auth");
            return false;
        }

        // app id
        appID = platform.getValue("mosdk_facebook_app_id");
        // Each required setting that is missing or empty makes init return false. Fields assigned
        // before that point keep their values, so the getters can return partial data after a
        // failed init.
        if (appID == null || appID.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid app id");
            return false;
        }
        // app name
        appName = platform.getValue("mosdk_facebook_app_name");
        if (appName == null || appName.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid app name");
            return false;
        }
        // app perms
        appPerms = platform.getValue("mosdk_facebook_permissions");
        // This setting is optional and holds semicolon-separated names. For example,
        // "email;user_birthday;;email" adds only user_birthday: the empty piece is skipped and
        // email is already present. Additions go straight into the shared permissions vector, so
        // they stay even if a later check fails.
        if (appPerms != null && !appPerms.isEmpty())
        {
            String[]        perms;
            Vector<String>  pv;

            // String.split drops trailing empty strings, and the loop skips any empty ones left in
            // the middle.
            perms = appPerms.split(";");
            pv = permissions;
            for (String p : perms)
            {
                if (p == null || p.isEmpty()) continue;
                if (pv.contains(p)) continue;

                pv.addElement(p);
            }
        }
        // app scheme
        appScheme = platform.getValue("mosdk_facebook_app_scheme");
        if (appScheme == null || appScheme.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid app scheme");
            return false;
        }
        // app link
        appLink = platform.getValue("mosdk_facebook_app_link");
        if (appLink == null || appLink.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid app link");
            return false;
        }

        // share title
        sTitle = platform.getValue("mosdk_facebook_share_title");
        if (sTitle == null || sTitle.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid share title");
            return false;
        }
        shareTitle = sTitle;
        // share message
        sMsg = platform.getValue("mosdk_facebook_share_msg");
        if (sMsg == null || sMsg.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid share message");
            return false;
        }
        shareMsg = sMsg;
        // share img
        sImg = platform.getValue("mosdk_facebook_share_img");
        if (sImg == null || sImg.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid share image");
            return false;
        }
        shareImg = sImg;
        // share url
        sURL = platform.getValue("mosdk_facebook_share_url");
        if (sURL == null || sURL.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid share url");
            return false;
        }
        shareURL = sURL;
        
        // invite title
        iTitle = platform.getValue("mosdk_facebook_invite_title");
        if (iTitle == null || iTitle.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid invite title");
            return false;
        }
        inviteTitle = iTitle;
        // invite message
        iMsg = platform.getValue("mosdk_facebook_invite_msg");
        if (iMsg == null || iMsg.isEmpty())
        {
            MOLog.info("FBClient.pluginInit: invalid invite message");
            return false;
        }
        inviteMsg = iMsg;

        // init
        FacebookSdk.setApplicationId(appID);
        FacebookSdk.setApplicationName(appName);
        FacebookSdk.sdkInitialize(context);

        // parms
        mAppID = appID;
        mAppName = appName;
        mAppScheme = appScheme;
        mAppLink = appLink;
        MOLog.info("FBClient.pluginInit: inited");


        // share
        {
            // The Share helper gets the context under "arg.context". Init fails if Share rejects
            // it or if the platform refuses to register it for MOShareType.Facebook.
            Share share = mShare;
            Map<String, Object> args;
            // init
            args = new HashMap<String, Object>();
            args.put("arg.context", context);
            if (!share.init(args))
            {
                return false;
            }
            if (!platform.setShare(MOShareType.Facebook, share))
            {
                MOLog.info("facebook share.pluginInit: invalid context");
                return false;
            }
        }
        
        // The flag is set and the event listener registered last, only after the share has been
        // set up successfully, so a failed share lets a later call run every step again.
        mInited = true;
        return init();
    }
    /**
     * Only forwards the app-destroy notice to Share. Auth and listener registrations are left in
     * place; pluginDestory removes those.
     */
    @Override
    public void pluginOnDestroy(Context context) 
    {
    	// share app's destroy
    	if( mShare != null )
    		mShare.destroyApp();
    }
    
    
    @Override
    public void pluginDestory()
    {
        // Clearing mManager makes authInited report false, and stops pluginActivityResult from
        // forwarding results to the login callback manager.
        if (mManager != null) mManager = null;
        // auth
        MOPlatform platform = MOPlatform.instance();
        // Removes this object as both auth provider and event listener, undoing the registrations
        // made in pluginInit and init().
        platform.removeAuth(this);
        // event
        platform.removeListener(this);
    }

    @Override
    public boolean pluginActived(Context context)
    {
        // App activation is logged only after a successful init. The method returns false in
        // either case.
        if (mInited)
        {
        	MOLog.info("Facebook: actived");
            AppEventsLogger.activateApp(context);
        }
        // result
        return false;
    }

    @Override
    public boolean pluginInactived(Context context)
    {
        if (mInited)
        {
            // Deactivation is logged only after a successful init, mirroring pluginActived.
            AppEventsLogger.deactivateApp(context);
            MOLog.info("Facebook: inactived");
        }
        // result
        return false;
    }

    /**
     * Intents are never handled here.
     */
    @Override
    public boolean pluginNewIntent(Activity activity, Intent intent) 
    {
        // result
        return false;
    }

    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    	MOLog.info("Facebook: ===================================pluginActivityResult");
    	// these request codes are not handled here
    	if( requestCode == mosdk_google_PURCHASE_REQUEST_CODE || requestCode == mosdk_google_plugin_paymentAvtivityReturnCode || requestCode == mosdk_google_REQUEST_GOOGLE_SIGN_IN) return false;
    	
        // Every result goes to the share first and then to the login callback manager. It is
        // handled when either of them handled it.
        boolean result = false;
        
        // Local copies keep both calls below working on the same objects, even if pluginDestory
        // clears mManager in the meantime.
        CallbackManager manager = mManager;
        Share share = mShare;
        
        if( share != null )
        	result = share.onActivityResult(requestCode, resultCode, data);
        
        // The manager call sits on the left of ||, so it runs even when Share already returned
        // true. The result is true if either handler accepted the result.
        if( manager != null )
        	result = manager.onActivityResult(requestCode, resultCode, data) || result;

        // result
        return result;
    }

    @Override
    public String pluginVersion()
    {
        // The version and name strings are fixed literals reported to the platform.
        return "4.5.1";
    }

    @Override
    public String pluginName()
    {
        return "Facebook SDK";
    }

    @Override
    public String pluginId()
    {
        return "com.caltanix.mosdk.facebook.Plugin";
    }
    @Override
    public String pluginInVersion()
    {
        return "1.0.10005";
    }

    @Override
    public String authId()
    {
        return "auth.facebook";
    }

    @Override
    public String authVersion()
    {
        return "1.0.10001";
    }

    @Override
    public String authName()
    {
        return "mosdk_facebook_str_title";
    }
    /**
     * Returns icon resource names by size. A size not listed in the switch falls through to the
     * empty string.
     */
    @Override
    public String authIcon(SIZE size)
    {
        switch (size)
        {
        case SMALL  : return "mosdk_facebook_icon_48";
        case MIDDLE : return "mosdk_facebook_icon_96";
        case LARGE  : return "mosdk_facebook_icon_120";
        };

        return "";
    }

    /**
     * Only checks that args is non-null; its contents are not read. Each call creates a new
     * CallbackManager and registers this object with the LoginManager singleton, so authInit must
     * run before a login result can reach onSuccess, onCancel or onError.
     */
    @Override // MOAuth
    public boolean authInit(Map<String, Object> args)
    {
        if (args == null)
        {
            MOLog.info("FBClient.tpInit: invalid params");
            return false;
        }

        mManager = CallbackManager.Factory.create();

        LoginManager manager;
        manager = LoginManager.getInstance();
        manager.registerCallback(mManager, this);

        MOLog.info("FBClient.authInit: inited");

        return true;
    }

    @Override
    public boolean authInited()
    {
        // Auth counts as inited exactly while a callback manager exists, which means after
        // authInit and before pluginDestory.
        return (mManager != null);
    }

    @Override
    public void authDestroy()
    {
    }

    @Override
    public void setAuthListener(MOAuthListener listener)
    {
        mListener = listener;
    }

    @Override
    public MOAuthListener getAuthListener()
    {
        return mListener;
    }

    /**
     * Returns silently when no listener is set. Every other failure is reported through
     * authLoginFailure. On success this only starts the SDK login; the outcome arrives later
     * through the FacebookCallback methods.
     */
    @Override
    public void authLogin(Map<String, Object> args)
    {
        Collection<String>      perms;
        MOAuthListener          listener;
        // temp
        perms = new Vector<String>();
        // listener
        listener = mListener;
        if (listener == null)
        {
            MOLog.info("FBClient.authLogin: invalid listener");
            return;
        }
        // activity
        Activity activity;
        Object obj;
        obj = args.get("arg.activity");
        // The "arg.activity" entry must be an Activity, because the SDK login needs one to open
        // its screen.
        if (obj == null || !(obj instanceof Activity))
        {
            MOLog.info("FBClient.authLogin: invalid activity");

            listener.authLoginFailure(
                    this, new MOError(MOError.MOERROR_ARGS_ERROR, "Invalid activity"));
            return;
        }
        activity = (Activity)obj;
        // perms
        obj = args.get("arg.permissions");
        boolean valid = false;
        // Permission rules: no "arg.permissions" entry uses the defaults. A String[] keeps only
        // its non-empty entries, e.g. {"email", "", null} gives [email]. An array with nothing
        // usable, or a value of any other type, is reported as invalid.
        if (obj == null)
        {
            perms.addAll(permissions);
            valid = true;
        }
        else if (obj instanceof String[])
        {
            String[] ps;

            ps = (String[])obj;
            for (String p : ps)
            {
                if (p == null || p.isEmpty()) continue;
                perms.add(p);
            }
            if (!perms.isEmpty()) valid = true;
        }
        if (!valid)
        {
            MOLog.info("FBClient.authLogin: invalid permissions");

            listener.authLoginFailure(
                    this, new MOError(MOError.MOERROR_ARGS_ERROR, "Invalid permissions"));
            return;
        }

        MOLog.info("FBClient.authLogin: permissions - " + perms);

        LoginManager manager;
        // login
        manager = LoginManager.getInstance();
        // Asks only for read permissions. The chosen set is whatever remains after the filtering
        // above.
        manager.logInWithReadPermissions(activity, perms);
    }

    /**
     * Logs out of the SDK and clears the stored user data first, so authLogined is false even when
     * no listener is set to hear about it.
     */
    @Override
    public void authLogout()
    {
        LoginManager manager;
        manager = LoginManager.getInstance();
        manager.logOut();

        mId = "";
        mToken = "";
        mEmail = "";
        
        MOAuthListener listener = mListener;
        if (listener == null)
        {
            MOLog.info("FBClient.authLogin: invalid listener");
            return;
        }
  
        listener.authLogoutSuccess(this);
    }

    @Override
    public boolean authLogined()
    {
        // Being logged in means holding a non-empty user id. Before any successful login, mId is
        // null and this returns false.
        return (mId != null && !mId.isEmpty());
    }

    @Override
    public String authUserId()
    {
        return mId;
    }

    @Override
    public String authUserToken()
    {
        return mToken;
    }

    @Override
    public String authUserEmail()
    {
        return mEmail;
    }

    /**
     * If no listener is set, the method returns before storing anything, so the token and id from
     * this login are dropped. The email is always reset to empty because nothing here requests it.
     */
    @Override // FacebookCallback
    public void onSuccess(LoginResult result)
    {
        MOLog.info("FBClient.onSuccess");

        MOAuthListener listener;
        listener = mListener;
        if (listener == null)
        {
            MOLog.info("FBClient.onSuccess: invalid listener");
            return;
        }

        // The user id and token both come from the AccessToken returned with the login result.
        AccessToken token = result.getAccessToken();
        mId = token.getUserId();
        mToken = token.getToken();
        mEmail = "";

        listener.authLoginSuccess(this);
    }

    @Override // FacebookCallback
    public void onCancel()
    {
        MOLog.info("FBClient.onCancel");

        MOAuthListener listener;
        listener = mListener;
        if (listener == null)
        {
            MOLog.info("FBClient.onCancel: invalid listener");
            return;
        }

        listener.authLoginCancelled(this);
    }

    @Override // FacebookCallback
    public void onError(FacebookException e)
    {
        // A null exception produces an empty error message rather than a failure while building
        // the text.
        String msg = "";
        if (e != null) msg = e.toString();

        MOLog.info("FBClient.onError: " + msg);

        MOAuthListener listener;
        listener = mListener;
        if (listener == null)
        {
            MOLog.info("FBClient.onError: invalid listener");
            return;
        }

        listener.authLoginFailure(
                    this, new MOError(MOError.MOERROR_INTERNAL_ERROR, msg));
    }

    /**
     * Always returns false, whatever the event. Only "event.platform.billing.end" does any work;
     * the start event and all other names are ignored. Nothing happens before init or for a null
     * or unnamed event.
     */
    @Override
    public boolean eventTriggered(MOEvent e)
    {
        if (!mInited || e == null) return false;

        String name = e.getName();
        if (name == null || name.isEmpty()) return false;

        
        switch (name)
        {
        case "event.platform.billing.start"       :
        {
            break;
        }
        case "event.platform.billing.end"         :
        {
            // The event must carry an MOProduct under "arg.product" and a Context under
            // "arg.context". Without both, nothing is logged.
            Object product = e.get("arg.product");
            if (product == null || !(product instanceof MOProduct))
            {            	
                break;
            }
            MOProduct p = (MOProduct)product;

            Object context = e.get("arg.context");
            if (context == null || !(context instanceof Context))
            {
                break;
            }
            Context c = (Context)context;

            // By default the purchase is logged in the product's own currency code at its float
            // price.
            String  prodType = p.getType();
            String  type     = p.getCurrencyCode();
            float   price    = p.getFloatPrice();

            // Only products whose type is "mycard" get the fixed currency and the scaled price
            // below.
            if ("mycard".equals(prodType))
            {
                // MyCard purchases are reported in USD
                type = "USD";
                // The price in units times 0.032. For example, 1,000,000 micros (1.0) gives
                // 0.032.
                price = p.getFloatPrice() * 0.032f;
            }

            MOLog.info("FBClient.eventTriggered:" + price + ":" + type);

            AppEventsLogger logger;
            logger = AppEventsLogger.newLogger(c);
            // Currency.getInstance throws IllegalArgumentException when the code is not a valid
            // ISO 4217 currency code. The float price is widened to double for BigDecimal.valueOf.
            logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(type));
            break;
        }
        default                         :
        {
        	break;        	
        }

        };

        // result
        return false;
    }

    /**
     * These four values are set only at the end of a successful pluginInit and are null before
     * that.
     */
    public String getAppId()
    {
        return mAppID;
    }
    public String getAppName()
    {
        return mAppName;
    }
    public String getAppScheme()
    {
        return mAppScheme;
    }
    public String getAppLink()
    {
        return mAppLink;
    }

    /**
     * The share and invite values below are each set as soon as their setting passes its check in
     * pluginInit, so some may be non-null after a failed init.
     */
    public String getShartTitle()
    {
        return shareTitle;
    }
    public String getShartMessage()
    {
        return shareMsg;
    }
    public String getShartImage()
    {
        return shareImg;
    }
    public String getShartURL()
    {
        return shareURL;
    }
    public String getInviteTitle()
    {
        return inviteTitle;
    }
    public String getInviteMessage()
    {
        return inviteMsg;
    }
    /**
     * Registers this object for platform events. It is called last in pluginInit and always
     * reports success.
     */
    private boolean init()
    {
    	MOPlatform platform = MOPlatform.instance();
        platform.addListener(this);
        return true;
    }

    /**
     * Written by every constructor and read by instance().
     */
    private static Plugin            gInstance;
    /**
     * Target for all login, logout and failure notifications. When it is null, the login callbacks
     * do nothing.
     */
    private MOAuthListener          mListener;
    /**
     * Set only after the settings and Share have been initialised. It gates re-initialisation, app
     * event logging and event handling.
     */
    private boolean                 mInited;
    /**
     * Created by authInit and cleared by pluginDestory. Its presence is what authInited reports.
     */
    private CallbackManager         mManager;
    /**
     * Default read permissions for authLogin. It starts with three entries and may grow during
     * pluginInit.
     */
    private Vector<String>          permissions; 
    /**
     * Created in the constructor, initialised and registered in pluginInit, and given every
     * activity result before the login manager.
     */
    private Share					mShare;
    
    /**
     * Login state: the id and token are filled by onSuccess, and all three are emptied by
     * authLogout.
     */
    private String                  mId;
    private String                  mToken;
    private String                  mEmail;

    /**
     * SDK application settings copied from the platform once pluginInit has validated them.
     */
    private String                  mAppID;
    private String                  mAppName;
    private String                  mAppScheme;
    private String                  mAppLink;

    /**
     * Share and invite texts read from the platform settings, exposed through the getters above.
     */
    private String                  shareTitle;
    private String                  shareMsg;
    private String                  shareImg;
    private String                  shareURL;
    private String                  inviteTitle;
    private String                  inviteMsg;

}
