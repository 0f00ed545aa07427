/*
 * Shows a configurable promotion dialog whose title, texts, image and links come from MOPlatform
 * configuration values, looked up by the key strings held in its fields. The caller passes the
 * user and game user in the args map, and onCreate wires up the layout. Pressing the reward button
 * sends a reward request through ActivityRewardHttp and then opens the activity web page in
 * MOWebLoaderActivity. A description panel is shown and hidden through the shared desIsAppeared
 * flag, and the content image is downloaded asynchronously. Both the close button and the back key
 * go through close(), which restores the platform float window before dismissing.
 */
package com.caltanix.mosdk.activitymodes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltanix.mosdk.MOBaseHttpInterface;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOImageDownloader;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.MOWebLoaderActivity;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class ActivityMode1 extends MOForm implements MOConstants {

	public static final String ARG_AGAMEUSER = "arg.sns.gameuser";
	public static final String ARG_AUSER = "arg.sns.user";
	public static final String ARG_ASHARE = "arg.sns.share";
	public static final String TAG = "SnsView";
	public static final String AD_NAME = "fbshare";

	private Context mContext;
	private MOActivity mActivity;
	MOUser mUser;
	MOGameUser mGameUser;
	/**
	 * Each of these strings is a configuration key passed to MOPlatform.getValue, not the
	 * displayed text itself; the value is looked up when the dialog is created.
	 */
	private String mosdk_fw_ca_title = "mosdk_fw_ca_title";			//活动名称
	private String mosdk_fw_ca_content_image_url = "mosdk_fw_ca_content_image_url"; //内容图片的URL
	private String mosdk_fw_ca_rewardBtn_title = "mosdk_fw_ca_rewardBtn_title";  //领奖按钮名称

	private String mosdk_fw_ca_activity_description_btn_title = "mosdk_fw_ca_activity_description_btn_title"; //活动说明按钮的名称
	private String mosdk_fw_ca_activity_description = "mosdk_fw_ca_activity_description";					   //活动说明

	private String mosdk_fw_ca_activity_url = "mosdk_fw_ca_activity_url";		//活动URL
	private String mosdk_fw_ca_activity_id = "mosdk_fw_ca_activity_id";			//活动id
	private String mosdk_fw_ca_activity_success_tip = "mosdk_fw_ca_activity_success_tip";	//领取奖励成功后的提示
	private String mosdk_fw_ca_activity_fail_tip = "mosdk_fw_ca_activity_fail_tip";			//领取奖励失败后的提示

	String[] tableTypes = null;

	/**
	 * The CustomDialog style is looked up by name at runtime. args should carry the game user
	 * under ARG_AGAMEUSER, because the reward button reads its user and server ids; a missing
	 * entry leaves mGameUser null.
	 */
	public ActivityMode1(MOActivity context,HashMap<String,Object> args) {
		super(context, MOUtil.getStyleIdentifier(context, "CustomDialog"));
		this.mActivity = context;
		mContext = getContext();
		mUser = (MOUser)(args.get(ARG_AUSER));
		mGameUser = (MOGameUser) args.get(ARG_AGAMEUSER);
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mosdk_common_activity_mode1_layout);
		findViewById(R.id.id_mosdk_activity_close_activity_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
					}
				});

		final MOPlatform platform = MOPlatform.instance();
		String rewardBtnVal = platform.getValue(mosdk_fw_ca_rewardBtn_title);
		Button btn = ((Button)findViewById(R.id.id_mosdk_activity_mode1_goto_activity_btn));
		btn.setText(rewardBtnVal);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String app=platform.getValue("mosdk_app_name");
				String activityId = platform.getValue(mosdk_fw_ca_activity_id);
				String gamePackageName = mActivity.getPackageName();
				// The platform account id comes from the platform's current user, not from the
				// mUser passed in args.
				String userId = platform.getUser().getID();

				String gameUserId = mGameUser.getUserId();
				String serverId = mGameUser.getServerId();

				// The request's listener only logs. The web page opens straight after the request
				// is issued, without waiting for the server's reply, so it opens whether or not
				// the reward request succeeds.
				ActivityRewardHttp activityRewardHttp = new ActivityRewardHttp(mActivity);
				activityRewardHttp.setEventLister(new MOBaseHttpInterface() {
					@Override
					public void onRequestFinish(int result, Object data) {
						MOLog.info("onRequestFinish");
					}

					@Override
					public void onRequestError(MOError error) {
						MOLog.info("onRequestError"+error);
					}
				});
				activityRewardHttp.request(app, activityId, gamePackageName, userId, gameUserId, serverId);


				String url = platform.getValue(mosdk_fw_ca_activity_url);
				openWebWithUrl(url);
			}
		});

		final RelativeLayout des = (RelativeLayout)findViewById(R.id.id_mosdk_activity_mode1_decription_view);
		platform.getValue(mosdk_fw_ca_activity_description_btn_title);

		String descriptionValue = platform.getValue(mosdk_fw_ca_activity_description);
		((TextView)findViewById(R.id.id_mosdk_activity_mode1_description_content_textview)).setText(descriptionValue);

		// The flag is reset on each onCreate so that the toggle below starts from hidden: the
		// first press makes the panel VISIBLE and the second makes it GONE.
		desIsAppeared = false;
		findViewById(R.id.id_mosdk_activity_mode1_show_description_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(desIsAppeared){
					des.setVisibility(View.GONE);
				}else{
					des.setVisibility(View.VISIBLE);
				}
				desIsAppeared = !desIsAppeared;
			}
		});

		findViewById(R.id.id_mosdk_activity_mode1_close_descripyion_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panel's own close button hides it and also clears the flag, so the next
				// toggle press shows the panel instead of hiding it a second time.
				des.setVisibility(View.GONE);
				desIsAppeared = false;
			}
		});
		final ImageView contentImageView = (ImageView)findViewById(R.id.id_mosdk_activity_mode1_content_image_view);
		MOImageDownloader imgDownloader = new MOImageDownloader(getActivity());
		imgDownloader.setEventListener(new MOImageDownloader.imageDownloaderEventListener() {
			@Override
			public void imageDownloaderComplete(int result, Bitmap bitmap) {
				// Only result 0 sets the bitmap; any other result leaves the image view as the
				// layout defined it.
				if(result==0){
					contentImageView.setImageBitmap(bitmap);
				}
			}
		});
		String iUrl = platform.getValue(mosdk_fw_ca_content_image_url);
		// A null or empty configured URL falls back to a fixed default image.
		if(iUrl==null || iUrl.isEmpty()){
			iUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png";
		}
		imgDownloader.downloadImage(iUrl);
	}

	private String getTitle(String type) {
		MOPlatform platform = MOPlatform.instance();
		return platform.getValue(mosdk_fw_ca_title);
	}

	private int getIndex(String type) {
		int ret = 0;
		for (int i = 0; i < tableTypes.length; i++) {
			if (tableTypes[i].equals(type)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * The Intent is built with the application context but started from mActivity; the URL travels
	 * as the string extra urlforload.
	 */
	private void openWebWithUrl(String url){
		Intent i = new Intent(mActivity.getApplicationContext(),MOWebLoaderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("urlforload", url);
		i.putExtras(bundle);
		mActivity.startActivity(i);
	}

	private boolean desIsAppeared;

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Re-enables the platform float window before dismissing the hosting activity, so both the
	 * close button and the back key restore it.
	 */
	public void close(){
		MOPlatform.instance().enableFloatWondowToShow(mActivity);
		getActivity().dismiss();
	}
}
