/*
 * Google sign-in and Google billing are wired into the platform through one plugin object.
 * pluginInit registers the object as an auth provider and starts Billing. authInit builds a
 * GoogleApiClient bound to a FragmentActivity. authLogin starts the sign-in screen, and the host
 * must forward activity results to pluginActivityResult. That method lets Billing claim a result
 * first, then handles REQUEST_GOOGLE_SIGN_IN by storing the account's id, token and email and
 * notifying mListener. authLogout signs out asynchronously and reports through onResult, so every
 * auth outcome reaches the same listener.
 */
package com.caltanix.mosdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOAuthListener;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnConnectionFailedListener because authInit passes this object to enableAutoManage,
 * and ResultCallback<Status> because authLogout sets it as the sign-out result callback.
 */
public class Plugin
    implements MOConstants, MOPlugin, MOAuth, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>
{

    @Override
    public String authId()
    {
        return "auth.google";
    }

    @Override
    public String authVersion()
    {
        return "1.0.10001";
    }

    @Override
    public String authName()
    {
        return "mosdk_google_str_title";
    }

    @Override
    public String authIcon(SIZE aSize)
    {
        String icon = null;
        switch (aSize)
        {
        case SMALL:
            icon = "mosdk_google_icon_48";
            break;
        case MIDDLE:
            icon = "mosdk_google_icon_96";
            break;
        case LARGE:
            icon = "mosdk_google_icon_120";
            break;
        }
        // A size that matches none of the three cases leaves icon null, so callers get an empty
        // string instead of null.
        return icon != null ? icon : "";
    }

    @Override
    public boolean authInit(Map<String, Object> aParams)
    {
        if (aParams == null)
        {
            MOLog.info("GoogleClient.authInit: invalid params");
            return false;
        }

        // authInit needs a FragmentActivity under "arg.fragment.activity"; a null map or any other
        // type returns false and leaves mClient unchanged.
        Object param = aParams.get("arg.fragment.activity");
        if (param == null || !(param instanceof FragmentActivity))
        {
            MOLog.info("GoogleClient.authInit: invalid activity");
            return false;
        }

        FragmentActivity activity = (FragmentActivity) param;

        // Requesting email and id makes the signed-in account carry the values that
        // pluginActivityResult later copies into mEmail and mId.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestId().build();

        // Auto-manage ties the client's connection to the activity's lifecycle and reports
        // failures to onConnectionFailed; mActivity is kept so authDestroy can stop auto-manage on
        // this same activity.
        this.mClient = new GoogleApiClient.Builder(activity).enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        this.mActivity = activity;

        MOLog.info("GoogleClient.authInit: inited");

        return true;
    }

    @Override
    public void authDestroy()
    {
        // Dropping the client makes authInited report false until authInit runs again. The
        // activity stops managing it, so authInit may enable auto-manage on it again.
        if (this.mClient != null)
        {
            this.mClient.stopAutoManage(this.mActivity);
            this.mClient.disconnect();
            this.mClient = null;
        }
        this.mListener = null;
    }

    @Override
    public boolean authInited()
    {
        return this.mClient != null;
    }

    @Override
    public void setAuthListener(MOAuthListener aListener)
    {
        this.mListener = aListener;
    }

    @Override
    public MOAuthListener getAuthListener()
    {
        return this.mListener;
    }

    @Override
    public void authLogin(Map<String, Object> aParams)
    {
        // Without a listener there is nowhere to report an outcome, so login does nothing.
        if (this.mListener == null)
        {
            MOLog.info("GoogleClient.authLogin: invalid listener");
            return;
        }
        // Login accepts any Activity under this key, while authInit insists on a FragmentActivity.
        Object param = aParams.get("arg.fragment.activity");
        if (param == null || !(param instanceof Activity))
        {
            MOLog.info("FBClient.authLogin: invalid activity");

            this.mListener.authLoginFailure(this, new MOError(MOError.MOERROR_ARGS_ERROR, "Invalid activity"));

            return;
        }

        Activity activity = (Activity) param;

        GoogleApiClient client = this.mClient;

        // Failures are reported through the listener, not a return value; login needs authInit to
        // have run and the client to be connected.
        if (client == null)
        {
            this.mListener.authLoginFailure(this,
                    new MOError(MOError.MOERROR_INTERNAL_ERROR, "GoogleClient is not inited"));
        }
        else if (!client.isConnected())
        {
            this.mListener.authLoginFailure(this,
                    new MOError(MOError.MOERROR_INTERNAL_ERROR, "GoogleClient is not connected"));
        }
        else
        {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
            // The result comes back only when the host forwards onActivityResult to
            // pluginActivityResult with this request code.
            activity.startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN);
        }
    }

    @Override
    public void authLogout()
    {
        if (this.mListener == null)
        {
            MOLog.info("GoogleClient.authLogout: invalid listener");
            return;
        }

        GoogleApiClient client = this.mClient;

        if (client == null)
        {
            this.mListener.authLoginFailure(this,
                    new MOError(MOError.MOERROR_INTERNAL_ERROR, "GoogleClient is not inited"));
        }
        else
        {
            // signOut completes asynchronously, and its Status is delivered to onResult.
            Auth.GoogleSignInApi.signOut(client).setResultCallback(this);
        }
    }

    @Override
    public boolean authLogined()
    {
        // Reports false even after a successful sign-in has stored an id.
        return false;
    }

    @Override
    public String authUserId()
    {
        // Empty until a sign-in succeeds; no shown method clears mId, mToken or mEmail afterwards.
        return this.mId;
    }

    @Override
    public String authUserToken()
    {
        return this.mToken;
    }

    @Override
    public String authUserEmail()
    {
        return this.mEmail;
    }

    @Override
    public String pluginId()
    {
        return "com.caltanix.mosdk.google.Plugin";
    }

    @Override
    public String pluginName()
    {
        return "Google Play Services";
    }

    @Override
    public String pluginVersion()
    {
        return "29";
    }

    @Override
    public String pluginInVersion()
    {
        return "1.0.10004";
    }

    @Override
    public boolean pluginInit(Context aContext)
    {
        // Calling pluginInit again after success is a no-op that returns true.
        if (mInited)
        {
            MOLog.info("GoogleClient: re-inited");
            return true;
        }
        if (aContext == null)
        {
            MOLog.info("GoogleClient: invalid context");
            return false;
        }

        MOPlatform platform = MOPlatform.instance();
        // The comparison of two different literals is always false, so its negation is true and
        // auth registration is always attempted; a failure there aborts before billing starts.
        if (!"N".equals("Y"))
        {
            if (!platform.addAuth(this))
            {
                MOLog.info("GoogleClient: can not add auth");
                return false;
            }
            else
            {
                // Recorded so pluginDestory removes the auth entry only if it was added.
                this.authEnabled = true;
            }
        }

        String key = platform.getValue("mosdk_google_iab_public_key");
        // A missing or empty key fails init, but the auth entry added above stays registered and
        // mInited stays false.
        if (key == null || key.isEmpty())
        {
            MOLog.info("GoogleClient: invalid iab public key");
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("arg.context", aContext);
        params.put("mosdk_google_iab_public_key", key);
        if (!this.mBilling.billingInit(params))
        {
            return false;
        }
        // The platform is handed the billing object only after billingInit has succeeded.
        platform.setBilling(this.mBilling);

        this.mInited = true;

        MOLog.info("GoogleClient: inited");

        return true;
    }

    @Override
    public boolean pluginActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData)
    {
        // Billing sees every activity result first; a result it claims never reaches the sign-in
        // branch, even if the request codes are equal.
        if (this.mBilling.billingActivityResult(aActivity, aRequestCode, aResultCode, aData))
        {
            return true;
        }
        else if (REQUEST_GOOGLE_SIGN_IN == aRequestCode)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(aData);
            MOAuthListener listener = this.mListener;

            MOLog.info("google sign in result:" + (result != null && result.isSuccess()) + " r:" + aResultCode + " d:" + aData);

            // Id, token and email are stored before authLoginSuccess, so the listener can read
            // them through the authUser methods.
            if (result != null && result.isSuccess())
            {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null)
                {
                    this.mId = acct.getId();
                    this.mToken = acct.getIdToken();
                    this.mEmail = acct.getEmail();
                    MOLog.info("GoogleSignInAccount = " + this.mId);
                    listener.authLoginSuccess(this);
                }
                else
                {
                    listener.authLoginFailure(this,
                            new MOError(MOError.MOERROR_INTERNAL_ERROR, "GoogleSignInAccount is null"));
                }
            }
            else
            {
                listener.authLoginFailure(this,
                        new MOError(MOError.MOERROR_INTERNAL_ERROR, "GoogleSignInResult is not success"));
            }

            // Any result with the sign-in request code counts as handled, whether it succeeded or
            // failed.
            return true;
        }
        return false;
    }

    @Override
    public boolean pluginActived(Context aContext)
    {
        return false;
    }

    @Override
    public boolean pluginInactived(Context aContext)
    {
        return false;
    }

    @Override
    public boolean pluginNewIntent(Activity aActivity, Intent aData)
    {
        return false;
    }

    @Override
    public void pluginDestory()
    {
        MOPlatform platform = MOPlatform.instance();

        // Billing is detached from the platform before it is destroyed.
        platform.setBilling(null);
        this.mBilling.billingDestroy(new HashMap<>());
        if (this.authEnabled)
        {
            platform.removeAuth(this);
        }
        // A later pluginInit runs every step again.
        this.mInited = false;
    }

    @Override
    public void pluginOnDestroy(Context aContext)
    {
    }

    /**
     * One Billing instance lives as long as the plugin and is reused if pluginInit runs again
     * after pluginDestory.
     */
    private Billing mBilling = new Billing();
    private boolean mInited;
    private boolean authEnabled;

    private String mId = "";
    private String mToken = "";
    private String mEmail = "";
    private GoogleApiClient mClient;
    private FragmentActivity mActivity;
    private MOAuthListener mListener;

    /**
     * The same code is used to start sign-in in authLogin and to recognise its result in
     * pluginActivityResult.
     */
    public static final int REQUEST_GOOGLE_SIGN_IN = mosdk_google_REQUEST_GOOGLE_SIGN_IN;

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult aConnectionResult) 
	{
        // Connection problems are only logged; the auth listener is not told.
        if (aConnectionResult.isSuccess())
        {
            MOLog.info("google sign in ready");
        }
        else
        {
            MOLog.info(aConnectionResult.getErrorMessage());
        }
	}

	@Override
	public void onResult(Status aStatus)
	{
        // Reached only through the signOut callback set in authLogout.
        MOAuthListener listener = this.mListener;
        if (aStatus.isSuccess())
        {
            listener.authLogoutSuccess(this);
        }
        else
        {
            listener.authLogoutFailure(this, new MOError(MOError.MOERROR_INTERNAL_ERROR, "GoogleClient: " + aStatus.getStatusMessage()));
        }
	}

}
