/*
 * Shows a dialog form with one tab per configured social activity: like, share, invite and a
 * configurable "model1" tab. It builds each tab's content lazily and reports user actions to the
 * server through HTTP helper classes. show() calls initUI(), which reads the comma-separated
 * "mosdk_activity_type" setting, adds one header button per entry, then selects tab 0 through
 * changeTab. While actData is empty, changeTab first fetches activity data, and that request's
 * callback calls changeTab again, which then dispatches to createLike, createShare, createInvite
 * or creatModel1. Each of those hides the other tabs' cached ScrollViews, rebuilds the footer, and
 * either reuses or creates the tab's own ScrollView. The form is also the listener for share and
 * invite outcomes and for the share tab's ad info and image download.
 */
package com.caltanix.mosdk.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.caltanix.mosdk.MOBaseHttpInterface;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOImageDownloader;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOTransfer;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.MOWebLoaderActivity;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.sc.MOAdInfo;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the Facebook result listener for mShare and as the ad-info and download callback
 * target for MOTransfer, so results of requests it starts come back to its own methods.
 */
public class SnsViewForm extends MOForm implements
		MOConstants, MOFacebookListener, MOTransfer.AdListener,
		MOTransfer.DownloadListener {
	
	/**
	 * Its ID and name are passed, with mGameUser, to each activity, like, share and invite
	 * request.
	 */
	MOUser mUser;
	MOGameUser mGameUser;
	public static final String TAG = "SnsView";
	public static final String ARG_AGAMEUSER = "arg.sns.gameuser";
	public static final String ARG_ASHARE = "arg.sns.share";
	public static final String ARG_AUSER = "arg.sns.user";
	private MOActivity mActivity;
	private Context mContext;
	/**
	 * The description overlay currently shown over fbMainContent, or null when none is open;
	 * closeDes resets it.
	 */
	private RelativeLayout mDesView;
	private DisplayMetrics metrics;
	private Share mShare;
	/**
	 * Value checked by MOFacebookCache.checkRed and reloaded from the cache whenever a tab's value
	 * is stored.
	 */
	private int redVal;
	public static final String AD_NAME = "fbshare";
	/**
	 * Filled from actData entry "3" when the invite tab is first built, and reused by later visits
	 * for the progress footer.
	 */
	private int mInviteNum;
	private String activity_like_type_str = "like";
	private String activity_share_type_str = "share";
	private String activity_invite_type_str = "invite";
	private String activity_mode1_type_str = "model1";
	private boolean mIsObjectLiked;
	/**
	 * Compared against each threshold in likeNumTab and sent with each like request.
	 */
	private int mLikeCount;
	private int mInviteMax;
	/**
	 * Header buttons in tab order; position i matches tableTypes[i] and tableTitles[i].
	 */
	List<Button> fbTab = new ArrayList<Button>();
	/**
	 * Icon name prefix chosen by position alone: the first tab gets the like prefix, middle tabs
	 * the share prefix and the last tab the invite prefix, whatever type each tab has.
	 */
	List<String> fbTabIcon = new ArrayList<String>();
	/**
	 * One separator per tab except the last, so fbTabLine.get(i - 1) is the line to the right of
	 * tab i - 1.
	 */
	List<View> fbTabLine = new ArrayList<View>();
	/**
	 * Per-tab content cache indexed like fbTab; initUI seeds a null per tab and each create method
	 * fills its slot on first visit.
	 */
	List<ScrollView> contentTab = new ArrayList<ScrollView>();
	/**
	 * Parallel to likeNumTab; changeLikeNum reads row i from here and its threshold from
	 * likeNumTab, and skips null rows.
	 */
	List<RelativeLayout> likeDataTab = new ArrayList<RelativeLayout>();
	/**
	 * Like thresholds as decimal strings; changeLikeNum parses each with Integer.parseInt. When
	 * empty, changeLikeNum updates nothing and sends no request.
	 */
	List<String> likeNumTab = new ArrayList<String>();
	/**
	 * Holds the raw type string per tab index, not the localized label; changeTab dispatches on
	 * these values.
	 */
	List<String>  tableTitles= new ArrayList<String>();
	/**
	 * Server activity data keyed by string: "1" is read for like and "3" for invite. An empty map
	 * means the data is not loaded yet and makes changeTab request it.
	 */
	HashMap<String, FacebookActivityData> actData = new HashMap<String, FacebookActivityData>();
	private RelativeLayout contentLayout;
	private RelativeLayout footerLayout;
	private ImageView scrollArrowImg;
	private ImageView fbClose;
	/**
	 * Copied from entry "1" each time activity data arrives.
	 */
	private int fblikeOpen;
	/**
	 * The share tab's ad image button, set the first time the share tab is built; adInfo and
	 * flushImage skip it while it is null.
	 */
	private ImageButton adButton;
	/**
	 * Last non-null ad info received; onStop and onAdPressed read it, and downloaded compares
	 * digests against it.
	 */
	private MOAdInfo info;
	/**
	 * Local ad image file that flushImage decodes into adButton.
	 */
	private File file;
	/**
	 * Container that showDes adds the description overlay to and closeDes removes it from.
	 */
	private RelativeLayout fbMainContent;
	/**
	 * The split activity setting; null until initUI runs, and getIndex depends on it.
	 */
	String[] tableTypes=null;
	private View mSnsView;
	/**
	 * Animated loading image of the share layout; flushImage hides it once the ad bitmap is set.
	 */
	private ImageView ivIcon;
	
	
	
	/**
	 * The args map must hold a Share under ARG_ASHARE, a MOUser under ARG_AUSER and a MOGameUser
	 * under ARG_AGAMEUSER. A missing share entry leaves mShare null and the listener call below
	 * throws a NullPointerException. No views are built here; show() builds them.
	 */
	public SnsViewForm(final MOActivity activity, HashMap<String, Object> args) {
		super(activity, MOUtil.getStyleIdentifier(activity, "CustomDialog"));
		metrics = activity.getResources().getDisplayMetrics();
		mActivity = activity;
		// The dialog's own context, used by initUI to look up the form layout.
		mContext = getContext();
		mShare = (Share) args.get(ARG_ASHARE);
		mUser = (MOUser) args.get(ARG_AUSER);
		mGameUser = (MOGameUser) args.get(ARG_AGAMEUSER);

		// Routes share and invite outcomes from mShare back to the onShare* and onInvite* methods
		// below.
		mShare.setFacebookSnsListener(this);
		
	}

	/**
	 * Cancels the pending ad-info request for AD_NAME. Once ad info has arrived, it also cancels
	 * the download of that ad's image URL.
	 */
	@Override
	public void onStop() {
		super.onStop();
		MOTransfer transfer = MOPlatform.instance().getTransfer();
		transfer.adInfoCancel(AD_NAME);
		if (null != info) {
			transfer.downloadCancel(info.getImage());
		}
	}

	/**
	 * Maps a tab type to its localized header label from platform values. For "model1", an unset
	 * or empty value falls back to the raw type string. Any other unknown type is logged and null
	 * is returned, which the caller uses as the button text.
	 */
	private String getTitle(String type) {
		String result = null;
		MOPlatform platform = MOPlatform.instance();
		if (activity_like_type_str.equals(type)) {
			result = platform.getValue("mosdk_facebook_t_like");
		} else if (activity_share_type_str.equals(type)) {
			result = platform.getValue("mosdk_facebook_t_share");
		} else if (activity_invite_type_str.equals(type)) {
			result = platform.getValue("mosdk_facebook_t_invite");
		} else if (activity_mode1_type_str.equals(type)) {
			result = platform.getValue("mosdk_model_model1_title");
			if (null == result || result.isEmpty())
				result = activity_mode1_type_str;
		} else {
			MOLog.info("mosdk：mosdk_activity_type 配置错误");
		}
		MOLog.info("result = " + result);
		return result;
	}

	/**
	 * Linear search that returns the first position whose type equals the argument, or 0 when none
	 * does. For example, with tableTypes {"share", "invite"}, getIndex("invite") is 1 and
	 * getIndex("like") is 0, the same as a real match at position 0.
	 */
	private int getIndex(String type) {
		int index = 0;

		for (int i = 0; i < tableTypes.length; i++) {
			if (tableTypes[i].equals(type)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Called by show() after super.show(). The content view must be set first, because each
	 * findViewById below depends on it.
	 */
	@SuppressLint("ResourceAsColor")
	public void initUI() {
		MOLog.info("SnsView.==================initUI");
		
		final MOPlatform platform = MOPlatform.instance();
		setContentView(MOUtil.getLayoutIdentifier(mContext, "mosdk_facebook_form"));
		fbMainContent=(RelativeLayout) findViewById(MOUtil.getIdentifier(mActivity,"mosdk_facebook_maincontent"));
		String activity_type = platform.getValue("mosdk_activity_type");
		// An unset or empty setting selects all four tabs in the default order.
		if (null == activity_type || activity_type.isEmpty()) {
			activity_type = "like,share,invite,model1";
		}
		MOLog.info("activity_type = " + activity_type);
		// split does not trim, so "like, share" yields " share", which matches no type: getTitle
		// returns null for it and changeTab only logs.
		tableTypes = activity_type.split(",");
		// set table elements
		int tabLength = tableTypes.length;
		// tableTitles is rebuilt from empty, which add(idx, ...) below relies on, since it inserts
		// at positions 0, 1, 2 in order.
		if (!tableTitles.isEmpty()) {
			tableTitles.clear();
		}

		RelativeLayout fbHeader = (RelativeLayout) findViewById(MOUtil
				.getIdentifier(mActivity, "mosdk_facebook_header"));
		// Splits 315 dp of header width across the tabs after reserving 1 dp per separator. With 4
		// tabs, (315 - 3) / 4 = 78 dp each, and 4 × 78 + 3 = 315. The float cast keeps fractions,
		// so 3 tabs get 313 / 3 ≈ 104.33 dp.
		float buttonWidth = (float) (315 - (tabLength - 1)) / tabLength;
		for (int i = 0; i < tabLength; i++) {
			// Captured per iteration so each button's listener selects its own tab.
			final int idx = i;
			final String typeString = tableTypes[i];
			tableTitles.add(idx, typeString);
			String typeStr = getTitle(typeString);

			// button
			final Button fbTabBtn = new Button(mActivity);
			// Each button and line needs its own id, because the RIGHT_OF rules below refer to the
			// previous view by id.
			fbTabBtn.setId(getViewCustomId());
			fbTabBtn.setShadowLayer(3, 0, 0, R.color.mosdk_fb_table_shadow_color);
			fbTabBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeTab(idx);
				}
			});
			fbTabBtn.setTextColor(Color.rgb(252, 124, 33));
			fbTabBtn.setText(typeStr);
			fbTabBtn.setBackgroundColor(Color.WHITE);

			View line = null;
			RelativeLayout.LayoutParams lineParams = null;
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
					MOUtil.dip2px(mActivity, buttonWidth),
					RelativeLayout.LayoutParams.MATCH_PARENT);

			// The first tab is anchored to the header's start and top. It gets a separator only
			// when more tabs follow, so a single tab stands alone.
			if (i == 0) {
				fbTabIcon.add(i, "mosdk_facebook_button_like_");

				btnParams.addRule(RelativeLayout.ALIGN_PARENT_START,
						RelativeLayout.TRUE);
				btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				if (tabLength > 1) {
					line = new View(mActivity);
					line.setId(getViewCustomId());
					line.setBackgroundColor(Color.rgb(183, 183, 183));
					lineParams = new RelativeLayout.LayoutParams(
							MOUtil.dip2px(mActivity, 1f),
							RelativeLayout.LayoutParams.MATCH_PARENT);
					lineParams.addRule(RelativeLayout.RIGHT_OF, fbTabBtn.getId());
				}
			} else if (i != tabLength - 1) {
				fbTabIcon.add(i, "mosdk_facebook_button_share_");

				btnParams
						.addRule(RelativeLayout.RIGHT_OF, fbTabLine.get(i - 1)
								.getId());
				line = new View(mActivity);
				line.setId(getViewCustomId());
				line.setBackgroundColor(Color.rgb(183, 183, 183));
				lineParams = new RelativeLayout.LayoutParams(
						MOUtil.dip2px(mActivity, 1f),
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lineParams.addRule(RelativeLayout.RIGHT_OF, fbTabBtn.getId());
			} else {
				fbTabIcon.add(i, "mosdk_facebook_button_invite_");

				btnParams
						.addRule(RelativeLayout.RIGHT_OF, fbTabLine.get(i - 1)
								.getId());
			}

			fbHeader.addView(fbTabBtn, btnParams);

			if (null != line) {
				fbHeader.addView(line, lineParams);
				fbTabLine.add(line);
			}

			// The null placeholder lets the create methods call contentTab.get(index) and
			// contentTab.set(index, ...) before any content exists.
			fbTab.add(i, fbTabBtn);
			contentTab.add(i, null);
		}

		// close button
		fbClose = (ImageView) findViewById(MOUtil.getIdentifier(mActivity,
				"mosdk_facebook_close"));
		// Re-enables the platform's floating window before dismissing, in the same order the X
		// button uses.
		fbClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MOPlatform.instance().enableFloatWondowToShow(mActivity);
				close();
			}
		});

		RelativeLayout fbContent = (RelativeLayout) findViewById(MOUtil
				.getIdentifier(mActivity, "mosdk_facebook_content"));
		RelativeLayout fbBottomContent = (RelativeLayout) findViewById(MOUtil
				.getIdentifier(mActivity, "mosdk_facebook_bottom_content"));
		// The create methods attach tab content to contentLayout and footer controls to
		// footerLayout, so both must be set before changeTab(0).
		contentLayout = fbContent;
		footerLayout = fbBottomContent;
		// Because actData starts empty, this first call only highlights tab 0 and sends the
		// activity request; content appears when the reply re-enters changeTab.
		changeTab(0);
	}

	/**
	 * On API levels above JELLY_BEAN_MR1 it uses the platform's View.generateViewId; on older
	 * levels it uses MOUtil.generateViewId.
	 */
	private int getViewCustomId() {
		int viewId = 0;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			viewId = View.generateViewId();
		} else {
			viewId = MOUtil.generateViewId();
		}

		return viewId;
	}


	/**
	 * Receives the result of the transfer.adInfo call made in createShare. A null result is logged
	 * and keeps any earlier info. Otherwise it styles the ad button, if one exists, then looks up
	 * a cached image by the ad's digest. A missing file or a directory triggers a download that
	 * reports back to downloaded(); an existing file is shown at once.
	 */
	@Override
	public void adInfo(Activity activity, MOAdInfo ai) {
		if (null == ai) {
			MOLog.info("SnsV.ai: null");
			return;
		}

		// Stored first so that onAdPressed, onStop and downloaded see the new ad even when the
		// button is not built yet.
		info = ai;
		ImageButton ad = adButton;

		if (null != ad) {
			ad.setBackgroundColor(info.getBackgroundColor());
			ad.setContentDescription(info.getDesc());
		}


		// Loads file (or download it.)
		File file = MOTransfer.getFile(activity, 63,
				"", info.getDigest());
		if (null == file || !file.exists() || file.isDirectory()) {
			MOTransfer transfer = MOPlatform.instance().getTransfer();
			transfer.download(activity, info.getImage(), 0x7F, this);
		} else {
			this.file = file;
			flushImage();
		}
	}

	/**
	 * Download callback for the ad image. A null file is ignored. A file whose digest differs from
	 * the current ad's digest is deleted and not shown. A null digest is accepted as a match.
	 */
	@Override
	public void downloaded(Context context, String url, File file,
			String digest) {
		if (null == file) {
			return;
		}

		String d = info.getDigest();
		MOLog.info("FBShare.downloaded: " + d);

		if (null != digest && !digest.equals(d)) {
			MOLog.info("FBShare.rm: " + digest);
			file.delete();

			return;
		}

		this.file = file;
		flushImage();
	}

	/**
	 * Shows the ad image only when both the file and adButton exist and the file decodes to a
	 * bitmap. Any failure returns early and leaves the loading animation visible. On success it
	 * sets the bitmap and hides ivIcon.
	 */
	private void flushImage() {
		final File f = file;
		if (null == f) {
			return;
		}

		final ImageButton ad = adButton;
		if (null == ad) {
			return;
		}

		Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (null == bm) {
			return;
		}

		ad.setImageBitmap(bm);
		ivIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Click handler of the ad button. It needs ad info and a non-empty link; otherwise the press
	 * does nothing.
	 */
	public void onAdPressed() {
		MOAdInfo info = this.info;
		if (null == info) {
			MOLog.info("SnsV: Invalid the Ad Info!");
			return;
		}

		String link = info.getLink();
		if (null == link || link.isEmpty()) {
			return;
		}

		MOUtil.openURL(getActivity(), link);
	}

	/**
	 * Fetches the user's activity data. On success it replaces actData with the reply map and
	 * reads fblikeOpen from entry "1", which must be present. It then calls changeTab with the
	 * same idx, and changeTab now dispatches because the map is filled. On error it only logs,
	 * leaving the tab highlighted with no content.
	 */
	private void requestActivityData(final int idx) {
		FacebookActivityHttp http = new FacebookActivityHttp(mActivity);
		http.setEventLister(new MOBaseHttpInterface() {

			@Override
			public void onRequestFinish(int id, Object args) {
				MOLog.info("onRequestFinish  - args.==================" + args.toString());
				actData = (HashMap<String, FacebookActivityData>) args;
				fblikeOpen = actData.get("1").getFblikeOpen();
				changeTab(idx);
			}

			@Override
			public void onRequestError(MOError error) {
				MOLog.info("onRequestError  - args.==================");
			}
		});

		http.request(mUser.getID(), mUser.getName(), mGameUser);
	}

	/**
	 * Highlights tab idx in orange with white text and resets the others to white with black text,
	 * then builds or reshows that tab's content. Dispatch uses tableTitles.get(idx), but each
	 * create method finds its slot with getIndex, so they agree on the first tab of each type.
	 */
	private void changeTab(final int idx) {
		for (int i = 0; i < fbTab.size(); i++) {
			if (i != idx) {
				fbTab.get(i).setBackgroundColor(Color.WHITE);
				fbTab.get(i).setTextColor(Color.BLACK);
			} else {
				fbTab.get(i).setBackgroundColor(Color.rgb(252, 124, 33));
				fbTab.get(i).setTextColor(Color.WHITE);
			}
		}

		// Empty means the data is not loaded yet. Each tab click while the map is empty sends
		// another request.
		if (0 == actData.size()) {
			requestActivityData(idx);
		} else {
			String typeString = tableTitles.get(idx);
			MOLog.info("String typeString = tableTitles.get(idx) = " + typeString);
			if ("like".equals(typeString)) {
				createLike();
			} else if ("share".equals(typeString)) {
				createShare();
			} else if ("invite".equals(typeString)) {
				createInvite();
			} else if ("model1".equals(typeString)) {
				creatModel1();
			} else {
				MOLog.info("mosdk：mosdk_activity_type 配置错误");
			}
		}

	}

	/**
	 * Hides every cached tab ScrollView except the one at index and skips null slots; the caller
	 * makes the selected one visible.
	 */
	private void hideContent(int index) {
		List<ScrollView> tabs = contentTab;

		for (int i = 0, len = tabs.size(); i < len; i++) {
			if (i == index) {
				continue;
			}

			ScrollView tab = tabs.get(i);
			if (null != tab) {
				MOLog.info("hideContent=======================" + i);
				tab.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * scrollArrowImg may be null, so it is checked before use.
	 */
	private void hideArrow() {
		if (scrollArrowImg != null) {
			scrollArrowImg.setVisibility(View.INVISIBLE);
		}
	}

	private void showArrow() {
	}

	/**
	 * Opens a 315 by 229 dp description overlay over the main content, replacing any overlay
	 * already open. Tapping its close image or its background removes it.
	 */
	private void showDes(String text) {
		closeDes();

		int contentWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 315, metrics);
		int contentHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 229, metrics);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, contentHeight);

		// Inflated with no parent, so the layout params are set explicitly on the next line.
		mDesView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(MOUtil.getLayoutIdentifier(mActivity,"mosdk_facebook_form_des"), null);
		mDesView.setLayoutParams(params);

		TextView desContent = (TextView) mDesView.findViewById(MOUtil.getIdentifier(mActivity, "mosdk_facebook_des_content"));
		desContent.setText(text);

		ImageView close=(ImageView) mDesView.findViewById(MOUtil.getIdentifier(mActivity,"mosdk_facebook_des_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeDes();
			}
		});

		mDesView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeDes();
			}
		});

		// consumes clicks on the text so they do not close the description
		desContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		fbMainContent.addView(mDesView);
	}

	/**
	 * Safe to call repeatedly: after the first removal the field is null and later calls do
	 * nothing.
	 */
	private void closeDes() {
		if (null != mDesView) {
			fbMainContent.removeView(mDesView);
			mDesView = null;
		}
	}

	/**
	 * Returns a small button, typed as TextView, whose click opens showDes with the description
	 * for typeString. Unknown types fall to the default branch and get the invite text. typeString
	 * must not be null, because a switch on a null String throws.
	 */
	private TextView createExplanation(String typeString) {
		MOPlatform platform = MOPlatform.instance();
		String header =  platform.getValue("mosdk_facebook_t_act_desc");
		String key = "mosdk_fb_activity_desc_" + typeString;
		platform.getValue(key);
		String para = null;

		switch (typeString) {
		case "like":
			para = platform.getValue("mosdk_facebook_txt_act_desc_like");
			break;
		case "share":
			para = platform.getValue("mosdk_facebook_txt_act_desc_share");
			break;
		case "model1":
			para = platform.getValue("mosdk_model_model1_describe");
			// An unset or empty model1 description falls back to a built-in placeholder text.
			if (null == para || para.isEmpty()) {
				para = "medel1描述文字";
			}
			break;
		default:
			para = platform.getValue("mosdk_facebook_txt_act_desc_invite");
			break;
		}
		final String desc = para;

		// The 14 by 26 dp size given to the constructor is replaced below by 20 by 20 dp, with a
		// 10 dp right margin, centred vertically at the footer's end.
		int desWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
		int desHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 26, metrics);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(desWidth, desHeight);
		btnParams.rightMargin =(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
		btnParams.height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		btnParams.width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		Button desBtn = new Button(mActivity);

		desBtn.setBackgroundResource(R.drawable.mosdk_common_activity_show_actvity_des_btn_bg);
		desBtn.setLayoutParams(btnParams);
		desBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDes(desc);
			}
		});

		return desBtn;
	}

	/**
	 * Builds or reshows the like tab. The content is a full-size image loaded asynchronously. The
	 * footer gets a like button, refreshed reward states and an explanation button.
	 */
	private void createLike() {

		MOPlatform platform = MOPlatform.instance();

		MOActivity activity = this.getActivity();
		RelativeLayout footerLayout = this.footerLayout;

		// Tab value 1 is stored under "caltanix_facebook_red" when checkRed fails, and redVal is
		// reloaded from the cache. Share uses 2 and invite uses 4.
		if (!MOFacebookCache.checkRed(mActivity, redVal, MOFacebookCache.keyLike)) {
			MOFacebookCache.setCache(mActivity, MOFacebookCache.keyRed, MOFacebookCache.keyLike);
			redVal = MOFacebookCache.getCache(mActivity, MOFacebookCache.keyRed);
		}

		String type = activity_like_type_str;
		int index = getIndex(type);
		hideContent(index);
		// The footer is rebuilt on every visit while the content stays cached, so only the footer
		// reflects the current tab.
		footerLayout.removeAllViews();
		hideArrow();

		ScrollView fbContent = contentTab.get(index);
		if (null != fbContent) {
			fbContent.setVisibility(View.VISIBLE);
		} else {
			fbContent = new ScrollView(activity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			fbContent.setLayoutParams(params);
			
			
			final ImageButton imageButton = new ImageButton(activity);
			MOImageDownloader imageDownloader = new MOImageDownloader(activity);
			imageDownloader.setEventListener(new MOImageDownloader.imageDownloaderEventListener() {

				@Override
				public void imageDownloaderComplete(int resultCode, Bitmap m) {
					// Any non-zero result code leaves the image button empty.
					if(0==resultCode){	
						imageButton.setImageBitmap(m);
					}
				}
			});
			
			String adUrl = platform.getValue("mosdk_like_image_url");
			// An unset or empty image setting falls back to a built-in image address.
			if (null == adUrl || adUrl.isEmpty()) {
				adUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png";
			}
			imageDownloader.downloadImage(adUrl);

			fbContent.addView(imageButton,
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
			// Cached before it is attached, so later visits take the visible branch instead of
			// adding a second ScrollView.
			contentTab.set(index, fbContent);
			contentLayout.addView(fbContent);
			MOLog.info("likeContent=======================end");
		}

		
		// Read once per tab build and captured by the click listener, which reads the app link
		// when clicked.
		Plugin plugin = Plugin.instance();
		String btnValue = platform.getValue("mosdk_facebook_t_like_btn");
		if (null == btnValue || btnValue.isEmpty()) {
			btnValue = "赞";
		}
		
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, metrics);
		btnParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
		Button bottomBtn = new Button(mActivity);
		bottomBtn.setText(btnValue);
		bottomBtn.setTextSize(12);
		bottomBtn.setTextColor(Color.WHITE);
		bottomBtn.setPadding(1, 1, 1, 1);
		bottomBtn.setLayoutParams(btnParams);
		bottomBtn.setBackgroundColor(Color.rgb(252, 124, 33));
		// Opens the app link in the web loader, then reports the like with mLikeCount. The reply
		// replaces the reward list of entry "1". The status rows are not redrawn here;
		// changeLikeNum runs on the next visit to this tab.
		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openWebWithUrl(plugin.getAppLink());
				
				FacebookOnlikeHttp http = new FacebookOnlikeHttp(mActivity);
				http.setEventLister(new MOBaseHttpInterface() {

					@Override
					public void onRequestFinish(int id, Object args) {
						MOLog.info("onRequestFinish  - args.==================" + args.toString());
						List<Integer> uReward = (List<Integer>) args;
						
						actData.get("1").setUreward(uReward);
					}

					@Override
					public void onRequestError(MOError error) {
					}
				});

				http.request(mUser.getID(), mUser.getName(), mGameUser, mLikeCount);
			}
		});
		
		footerLayout.addView(bottomBtn);
		// Needs actData entry "1", which requestActivityData guarantees was read before any create
		// method runs.
		changeLikeNum();
		this.footerLayout.addView(createExplanation("like"));
		MOLog.info("fbBottomContent=======================end");
	}
	
	/**
	 * Starts MOWebLoaderActivity with the URL under the "urlforload" extra. The application
	 * context only supplies the package for the component, while mActivity starts it.
	 */
	private void openWebWithUrl(String url){
		Intent intent = new Intent(mActivity.getApplicationContext(),MOWebLoaderActivity.class);
		Bundle bundle =new Bundle();
		bundle.putString("urlforload", url);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
		
	}
	

	/**
	 * Updates each like-threshold row. A row counts as reached when mLikeCount is at least its
	 * threshold. Rewards are numbered from 1, so row i matches reward level i + 1. Example:
	 * thresholds ["10", "50"], mLikeCount 30 and uReward [1] mark row 0 reached with level 1
	 * recorded and row 1 unreached, so no request is sent. With uReward empty, level 1 is missing
	 * and one request goes out.
	 */
	private void changeLikeNum() {
		MOPlatform platform = MOPlatform.instance();
		List<Integer> uReward = actData.get("1").getUreward();

		String unreachValue = platform.getValue("mosdk_facebook_t_like_unreach");
		String reachedValue = platform.getValue("mosdk_facebook_t_like_reached");

		int reachedSrcIdentifier = MOUtil.getDrawableIdentifier(mActivity, "mosdk_facebook_icon_reach");
		int unreachedDrawableIdentifier = MOUtil.getDrawableIdentifier(mActivity, "mosdk_facebook_icon_unreach");
		
		int unreachedColorIdentifier = MOUtil.getColor(mActivity, "mosdk_fb_like_color_text");
		int reachedColorIdentifier = MOUtil.getColor(mActivity, "mosdk_fb_like_color_text_yes");

		boolean isReQuest = false;

		for (int i = 0; i < likeNumTab.size(); i++) {
			RelativeLayout desLayout = likeDataTab.get(i);
			if (desLayout != null) {
				Button status = (Button) desLayout.findViewById(MOUtil.getIdentifier(mActivity, "mosdk_facebook_like_detail_status"));
				// Integer.parseInt throws NumberFormatException for a threshold that is not a
				// plain integer.
				int currentReward = Integer.parseInt(likeNumTab.get(i));
				if (mLikeCount >= currentReward) {

					status.setBackgroundResource(unreachedDrawableIdentifier);
					status.setText(reachedValue);
					status.setTextColor(reachedColorIdentifier);

					// a reached level whose reward is not yet recorded needs a request
					if (!uReward.contains(i + 1)) {
						isReQuest = true;
					}
				} else {
					status.setBackgroundResource(reachedSrcIdentifier);
					status.setText(unreachValue);
					status.setTextColor(unreachedColorIdentifier);
				}
			}
			
			
		}

		// At most one request is sent per call, however many reached levels lack a recorded
		// reward.
		if (true == isReQuest) {

			FacebookOnlikeHttp http = new FacebookOnlikeHttp(mActivity);
			http.setEventLister(new MOBaseHttpInterface() {

				@Override
				public void onRequestFinish(int id, Object args) {
					MOLog.info("onRequestFinish  - args.==================" + args.toString());
					List<Integer> uReward = (List<Integer>) args;
					actData.get("1").setUreward(uReward);
				}

				@Override
				public void onRequestError(MOError error) {
				}
			});

			http.request(mUser.getID(), mUser.getName(), mGameUser,mLikeCount);
		}

	}

	/**
	 * Builds or reshows the share tab. On first visit it inflates the share layout, starts its
	 * loading animation, wires the ad button, measures the layout and requests an ad of that size.
	 * The ad result arrives in adInfo. The footer always gets a share button and an explanation
	 * button.
	 */
	private void createShare() {
		MOPlatform platform = MOPlatform.instance();
		MOTransfer transfer = platform.getTransfer();

		MOActivity activity = this.getActivity();
		RelativeLayout footerLayout = this.footerLayout;

		// Same cache update as the like tab, using the share key.
		if (MOFacebookCache.checkRed(activity, redVal, MOFacebookCache.keyShare) != true) {
			MOFacebookCache.setCache(activity, MOFacebookCache.keyRed, MOFacebookCache.keyShare);
			redVal = MOFacebookCache.getCache(activity, MOFacebookCache.keyRed);
		}

		String type = activity_share_type_str;
		int index = getIndex(type);
		hideContent(index);
		footerLayout.removeAllViews();
		hideArrow();

		ScrollView fbContent = contentTab.get(index);
		if (null != fbContent) {
			fbContent.setVisibility(View.VISIBLE);
		} else {
			fbContent = new ScrollView(activity);
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			fbContent.setLayoutParams(params);
			
			int layoutRsId = MOUtil.getLayoutIdentifier(activity,"mosdk_facebook_form_share");
			RelativeLayout shareView = (RelativeLayout) LayoutInflater.from(activity).inflate(layoutRsId, null);
			fbContent.addView(shareView);

			ivIcon = (ImageView) shareView.findViewById(MOUtil.getIdentifier(activity, "mosdk_id_img"));
			// The cast requires the image in the share layout to have an AnimationDrawable
			// background.
			AnimationDrawable animationDrawable = (AnimationDrawable)ivIcon.getBackground();
			animationDrawable.start();
			
			ImageButton ad = (ImageButton) shareView.findViewById(MOUtil.getIdentifier(activity,"mosdk_id_ad"));
			ad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAdPressed();
				}
			});

			// Measured before attachment so its width and height can be sent with the ad request.
			MOUtil.measure(shareView);
			int w = shareView.getMeasuredWidth();
			int h = shareView.getMeasuredHeight();
			MOLog.info("int w = layout.getMeasuredWidth()" + ""+w);
			MOLog.info("int h = layout.getMeasuredHeight() "+h);

			// Assigned before the ad request, so adInfo and flushImage find the button when the
			// result arrives.
			adButton = ad;
			transfer.adInfo(activity, AD_NAME, 0, w, h, this);
			contentTab.set(index, fbContent);
			contentLayout.addView(fbContent);
		}

		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, metrics);
		btnParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
		
		// Unlike the like and model1 buttons, this label has no fallback for an empty setting.
		String value = platform.getValue("mosdk_facebook_t_share_btn");
		Button bottomBtn = new Button(activity);
		bottomBtn.setBackgroundColor(Color.rgb(252, 124, 33));
		bottomBtn.setText(value);
		bottomBtn.setTextSize(12);
		bottomBtn.setTextColor(Color.WHITE);
		bottomBtn.setPadding(1, 1, 1, 1);
		bottomBtn.setLayoutParams(btnParams);
		// Sends the Plugin's share title, message, image and URL to mShare with action "update".
		// The outcome returns through onShareSuccess, onShareError or onShareCancel.
		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Plugin plugin = Plugin.instance();
				Bundle params = new Bundle();
				params.putString("action", "update");
				params.putString("title", plugin.getShartTitle());
				params.putString("desc", plugin.getShartMessage());
				params.putString("img", plugin.getShartImage());
				params.putString("url", plugin.getShartURL());
				mShare.share(activity, params);

			}
		});
		footerLayout.addView(bottomBtn);
		footerLayout.addView(createExplanation("share"));
	}

	/**
	 * Hands the Plugin's invite title and message to mShare. The outcome returns through
	 * onInviteSuccess, onInviteError or onInviteCancel.
	 */
	private void doInvite() {
		Plugin plugin = Plugin.instance();
		Bundle params = new Bundle();
		params.putString("invite_title", plugin.getInviteTitle());
		params.putString("invite_msg", plugin.getInviteMessage());
		mShare.invite(mActivity, params);
	}

	/**
	 * Builds or reshows the invite tab. On first visit it creates one row per reward in entry "3"
	 * of actData and stores the invite count and maximum. Every visit rebuilds a progress footer
	 * from those stored numbers.
	 */
	private void createInvite() {
		MOPlatform platform = MOPlatform.instance();

		// Same cache update as the like tab, using the invite key.
		if (MOFacebookCache.checkRed(mActivity, redVal, MOFacebookCache.keyInvite) != true) {
			MOFacebookCache.setCache(mActivity, MOFacebookCache.keyRed, MOFacebookCache.keyInvite);
			redVal = MOFacebookCache.getCache(mActivity, MOFacebookCache.keyRed);
		}

		String type = activity_invite_type_str;
		int index = getIndex(type);
		hideContent(index);
		footerLayout.removeAllViews();
		showArrow();

		ScrollView fbContent = contentTab.get(index);
		if (null != fbContent) {
			fbContent.setVisibility(View.VISIBLE);
		} else {
			// Entry "3" carries the invite rewards, the current count and the maximum. mInviteNum
			// and mInviteMax are set only here, so later visits show the values from the first
			// build.
			FacebookActivityData fbData = actData.get("3");
			List<HashMap<String, String>> reward = fbData.getReward();
			mInviteNum = fbData.getNum();
			mInviteMax = fbData.getMax();
			MOLog.info("HashMap=======================" + fbData.toString() + ":" + reward + ":" + mInviteMax);

			fbContent = new ScrollView(mActivity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			fbContent.setLayoutParams(params);

			RelativeLayout lv = new RelativeLayout(mActivity);
			ViewGroup.LayoutParams lvParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lv.setLayoutParams(lvParams);
			List<RelativeLayout> rewards = new ArrayList<RelativeLayout>();

			if (null != fbData) {
				// Each reward row shows its "num" value in the invite-count text and looks up its
				// description under the platform key formed from "mosdk_" plus its "content"
				// value.
				for (int i = 0; i < reward.size(); i++) {
					HashMap<String, String> currentData = reward.get(i);

					String target = currentData.get("title");
					String content = currentData.get("content");
					String status = currentData.get("num");

					RelativeLayout detailBg = (RelativeLayout) LayoutInflater.from(mActivity).inflate(MOUtil.getLayoutIdentifier(mActivity, "mosdk_facebook_form_invite"), null);

					TextView targetTV = (TextView) detailBg.findViewById(MOUtil.getIdentifier(mActivity,"mosdk_facebook_invite_detail_target"));
					TextView contentTV = (TextView) detailBg.findViewById(MOUtil.getIdentifier(mActivity,"mosdk_facebook_invite_detail_content"));
					Button inviteBtn = (Button) detailBg.findViewById(MOUtil.getIdentifier(mActivity, "mosdk_facebook_invite_detail_button"));

					inviteBtn.setText(platform.getValue("mosdk_facebook_t_invite_btn"));
					inviteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doInvite();
						}
					});

					String numInvite = platform.getValue("mosdk_facebook_t_invite_num");
					String titleDes = platform.getValue("mosdk_"+content);
					targetTV.setText(String.format(numInvite,status));
					contentTV.setText(titleDes);
					rewards.add(i, detailBg);

					// A RelativeLayout does not stack its children, so each row after the first is
					// pushed down by 47 dp per row: row 1 at 47 dp, row 2 at 94 dp.
					if (i > 0) {
						int topMargin = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 47 * i,metrics);
						RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						detailParams.topMargin = topMargin;
						lv.addView(detailBg, detailParams);
					} else {
						lv.addView(detailBg);
					}
				}
			}

			fbContent.addView(lv);
			contentTab.set(index, fbContent);
			contentLayout.addView(fbContent);
		}

		// add footer explanation
		
		String explanation = platform.getValue("mosdk_facebook_txt_invite_desc");
		String progressBarTxt = platform.getValue("mosdk_facebook_txt_invite_pb");
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBarParams.leftMargin = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
		RelativeLayout progressBar = (RelativeLayout) LayoutInflater
				.from(mActivity)
				.inflate(
						MOUtil.getLayoutIdentifier(mActivity,"mosdk_facebook_form_invite_progress"),
						null);
		progressBar.setLayoutParams(progressBarParams);

		ProgressBar pb = (ProgressBar) progressBar.findViewById(MOUtil
				.getIdentifier(mActivity, "mosdk_facebook_progressBar"));
		// Percentage of the maximum, rounded up: 3 of 10 gives 30, and 1 of 3 gives 33.33, which
		// becomes 34. With mInviteMax 0, the double division gives NaN, cast to 0, when mInviteNum
		// is 0; otherwise it gives Infinity, cast to Integer.MAX_VALUE, which ProgressBar clamps
		// to its maximum.
		int progress = (int) Math.ceil((double) mInviteNum * 100 / mInviteMax);
		pb.setIndeterminate(false);
		pb.setProgress(progress);

		TextView progressText = (TextView) progressBar
				.findViewById(MOUtil.getIdentifier(mActivity,"mosdk_facebook_progressBar_text"));
		// The platform text must contain two integer placeholders, filled with the current count
		// and the maximum.
		progressText.setText(String.format(progressBarTxt, mInviteNum, mInviteMax));
		MOLog.info("HashMap=1======================" + MOUtil.getLocalizedString(mActivity, "mosdk_fb_invite_invite_text") + ":" + mInviteNum + ":" + mInviteMax);
		MOLog.info("HashMap=2======================" + String.format(MOUtil.getLocalizedString(mActivity, "mosdk_fb_invite_invite_text"), mInviteNum, mInviteMax));

		footerLayout.addView(progressBar);

		footerLayout.addView(createExplanation("invite"));

	}


	/**
	 * Builds or reshows the model1 tab the same way as the like tab, but with model1 setting keys
	 * and no cache update. The footer button reports participation and then opens a configured
	 * link.
	 */
	private void creatModel1() {
		MOPlatform platform = MOPlatform.instance();

		MOActivity activity = this.getActivity();
		RelativeLayout footerLayout = this.footerLayout;

		String type = activity_mode1_type_str;
		int index = getIndex(type);
		hideContent(index);
		footerLayout.removeAllViews();
		hideArrow();

		ScrollView fbContent = contentTab.get(index);
		if (null != fbContent) {
			fbContent.setVisibility(View.VISIBLE);
		} else {
			fbContent = new ScrollView(activity);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			fbContent.setLayoutParams(params);
			
			final ImageButton imageButton = new ImageButton(activity);
			MOImageDownloader imageDownloader = new MOImageDownloader(activity);
			imageDownloader.setEventListener(new MOImageDownloader.imageDownloaderEventListener() {

				@Override
				public void imageDownloaderComplete(int resultCode, Bitmap m) {
					if(0==resultCode){	
						imageButton.setImageBitmap(m);
					}
				}
			});
			
			String adUrl = platform.getValue("mosdk_model_model1_image");
			// An unset or empty image setting falls back to the same built-in image address as the
			// like tab.
			if (null == adUrl || adUrl.isEmpty()) {
				adUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png";
			}
			imageDownloader.downloadImage(adUrl);
			
			fbContent.addView(imageButton,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			
			contentTab.set(index, fbContent);
			contentLayout.addView(fbContent);
		}

		// add footer btn

		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, metrics);
		btnParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);		
		String btnValue = platform.getValue("mosdk_model_model1_buttonword");
		// An unset or empty label falls back to the type name itself.
		if (null == btnValue || btnValue.isEmpty()) {
			btnValue = "model1";
		}
		Button bottomBtn = new Button(activity);
		bottomBtn.setBackgroundColor(Color.rgb(252, 124, 33));
		bottomBtn.setText(btnValue);
		bottomBtn.setTextSize(12);
		bottomBtn.setTextColor(Color.WHITE);
		bottomBtn.setPadding(1, 1, 1, 1);
		bottomBtn.setLayoutParams(btnParams);

		// Sends the app name, activity id, package name, the platform user's id, and the game
		// user's user id and server id to MOActivityRewardHttp. It then opens the configured link
		// right away, without waiting for the reply, which is only logged.
		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String appID = platform.getValue("mosdk_app_name");
				String activityId = platform.getValue("mosdk_model_model1_activityId");
				String packageName =mActivity.getPackageName();
				String userID= platform.getUser().getID();
				String sessionID = mGameUser.getUserId();
				String serverID = mGameUser.getServerId();
				MOActivityRewardHttp http = new MOActivityRewardHttp(mActivity);
				http.setEventLister(new MOBaseHttpInterface() {
					
					@Override
					public void onRequestFinish(int id, Object args) {
						MOLog.info("onRequestFinish");
					}
					
					@Override
					public void onRequestError(MOError error) {
						MOLog.info("onRequestError" + error);
					}
				});
				
				http.request(appID, activityId, packageName,
						userID, sessionID, serverID);
				String link = platform.getValue("mosdk_model_model1_link");
				openWebWithUrl(link);
			}
		});
		footerLayout.addView(bottomBtn);
		footerLayout.addView(createExplanation(activity_mode1_type_str));
	}

	/**
	 * Reports a completed share to the server. The success message appears only after the server
	 * confirms; a server error shows nothing.
	 */
	@Override
	public void onShareSuccess() {
		final String successMessage = MOPlatform.instance().getValue("mosdk_facebook_txt_success");
		FacebookOnshareHttp http = new FacebookOnshareHttp(mActivity);
		http.setEventLister(new MOBaseHttpInterface() {

			@Override
			public void onRequestFinish(int id, Object args) {
				MOLog.info("onRequestFinish  - args.==================");
				MOUtil.infoMessage(mActivity, successMessage);
			}

			@Override
			public void onRequestError(MOError error) {
			}
		});

		http.request(mUser.getID(), mUser.getName(), mGameUser);
		
	}

	@Override
	public void onShareError() {
		String errorM = MOPlatform.instance().getValue("mosdk_facebook_txt_error");
		// The error text's placeholder is filled with an empty string, because no error detail
		// reaches this callback.
		MOUtil.infoMessage(mActivity, String.format(errorM, ""));
	}

	@Override
	public void onShareCancel() {
		String cancelM = MOPlatform.instance().getValue("mosdk_facebook_txt_cancel");
		MOUtil.infoMessage(mActivity, cancelM);
	}

	/**
	 * Shows the success message at once, then reports the invited ids. The reply replaces the
	 * reward list of entry "3", and the invite tab's cached rows are not redrawn.
	 */
	@Override
	public void onInviteSuccess(List<String> ids) {
		MOLog.info("onInviteSuccess  - args.==================");
		String successM = MOPlatform.instance().getValue("mosdk_facebook_txt_success");
		MOUtil.infoMessage(mActivity, successM);

		FacebookOninviteHttp http = new FacebookOninviteHttp(mActivity);
		http.setEventLister(new MOBaseHttpInterface() {

			@Override
			public void onRequestFinish(int id, Object args) {
				MOLog.info("onRequestFinish  - args.==================" + args.toString());
				List<Integer> uReward = (List<Integer>) args;
				actData.get("3").setUreward(uReward);
			}

			@Override
			public void onRequestError(MOError error) {
			}
		});

		http.request(mUser.getID(), mUser.getName(), mGameUser,ids);
	}

	@Override
	public void onInviteError(FacebookException exception) {
		String errorM = MOPlatform.instance().getValue("mosdk_facebook_txt_error");
		// The exception's text fills the placeholder of the error message.
		MOUtil.infoMessage(mActivity, String.format(errorM, exception.toString()));
	}

	@Override
	public void onInviteCancel() {
		String cancelM = MOPlatform.instance().getValue("mosdk_facebook_txt_cancel");
		MOUtil.infoMessage(mActivity, cancelM);
	}

	/**
	 * The UI is built only after super.show(), so each show() sets the content view again and
	 * reruns the tab setup.
	 */
	@Override
	public void show() {
		super.show();
		initUI();
	}

	/**
	 * Back closes the form directly. Unlike the X button, it does not re-enable the floating
	 * window first.
	 */
	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Delegates dismissal to the host MOActivity returned by getActivity().
	 */
	public void close() {
		this.getActivity().dismiss();
	}
}
