/*
 * Bridges the SDK's share interface to the Facebook Android SDK: it posts link updates and
 * single-photo content, opens game-request invites, and launches in-SDK screens hosted by
 * MOActivity. Each share or invite call first runs initFacebook, which builds a new
 * CallbackManager and registers login, share and game-request callbacks on it; activity results
 * reach those callbacks through onActivityResult, which hands them to that manager. The extras of
 * the latest share or invite call are kept in pendingBundle, and pendingAction records a post that
 * could not go out yet, so that the login success callback can replay it through
 * handlePendingAction. The show methods store the user objects, register this object as an
 * MOActivity listener and start MOActivity with a case string; onCreate reads that case back and
 * picks the form to show.
 */
package com.caltanix.mosdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.caltanix.mosdk.DLActivityDialog;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOShare;
import com.caltanix.mosdk.MOShareListener;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.activitymodes.ActivityMode1;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Share implements MOShare, MOActivity.StateListener {
    /**
     * The case strings are passed to MOActivity.start and matched again by the switch in onCreate,
     * so each value must stay distinct and must be identical at both ends.
     */
    public static final String CASE_ACTIVITY_MODE1 = "CASE_ACTIVITY_MODE1";
    public static final String CASE_MC_FACEBOOK = "case.facebook.snsview";
    public static final String CASE_MC_Model2 = "case.activity.model2";
    public static final String CASE_MC_Model3 = "case.activity.model3";
    /**
     * hasPublishPermission looks for this permission name among the permissions granted to the
     * current access token.
     */
    private static final String PERMISSION = "publish_actions";
    private Context mContext;
    private MOShareListener mShareListener;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * The post methods and doInvite read their keys from this bundle, so a post replayed by
     * handlePendingAction uses whatever bundle share or invite stored last.
     */
    private Bundle pendingBundle = new Bundle();
    /**
     * Both flags are set in initFacebook from ShareDialog.canShow, for link content and photo
     * content respectively, and they decide whether the dialog or the direct ShareApi path is
     * tried first.
     */
    private boolean canPresentShareDialog;
    private boolean canPresentShareDialogWithPhotos;
    /**
     * A post waiting for a login: the post methods set it when neither the dialog nor direct
     * sharing is possible, and handlePendingAction, a login cancel or an authorization error
     * clears it.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private boolean bFacebook = false;
    private ProfileTracker profileTracker;
    private GameRequestDialog gameRequestDialog;
    private Activity mActivity;
    /**
     * Set by the show methods and passed into the form arguments in onCreate.
     */
    private MOUser mSnsUser;
    private MOGameUser mSnsGameUser;
    /**
     * Only the CASE_MC_FACEBOOK branch of onCreate assigns this, so checkSnsView and closeSnsView
     * act only on that form.
     */
    private SnsViewForm mSnsView;

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        INVITE,
    }

    /**
     * Used both by the share dialog and by ShareApi. Each outcome goes to the platform share
     * listener and then, if one is set, to the Facebook listener; mShareListener is the value
     * fetched in initFacebook.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            MOLog.info("HelloFacebook=====Canceled");
            mShareListener.onShareCancel();
            if (mFacebookSnsListener != null) {
                mFacebookSnsListener.onShareCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            MOLog.info("HelloFacebook====" + String.format("Error: %s", error.toString()));

            mShareListener.onShareError();

            if (mFacebookSnsListener != null) {
                mFacebookSnsListener.onShareError();
            }
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            MOLog.info("HelloFacebook===" + "Success!" + result.getPostId());

            mShareListener.onShareSuccess();
            if (null != mFacebookSnsListener) {
                mFacebookSnsListener.onShareSuccess();
            }
        }
    };

    /**
     * Unlike shareCallback, this reports only to mFacebookSnsListener, and on success it passes on
     * the list of recipient IDs.
     */
    FacebookCallback<GameRequestDialog.Result> gameInviteCallback
            = new FacebookCallback<GameRequestDialog.Result>() {
        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            MOLog.info("GameRequestDialog=============" + "onSuccess" + "====!" + result.toString() + result.getRequestRecipients());
            if (mFacebookSnsListener != null) {
                mFacebookSnsListener.onInviteSuccess(result.getRequestRecipients());
            }
        }

        @Override
        public void onCancel() {
            MOLog.info("GameRequestDialog=============" + "onCancel" + "====!");
            if (mFacebookSnsListener != null) {
                mFacebookSnsListener.onInviteCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            MOLog.info("GameRequestDialog=============" + "onError" + "====!" + error.toString());
            if (mFacebookSnsListener != null) {
                mFacebookSnsListener.onInviteError(error);
            }
        }
    };

    private Share self = this;

    /**
     * Returns true only when args holds a Context under "arg.context"; null args return false
     * silently, while a missing or non-Context value logs an error and returns false.
     */
    @Override
    public boolean init(Map<String, Object> args) {
        if (args != null) {
            Object obj;
            //获取context参数
            obj = args.get("arg.context");
            if (obj != null && obj instanceof Context) {
                mContext = (Context) obj;
                return true;
            }

            MOLog.error("facebook Share: Invalid context");
            return false;
        }
        return false;
    }

    /**
     * Returns early when the platform has no share listener, which leaves any callbackManager and
     * dialogs from an earlier call in place, or null on the first call. Otherwise every call
     * replaces the manager and both dialogs with new ones bound to the given activity.
     */
    public void initFacebook(Activity activity) {
        mShareListener = MOPlatform.instance().getShareListener();
        if (mShareListener == null) {
            MOLog.error("Caltanix.facebook share: invalid share listener");
            return;
        }
        callbackManager = CallbackManager.Factory.create();

        // Login success replays the pending post. A cancel always clears it. An error clears it
        // only for FacebookAuthorizationException, so other errors keep it for a later successful
        // login.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handlePendingAction();
                    }

                    @Override
                    public void onCancel() {
                        if (pendingAction != PendingAction.NONE) {
                            pendingAction = PendingAction.NONE;
                        }
                        mShareListener.onShareCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            pendingAction = PendingAction.NONE;
                        }
                        mShareListener.onShareError();
                    }
                });

        shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, shareCallback);

        // These are computed again on each initFacebook call and are then read by postStatusUpdate
        // and postPhoto.
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);

        gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, gameInviteCallback);
    }

    private MOFacebookListener mFacebookSnsListener;

    public void setFacebookSnsListener(MOFacebookListener listener) {
        mFacebookSnsListener = listener;
    }

    /**
     * Builds link content from the "title", "desc", "img" and "url" keys of pendingBundle. The
     * "url" key is passed to Uri.parse in both branches, so it has to be present.
     */
    private void postStatusUpdate() {
        String title = pendingBundle.getString("title");
        String desc = pendingBundle.getString("desc");
        String img = pendingBundle.getString("img");
        String url = pendingBundle.getString("url");

        Profile profile = Profile.getCurrentProfile();


        ShareLinkContent linkContent;

        // The image URL is set only when the bundle carries "img"; otherwise the content has no
        // preset image.
        if (img != null) {
            linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(
                            desc)
                    .setImageUrl(Uri.parse(img))
                    .setContentUrl(Uri.parse(url))
                    .build();
        } else {

            linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(
                            desc)
                    .setContentUrl(Uri.parse(url))
                    .build();
        }
        // When the dialog is available, it shows in the SDK's default mode if the token holds
        // publish permission and in forced FEED mode if not. Without the dialog, ShareApi posts
        // directly only when there is a current profile and the permission. Otherwise the post is
        // stored for replay after a login success.
        if (canPresentShareDialog) {
            if (hasPublishPermission()) {
                shareDialog.show(linkContent);
            } else {
                shareDialog.show(linkContent, ShareDialog.Mode.FEED);
            }
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    /**
     * Reads "iconId" from pendingBundle, which Bundle.getInt returns as 0 if the key is absent. It
     * decodes that drawable resource of the activity into a bitmap and wraps it as content holding
     * one photo.
     */
    private void postPhoto(Activity activity) {
        int iconId = pendingBundle.getInt("iconId");
        Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(), iconId);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(logoBitmap).build();

        ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
        photos.add(sharePhoto);
        SharePhotoContent photoContent = new SharePhotoContent.Builder().setPhotos(photos).build();

        // Direct sharing here needs the publish permission but, unlike status updates, no current
        // profile; failing both paths, the post is stored for replay.
        if (canPresentShareDialogWithPhotos) {
            shareDialog.show(photoContent);
        } else if (hasPublishPermission()) {
            ShareApi.share(photoContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }

    /**
     * The activity is kept so that a replayed photo post and activateApp can use it. The bundle is
     * stored before dispatch because both post methods read from it. An "action" other than
     * "update" or "photo", compared case-insensitively, does nothing.
     */
    @Override
    public void share(Activity activity, Bundle extra) {
        mActivity = activity;
        initFacebook(activity);

        String action = extra.getString("action");
        pendingBundle = extra;
        if (action.equalsIgnoreCase("update")) {
            postStatusUpdate();
        } else if (action.equalsIgnoreCase("photo")) {
            postPhoto(activity);
        }
    }

    /**
     * Requests up to 50 invitable friends from the Graph API using the current token and opens a
     * game request addressed to all of them, with invite_msg as both title and message. Nothing
     * happens when there is no current access token.
     */
    public void doInvite()
    {
        String invite_msg = pendingBundle.getString("invite_msg");

        MOLog.info("invite  - JSONException.==================start");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Bundle parameters = new Bundle();
            parameters.putInt("limit", 50);
            new GraphRequest(accessToken,
                    "/me/invitable_friends",
                    parameters, HttpMethod.GET
                    , new GraphRequest.Callback() {
                public void onCompleted(GraphResponse response) {
                    try {
                        String friendIds="";
                        // Any parse error or missing field jumps to the catch block, which reports
                        // it through gameInviteCallback.onError, so the Facebook listener sees an
                        // invite error instead of a dialog.
                        JSONObject obj = new JSONObject(response.getRawResponse());
                        JSONArray data = obj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            MOLog.info("invite  - .==================" + data.getJSONObject(i).getString("id")+":"+ data.getJSONObject(i).getString("name" ));

                            // The first ID goes in without a separator and each later one is
                            // prefixed with a comma; for example, IDs "a" and "b" give "a,b".
                            if(friendIds=="")
                                friendIds=data.getJSONObject(i).getString("id");
                            else
                                friendIds+=","+data.getJSONObject(i).getString("id");
                        }
                        MOLog.info("invite  - JSONException.==================" + friendIds);
                        GameRequestContent  gameRequestContent =  new GameRequestContent.Builder()
                                .setTitle(invite_msg)
                                .setMessage(invite_msg)
                                .setTo(friendIds)
                                .build();

                        gameRequestDialog.show(gameRequestContent);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        gameInviteCallback.onError(new FacebookException(e.toString()));
                    }

                }

            }

            ).executeAsync();
        }
    }

    /**
     * Opens the game-request dialog with "invite_title" and "invite_msg" and no preset recipients,
     * so the user picks friends inside the dialog; the result arrives through gameInviteCallback.
     */
    @Override
    public void invite(Activity activity, Bundle extra) {
        initFacebook(activity);
        pendingBundle = extra;

        String title = pendingBundle.getString("invite_title");
        String invite_msg = pendingBundle.getString("invite_msg");

        MOLog.info("invite  - JSONException.==================start");
        MOLog.info("invite  - JSONException.===========================" + invite_msg);

        GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(invite_msg)
                .build();

        gameRequestDialog.show(gameRequestContent);
    }

    @Override
    public void showSnsView(Activity activity, MOUser user, MOGameUser moGameUser, Bundle args) {
        // moGameUser is dereferenced for this log line, so it must be non-null. The same holds for
        // the other three show methods.
        MOLog.info("showSnsView  - JSONException.==================" + moGameUser.getLocale() + ":" + moGameUser.getServerId() + ":" + moGameUser.getUserId());

        // Registers this object with MOActivity and starts it with the Facebook case; onCreate
        // later reads mSnsUser and mSnsGameUser when it builds the form arguments.
        MOActivity.addListener(this);
        MOActivity.start(activity, CASE_MC_FACEBOOK);
        self.mSnsUser = user;
        self.mSnsGameUser = moGameUser;
    }

    @Override
    public void showModel2View(Activity activity, MOUser moUser, MOGameUser moGameUser, Bundle args) {
        MOLog.info("showModel2View  - JSONException.==================" + moGameUser.getLocale() + ":" + moGameUser.getServerId() + ":" + moGameUser.getUserId());

        // Same flow as showSnsView, but the case leads onCreate to open DLActivityDialog with the
        // model2 type.
        MOActivity.addListener(this);
        MOActivity.start(activity, CASE_MC_Model2);


        self.mSnsUser = moUser;
        self.mSnsGameUser = moGameUser;
    }

    @Override
    public void showModel3View(Activity activity, MOUser moUser, MOGameUser moGameUser, Bundle args) {
        MOLog.info("showModel3View  - JSONException.==================" + moGameUser.getLocale() + ":" + moGameUser.getServerId() + ":" + moGameUser.getUserId());

        // Same flow, with the case that opens DLActivityDialog with the model3 type.
        MOActivity.addListener(this);
        MOActivity.start(activity, CASE_MC_Model3);


        self.mSnsUser = moUser;
        self.mSnsGameUser = moGameUser;
    }

    @Override
    public void showActivityMode1View(Activity activity, MOUser moUser, MOGameUser moGameUser, Bundle args) {
        MOLog.info("showActivityMode1View  - JSONException.==================" + moGameUser.getLocale() + ":" + moGameUser.getServerId() + ":" + moGameUser.getUserId());

        // Same flow, with the case that opens the ActivityMode1 form.
        MOActivity.addListener(this);
        MOActivity.start(activity, CASE_ACTIVITY_MODE1);


        self.mSnsUser = moUser;
        self.mSnsGameUser = moGameUser;
    }

    @Override
    public boolean checkSnsView() {
        // Returns true only while the form stored from the Facebook case exists and reports itself
        // as showing.
        return mSnsView != null && mSnsView.isShowing();
    }

    @Override
    public void closeSnsView() {
        // Closes the form and drops the reference, so repeated calls do nothing.
        if (mSnsView != null) {
            mSnsView.close();
            mSnsView = null;
        }
    }

    @Override
    public boolean havRedDot(Activity activity) {
        // Inverts the result that MOFacebookCache.checkRed gives for keyRed and keyMain.
        return !MOFacebookCache.checkRed(activity, MOFacebookCache.keyRed, MOFacebookCache.keyMain);
    }

    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        // The switch works on the saved copy, because the field was already reset and a replayed
        // post may set it again if it still cannot go out.
        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                postPhoto(mActivity);
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
            case INVITE:
                doInvite();
                break;
        }
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Returns false when there is no current token.
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }

    public void destroyApp() {
        if (mSnsView != null) {
            mSnsView.close();
            mSnsView = null;
        }
    }

    public void activateApp() {
        // Does nothing until share has stored an activity; the same holds for deactivateApp.
        if (mActivity != null)
            AppEventsLogger.activateApp(mActivity);
    }

    public void deactivateApp() {
        if (mActivity != null)
            AppEventsLogger.deactivateApp(mActivity);
    }

    public boolean onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        // Returns whether the Facebook SDK consumed the result; it is false while initFacebook has
        // never created a manager.
        if (callbackManager != null) {
            return callbackManager.onActivityResult(requestCode, responseCode, intent);
        } else {
            return false;
        }
    }

    /**
     * Reinitializes Facebook against the MOActivity and reads its "case" intent extra; a null,
     * empty or unknown case returns false. Each known case passes this object and the stored users
     * to a form, the model2 and model3 cases add a type string for DLActivityDialog, and only the
     * Facebook case keeps the form as mSnsView.
     */
    @Override
    public boolean onCreate(MOActivity activity, Bundle extra) {
        initFacebook(activity);
        String caseName = activity.getIntent().getStringExtra("case");
        if ((caseName == null || caseName.isEmpty())) {
            MOLog.info("Facebook.onCreate: invalid type");
            return false;
        }

        MOLog.info("Facebook.onCreate: " + caseName);
        switch (caseName) {
            case CASE_MC_FACEBOOK: {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("arg.sns.share", self);
                args.put("arg.sns.user", self.mSnsUser);
                args.put("arg.sns.gameuser", self.mSnsGameUser);

                activity.state(SnsViewForm.class, args);
                mSnsView = (SnsViewForm) activity.getForm();
            }
            break;
            case CASE_MC_Model2: {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("arg.sns.share", self);
                args.put("arg.sns.user", self.mSnsUser);
                args.put("arg.sns.gameuser", self.mSnsGameUser);
                args.put("arg.sns.ARG_Activity_type", "Activity_type_model2");
                activity.state(DLActivityDialog.class, args);
            }
            break;
            case CASE_MC_Model3: {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("arg.sns.share", self);
                args.put("arg.sns.user", self.mSnsUser);
                args.put("arg.sns.gameuser", self.mSnsGameUser);
                args.put("arg.sns.ARG_Activity_type", "Activity_type_model3");
                activity.state(DLActivityDialog.class, args);
            }
            break;
            case CASE_ACTIVITY_MODE1: {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("arg.sns.share", self);
                args.put("arg.sns.user", self.mSnsUser);
                args.put("arg.sns.gameuser", self.mSnsGameUser);
                activity.state(ActivityMode1.class, args);
            }
            break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public void onDestroy(MOActivity activity) {
        // Undoes the addListener made by the show methods.
        MOActivity.removeListener(this);
    }

    @Override
    public boolean onActivityResult(MOActivity activity, int requestCode, int responseCode, Intent intent) {
        // Routes MOActivity results into the same CallbackManager path used by the host.
        return onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public boolean onNewIntent(MOActivity activity, Intent intent) {
        // New intents are reported as not handled.
        return false;
    }

    @Override
    public void onConfigurationChanged(MOActivity activity, Configuration newConfig) {
    }

    @Override
    public void onPause(MOActivity activity) {
    }

    @Override
    public void onResume(MOActivity activity) {
    }
}
