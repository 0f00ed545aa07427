/*
 * Shows a promotional activity dialog with a title, a remotely loaded image, a close button and a
 * go button. Its content comes either from platform config keys picked by the activity type in the
 * arguments map, or from values passed straight to the second constructor. onCreate reads the
 * stored strings to fill the views. Pressing go starts a reward request for the current user, role
 * and server, then at once opens the configured link in the SDK's web loader activity without
 * waiting for the reply.
 */
package com.caltanix.mosdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.mosdk.facebook.MOActivityRewardHttp;
import com.caltanix.mosdk.facebook.Share;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

/**
 * Description: 公告activity model2,model3界面
 */

public class DLActivityDialog extends MOForm {
    private MOActivity activity;
    private String title;
    private String contentimageUrl;
    private String goBTN_title;
    private String ok_link;

    private String activityId;
    private String gameRole;
    private String serverID;

    /**
     * Arguments
     */
    public static final String ARG_ASHARE = "arg.sns.share";
    public static final String ARG_AUSER = "arg.sns.user";
    public static final String ARG_AGAMEUSER = "arg.sns.gameuser";
    /**
     * Key whose String value must equal Activity_type_model2 or Activity_type_model3; it decides
     * which set of config keys fills the dialog.
     */
    public static final String ARG_Activity_type = "arg.sns.ARG_Activity_type";
    public  static final String Activity_type_model2="Activity_type_model2";
    public  static final String Activity_type_model3="Activity_type_model3";

    private Share mShare;
    private MOUser mUser;
    private MOGameUser mGameUser;


    /**
     * Reads the share, user and game user objects out of the map by the ARG_ keys. The
     * ARG_Activity_type value must be non-null, because switching on a null String throws
     * NullPointerException. A value matching neither case leaves the title, image, button text,
     * link and activity id null. The game user must be present, because its server id and user id
     * are read in every case.
     */
    public DLActivityDialog(MOActivity context,HashMap<String, Object> arguments) {
        super(context, R.style.mosdk_style_update_tipDialog);
        this.activity = context;
        mShare = (Share) arguments.get(ARG_ASHARE);
        mUser = (MOUser) arguments.get(ARG_AUSER);
        mGameUser = (MOGameUser) arguments.get(ARG_AGAMEUSER);
        MOPlatform platform = MOPlatform.instance();
        String Activity_type = (String) arguments.get(ARG_Activity_type);
        // Both cases read the same five settings and differ only in the model2 or model3 part of
        // each key; for example, the title comes from mosdk_model_model2_title for model2.
        switch (Activity_type){
            case  Activity_type_model2:
                title = platform.getValue("mosdk_model_model2_title");
                contentimageUrl = platform.getValue("mosdk_model_model2_image");
                goBTN_title = platform.getValue("mosdk_model_model2_buttonword");
                ok_link = platform.getValue("mosdk_model_model2_link");
                activityId =platform.getValue("mosdk_model_model2_activityId");
                break;
            case  Activity_type_model3:
                title = platform.getValue("mosdk_model_model3_title");
                contentimageUrl = platform.getValue("mosdk_model_model3_image");
                goBTN_title = platform.getValue("mosdk_model_model3_buttonword");
                ok_link = platform.getValue("mosdk_model_model3_link");
                activityId =platform.getValue("mosdk_model_model3_activityId");
                break;

        }

        // The game user's user id is kept as the role later sent as characterID, and its server id
        // is kept as worldID.
        serverID=mGameUser.getServerId();
        gameRole=mGameUser.getUserId();
    }

    /**
     * Takes every displayed value and every reward request field directly, with no platform config
     * lookup.
     */
    public DLActivityDialog(@NonNull MOActivity context, String title, String contentimageUrl, String goBTN_title, String ok_link, String gameRole, String serverID, String activityId) {
        super(context, R.style.mosdk_style_update_tipDialog);
        this.activity = context;
        this.title = title;
        this.contentimageUrl = contentimageUrl;
        this.goBTN_title = goBTN_title;
        this.ok_link = ok_link;
        this.gameRole=gameRole;
        this.serverID=serverID;
        this.activityId=activityId;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosdk_activity_form_layout);

        activity.getAssets();
        Typeface chineseFont = DLFontsCustom.setFont(activity);

        TextView titleTV = (TextView)findViewById(R.id.mosdk_id_activity_model2_title);
        titleTV.setTypeface(chineseFont);
        titleTV.setText(title);
        //关闭按钮
        Button close_action = (Button) findViewById(R.id.mosdk_id_activity_model2_close_btn);
        close_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //下载图片
        final ImageView contentImageView = (ImageView) findViewById(R.id.mosdk_id_activity_model2_content_imageview);
        // The download finishes through the listener. Only result code 0 puts the bitmap in the
        // view; otherwise the view keeps what the layout gave it.
        MOImageDownloader imageDowner = new MOImageDownloader(activity);
        imageDowner.setEventListener(new MOImageDownloader.imageDownloaderEventListener() {
            @Override
            public void imageDownloaderComplete(int code, Bitmap bitmap) {
                if (code == 0) {
                    contentImageView.setImageBitmap(bitmap);
                }
            }
        });
        imageDowner.downloadImage(contentimageUrl);

        final MOPlatform  platform = MOPlatform.instance();
        //转向按钮
        Button go_action = (Button) findViewById(R.id.mosdk_id_activity_model2_go_btn);
        go_action.setText(goBTN_title);
        go_action.setTypeface(chineseFont);
        go_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  //这里还有个请求
                final String app_id=platform.getValue("mosdk_app_name");
                final String activity_id=activityId;
                final String packageName=activity.getPackageName();
                final String userID= platform.getUser().getID();
                final String characterID=gameRole;
                final String worldID=serverID;
                MOActivityRewardHttp activityReward =new MOActivityRewardHttp(activity);
                // The listener only logs the outcome; the dialog does not react to success or
                // failure.
                activityReward.setEventLister(new MOBaseHttpInterface() {
                     @Override
                     public void onRequestFinish(int code, Object data) {
                          MOLog.info("onRequestFinish");

                }
               @Override
                 public void onRequestError(MOError error) {
                     MOLog.info("onRequestError"+error);

              }});
                activityReward.request(app_id,activity_id,packageName,userID,characterID,worldID);
                // Runs right after the request is started, so the page opens whether or not the
                // reward request succeeds.
                openWebWithUrl(ok_link);
            }
        });
    }

    /**
     * 打开一个url对应的网页
     */
    private void openWebWithUrl(String url) {
        // Passes the url under the extra key urlforload, which the web loader activity must read
        // under that same name.
        Intent intent = new Intent(activity.getApplicationContext(), MOWebLoaderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urlforload", url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
