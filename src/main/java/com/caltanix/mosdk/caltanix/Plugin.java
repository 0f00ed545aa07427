/*
 * Acts as the account and payment plugin of the platform: pluginInit checks the app settings and
 * registers this object as event listener, activity state listener, slot handler and billing
 * listener, after which platform events drive the login, logout, user center, product and purchase
 * flows. Each network call runs on a new Thread that posts its Service result through slotMessage,
 * and slotHandled hands it to an on* handler. Accounts live in mUsers with mUser as the current
 * one, persisted through Defaults. A purchase keeps mPurchasing, mActivity and mOrder set from
 * purchase through order creation, billing, completion and consumption, and every failure path
 * clears all three.
 */
package com.caltanix.mosdk.caltanix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOAuthListener;
import com.caltanix.mosdk.MOBilling;
import com.caltanix.mosdk.MOBillingType;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOLoginListener;
import com.caltanix.mosdk.MOLogoutListener;
import com.caltanix.mosdk.MOOrder;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOSlotListener;
import com.caltanix.mosdk.MOTradeListener;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.caltanix.ui.AccountForm;
import com.caltanix.mosdk.caltanix.ui.DLLoginFrom;
import com.caltanix.mosdk.caltanix.ui.PaymentListForm;
import com.caltanix.mosdk.caltanix.ui.TermsForm;
import com.caltanix.mosdk.ui.MOActivity;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Plugin implements MOConstants, MOPlugin,
	MOEventListener, MOSlotListener,
	MOBilling.StateListener, MOTradeListener,
	MOActivity.StateListener {
	/**
	 * Set by every constructor call, so instance() returns the most recently built plugin;
	 * paymentlist's worker thread reaches mArgs through it.
	 */
	static private Plugin gInstance;

	/**
	 * Values of the "case" intent extra that onCreate switches on; login, showUserCenter and
	 * paymentlist pass them to MOActivity.start.
	 */
	public static final String CASE_USER_TERMS = "case.user.terms";
	public static final String CASE_USER_LOGIN = "case.user.login";
	public static final String CASE_USER_CENTER = "case.user.center";
	public static final String CASE_PAYMENT_LIST = "case.payment.list";
	/**
	 * Slot names that worker threads post to with slotMessage and that slotHandled dispatches on;
	 * init registers each with this plugin as handler and pluginDestory unregisters them,
	 * SLOT_APPIN_TIMER excepted in both.
	 */
	public static final String SLOT_APPIN_JOIN = "slot.appin.join";
	public static final String SLOT_APPIN_BIND = "slot.appin.bind";
	public static final String SLOT_APPIN_LOGIN = "slot.appin.login";
	public static final String SLOT_APPIN_GUEST = "slot.appin.guest";
	public static final String SLOT_APPIN_FACEBOOK = "slot.appin.facebook";
	public static final String SLOT_APPIN_GOOGLE = "slot.appin.google";
	public static final String SLOT_APPIN_TOKEN = "slot.appin.token";
	public static final String SLOT_APPIN_RP = "slot.appin.rp";
	public static final String SLOT_APPIN_CO = "slot.appin.co";
	public static final String SLOT_APPIN_CHO = "slot.appin.cho";
	public static final String SLOT_APPIN_TIMER = "slot.appin.timer";

	/**
	 * Bit in MOUser modifiers that onGuest sets once the guest-risk warning has been shown, so the
	 * warning appears once per stored guest account; saveUsers writes the modifiers in field 10
	 * and loadUsers reads them back.
	 */
	public static final int MOUSER_M_GUEST_SISKS_SHOWED = 1;

	/**
	 * Orders the account list: when mTop is set, mResult sorts before everything; after that guest
	 * accounts come first, then quick accounts, then all others, and among quick accounts one not
	 * bound to Facebook goes before a bound one. addUser sets both fields just before
	 * Collections.sort, which is stable, so accounts this rule treats as equal keep their current
	 * order.
	 */
	class MOComparator implements Comparator<MOUser> {
		MOUser mResult;
		boolean mTop;

		public MOComparator() { }

		public int compare(MOUser u1, MOUser u2) {
			MOUser result = mResult;

			// Identity compare: only the very MOUser object stored in mResult is pinned, not
			// another object with the same id.
			if (mTop) {
				if (u1 == result)
					return -1;
				else if (u2 == result)
					return 1;
			}

			if (u1.isGuestAccount()) {
				if (u2.isGuestAccount())
					return 0;
				else
					return -1;
			} else if (u1.isQuickAccount()) {
				if (u2.isGuestAccount()) {
					return 1;
				} else if (u2.isQuickAccount()) {
					// Example: two quick accounts, u1 bound and u2 not, returns 1, so u2 goes
					// ahead of u1.
					if (u1.isFacebookBound()) {
						return u2.isFacebookBound() ? 0 : 1;
					} else {
						if (u2.isFacebookBound())
							return -1;
						else
							return 0;
					}
				} else {
					return -1;
				}
			} else if (u2.isGuestAccount() || u2.isQuickAccount()) {
				// u1 is neither guest nor quick at this point, so any guest or quick u2 goes ahead
				// of it.
				return 1;
			}

			return 0;
		}
	}

	/**
	 * Activity of the purchase in progress; set by purchase, read by onCreateOrder,
	 * onCompleteOrder and the billing callbacks, and cleared together with mPurchasing and mOrder.
	 */
	private Activity mActivity;
	/**
	 * Makes pluginInit run its checks and init only once; a later call just returns true.
	 */
	private boolean mInited;
	/**
	 * Set by the first login event, which then copies app info into Defaults and loads the stored
	 * accounts; later login events skip that load.
	 */
	private boolean mLoaded;
	/**
	 * True from purchase until the order completes or a purchase step fails; purchase refuses a
	 * second order while it is set.
	 */
	private boolean mPurchasing;
	private Service mService;
	/**
	 * Stored accounts in display order; the login handlers keep the count within getUsersLimit,
	 * and mUser is the current entry or null.
	 */
	private Vector<MOUser> mUsers;
	private MOUser mUser;
	private MOComparator mComparator;
	/**
	 * Modification marker sent with each product request and replaced by the "modified" value of
	 * each successful response; it starts at a fixed early timestamp.
	 */
	private String mModified;
	private Vector<MOProduct> mProducts;
	/**
	 * Arguments for the payment list screen, filled by paymentlist's worker thread just before it
	 * starts that screen and handed to PaymentListForm by onCreate.
	 */
	private HashMap<String, Object> mArgs;
	private String mKey;
	private String mURL;
	private MOOrder mOrder;
	/**
	 * Digits-only value of mosdk_app_screen_modifiers read at init and only exposed through
	 * getScreenModifiers.
	 */
	private int mScreenModifiers;
	private boolean moIconVisible;
	private boolean appIconInvisible;
	private boolean settingInvisible;

	static public Plugin instance() { return gInstance; }

	/**
	 * Presets both service hosts on port 443; pluginInit later keeps the hosts and replaces the
	 * port.
	 */
	public Plugin() {
        gInstance = this;

		Service s = new Service();
		s.set("graph.sdkhost.example", 443,
			"pay.sdkhost.example", 443);

		mService = s;
		mUsers = new Vector<MOUser>();
		mComparator = new MOComparator();
		mModified = "2000-01-01 00:00:00";
		mProducts = new Vector<MOProduct>();
		mArgs = new HashMap<String, Object>();
	}

	public String pluginId() { return "com.caltanix.mosdk.caltanix.Plugin"; }
	public String pluginName() { return "Base Services"; }
	public String pluginVersion() { return "1.0.10001"; }
	public String pluginInVersion() { return "1.0.10011"; }
	public boolean pluginActived(Context context) { return false; }
	public boolean pluginInactived(Context context) { return false; }
	public void pluginOnDestroy(Context context) { }
	public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false; }
	public boolean pluginNewIntent(Activity activity, Intent intent) { return false; }

	/**
	 * Reads app name, app key and screen modifiers from the platform settings and returns false if
	 * any is missing or the modifiers are not all digits. No field changes before those checks
	 * pass, so a failed call can be repeated; only afterwards is mInited set and init() run to
	 * register listeners and slots.
	 */
	public boolean pluginInit(Context context) {
		final String KEY_MODIFIERS = "mosdk_app_screen_modifiers";

		if (mInited) {
			MOLog.info("Appin: re-inited");
			return true;
		} else if (null == context) {
			MOLog.info("Appin: invalid context");
			return false;
		}

		MOPlatform platform = MOPlatform.instance();
		String name = platform.getValue("mosdk_app_name");
		if (null == name || name.isEmpty()) {
			MOLog.info("Appin: invalid app name");
			return false;
		}

		String key = platform.getValue("mosdk_app_key");
		if (null == key || key.isEmpty()) {
			MOLog.info("Appin: invalid app key");
			return false;
		}

		String modifiers = platform.getValue(KEY_MODIFIERS);
		if (null == modifiers || modifiers.isEmpty()) {
			MOLog.info("Appin: invalid screen modifiers");
			return false;
		} else if (!MOUtil.isDigits(modifiers)) {
			MOLog.info("Appin: invalid screen modifiers");
			return false;
		}
		int iModifiers = MOUtil.intValue(modifiers, 0);

		String s = platform.getValue("mosdk_mo_icon_visible");
		// Each of the three flags is false only when its setting is exactly "N"; "Y", any other
		// text or a missing setting gives true.
		moIconVisible = !"N".equals(s);

		s = platform.getValue("mosdk_app_icon_invisible");
		appIconInvisible = !"N".equals(s);

		s = platform.getValue("mosdk_setting_invisible");
		settingInvisible = !"N".equals(s);

		mService.setAppInfo(name, key);
		// https on port 443 unless the settings name another port (the stand-in servers: plain http on 80)
		int port = MOUtil.intValue(platform.getValue("mosdk_service_port"), 443);
		// Hosts come from the constructor; login and pay services share the one port.
		mService.set(mService.getLoginHost(), port, mService.getPayHost(), port);

		// Key and URL stay empty here; the first login event stores them into Defaults together
		// with the app name and key.
		mKey = "";
		mURL = "";
		mScreenModifiers = iModifiers;
		mInited = true;

		MOLog.info("Appin: inited");

		return init();
	}

	/**
	 * Unregisters the slots that init registered and removes this plugin from the activity and
	 * platform listener lists, undoing init.
	 */
	public void pluginDestory() {
		MOPlatform platform = MOPlatform.instance();
		MOBilling billing = platform.getBilling();
		if (null == billing) {
			MOLog.info("Caltanix.init: invalid billing");
		} else {
			billing.setStateListener(this);
			billing.setTradeListener(this);
		}
		platform.slotUnregister(SLOT_APPIN_CHO);
		platform.slotUnregister(SLOT_APPIN_CO);
		platform.slotUnregister(SLOT_APPIN_RP);
		platform.slotUnregister(SLOT_APPIN_TOKEN);
		platform.slotUnregister(SLOT_APPIN_GOOGLE);
		platform.slotUnregister(SLOT_APPIN_FACEBOOK);
		platform.slotUnregister(SLOT_APPIN_GUEST);
		platform.slotUnregister(SLOT_APPIN_LOGIN);
		platform.slotUnregister(SLOT_APPIN_BIND);
		platform.slotUnregister(SLOT_APPIN_JOIN);

		MOActivity.removeListener(this);
		platform.removeListener(this);
	}

	/**
	 * Routes platform events by name and returns true for every name it handles, false for any
	 * other; event.platform.user is answered by writing the current user, possibly null, into the
	 * event under arg.user.
	 */
	public boolean eventTriggered(MOEvent e) {
		switch (e.getName()) {
		case "event.platform.login":	login(e);	break;
		case "event.platform.logout":	logout(e);	break;
		case "event.platform.user":
			e.put("arg.user", mUser);
			break;
		case "event.platform.uc":	showUserCenter(e);		break;
		case "event.platform.uc.logo":	showUserCenterLogo(e);		break;
		case "event.platform.products":
			requestProducts(e);
			break;
		case "event.platform.purcharse":
			purchase(e);
			break;
		case "event.platform.paymentlist":
			paymentlist(e);
			break;
		case "event.platform.request.multiply.permissions":
			// Hands the permission array and activity taken from the event to PermissionManager
			// together with the plugin's multi-permission request code.
			new PermissionManager().requestMultiplyPermissions((String[])e.get(arg_platform_reuqest_permission_permission),
				(Activity)e.get(arg_platform_reuqest_permission_activity), mosdk_caltanix_CODE_MULTI_PERMISSION);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Receives the results that worker threads post with slotMessage and routes each by slot name
	 * to its handler; unknown names are ignored.
	 */
	public void slotHandled(String name, Map<String, Object> params) {
		switch (name) {
		case SLOT_APPIN_JOIN:		onJoin(params);		break;
		case SLOT_APPIN_BIND:		onBind(params);		break;
		case SLOT_APPIN_LOGIN:		onLogin(params);	break;
		case SLOT_APPIN_GUEST:		onGuest(params);	break;
		case SLOT_APPIN_FACEBOOK:	onFacebook(params);	break;
		case SLOT_APPIN_GOOGLE:		onGoogle(params);	break;
		case SLOT_APPIN_TOKEN:		onToken(params);	break;
		case SLOT_APPIN_RP:			onRequestProducts(params);	break;
		case SLOT_APPIN_CO:			onCreateOrder(params);		break;
		case SLOT_APPIN_CHO:		onCompleteOrder(params);	break;
		default:
			break;
		}
	}

	/**
	 * Builds the screen of an MOActivity started with a "case" extra and returns false when the
	 * extra is missing or unknown. The user center needs a current platform user and otherwise
	 * only logs; the payment list reuses mArgs, which paymentlist filled before starting it.
	 */
	public boolean onCreate(MOActivity activity, Bundle savedInstanceState) {
		String type = activity.getIntent().getStringExtra("case");
		if (null == type || type.isEmpty()) {
			MOLog.info("Caltanix.onCreate: invalid type");
			return false;
		} else {
			MOLog.info("Caltanix.onCreate: " + type);
		}

		switch (type) {
		case CASE_USER_TERMS:
			activity.state(TermsForm.class);
			break;

		case CASE_USER_LOGIN:
			caseUseLogin(activity);
			break;

		case CASE_USER_CENTER:
			{
				MOUser user = MOPlatform.instance().getUser();
				if (null == user) {
					MOLog.info("MOActivity.onCreate: invalid user");
				} else {
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put("arg.user", user);
					activity.state(AccountForm.class, args);
				}
			}
			break;
		case	CASE_PAYMENT_LIST:
			activity.state(PaymentListForm.class, mArgs);
			break;

		default:
			return false;
		}

		return true;
	}

	public void caseUseLogin(MOActivity activity) {
		activity.state(DLLoginFrom.class);
	}
	public void onConfigurationChanged(MOActivity activity, Configuration newConfig) { }
	public void onDestroy(MOActivity activity) { }
	public void onPause(MOActivity activity) { }
	public void onResume(MOActivity activity) { }
	/**
	 * Passes every activity result on to the platform, whose answer becomes this method's result.
	 */
	public boolean onActivityResult(MOActivity activity, int requestCode, int resultCode, Intent data) {
		MOPlatform platform = MOPlatform.instance();

		return platform.onActivityResult(activity, requestCode, resultCode, data);
	}
	public boolean onNewIntent(MOActivity activity, Intent intent) { return false; }

	/**
	 * Rebuilds mUsers from the stored list: only fields 0 to 6 and 10 of each line are used. mUser
	 * becomes the loaded account whose id equals the stored last-user id, or null when none
	 * matches, so any user object held as current before is replaced.
	 */
	public void loadUsers(Context context) {
		Defaults.convert(context);

		String strUsers = Defaults.getUserList(context);
		String lastID = Defaults.getLastUser(context);
		Vector<MOUser> users = mUsers;
		MOUser lastUser = null;

		users.clear();

		// An empty stored list splits into one empty string, which the check below skips, leaving
		// mUsers empty.
		String[] usLines = strUsers.split("\n");
		for (String line : usLines) {
			if (null == line || line.isEmpty())
				continue;

			// Each line holds 20 tab-separated fields
			String[] datas = line.split("\t", 20);
			// The positive limit keeps trailing empty fields, so a line written by saveUsers
			// always yields 20 parts; a line with fewer tabs is dropped.
			if (20 != datas.length)
				continue;

			String id = datas[0];
			String sModifiers = datas[10];
			// A missing or non-numeric field 10 becomes 0, clearing every modifier bit such as
			// MOUSER_M_GUEST_SISKS_SHOWED.
			int modifiers = 0;
			if (null != sModifiers && !sModifiers.isEmpty()) {
				try {
					modifiers = Integer.parseInt(sModifiers);
				} catch (NumberFormatException ex) {
					modifiers = 0;
				}
			}
			MOUser user = new MOUser(id, datas[1], datas[2],
				datas[3], "Y".equals(datas[4]),
				datas[5], datas[6], modifiers);
			users.addElement(user);
			// If several lines share the last id, the later one wins because the loop keeps going.
			if (id.equals(lastID))
				lastUser = user;
		}

		mUser = lastUser;

		MOLog.info("loadUsers " + users.size());
	}

	/**
	 * Writes mUsers as newline-separated lines in the layout loadUsers expects, plus the current
	 * user's id as last user, or an empty id when nobody is current. One line holds id, name,
	 * token, device, Y or N for guest, Facebook id, Google id, three empty fields, the modifiers
	 * and nine empty fields: 19 tabs, 20 fields.
	 */
	public void saveUsers(Context context) {
		Vector<MOUser> users = mUsers;
		StringBuilder data;
		int count = users.size();
		MOUser user;

		data = new StringBuilder();
		for (int i = 0; i < count; ++i) {
			user = users.elementAt(i);

			// Newlines go only between lines, so one user produces no trailing newline.
			if (data.length() > 0)
				data.append('\n');

			data.append(user.getID()).append('\t');
			data.append(user.getName()).append('\t');
			data.append(user.getToken()).append('\t');
			data.append(user.getDevice()).append('\t');
			data.append(user.isGuestAccount() ? 'Y' : 'N').append('\t');
			data.append(user.getFacebookID()).append('\t');
			data.append(user.getGoogleID());
			data.append("\t\t\t\t"); // fields 7-9 are left empty
			data.append(user.getModifiers());
			data.append("\t\t\t\t\t\t\t\t\t"); // fields 11-19 are left empty
		}

		Defaults.setUserList(context, data.toString());
		Defaults.setLastUser(context, null != mUser ? mUser.getID() : "");

		MOLog.info("saveUsers " + users.size());
	}

	/**
	 * Empties the memory list and the stored list but leaves mUser and the stored last-user id as
	 * they are.
	 */
	public void clearUsers(Context context) {
		mUsers.clear();
		Defaults.clearUserList(context);
	}

	/**
	 * Shortcut that builds an MOUser from id, name and token only.
	 */
	public MOUser addUser(Context context, String id, String name, String token, boolean immed, boolean update, boolean top) {
		return addUser(context, new MOUser(id, name, token), immed, update, top);
	}

	public MOUser addUser(Context context, String id, String name, String token, String device,
			boolean isGuest, String facebook, String google, int modifiers, boolean immed, boolean update, boolean top) {
		return addUser(context, new MOUser(id, name, token, device, isGuest, facebook, google, modifiers), immed, update, top);
	}

	/**
	 * Replaces or inserts user by id. A stored account with the same id is replaced by the new
	 * object, which first takes over the stored modifiers so flags like the guest-risk bit survive
	 * a new login. With top the account moves to index 0, otherwise it keeps its index; a new id
	 * is inserted at 0 only with top, and without top it is returned but not added. immed makes it
	 * current and update saves the list.
	 */
	public MOUser addUser(Context context, MOUser user, boolean immed, boolean update, boolean top) {
		MOUser result;

		if (null == user)
			return null;

		String id = user.getID();
		Vector<MOUser> users = mUsers;
		int count = users.size();

		result = null;
		boolean needBySort = false;
		for (int i = 0; i < count; ++i) {
			MOUser temp = users.elementAt(i);
			if (id.equals(temp.getID())) {
				user.setModifiers(temp.getModifiers());
				if (top) {
					// Example: list [G(guest), N1, N2], N2 logs in again with top: count 3 is
					// above 2 and G is a guest, so after N2 moves to index 0 the list is sorted;
					// mTop pins N2 and G stays ahead of N1, giving [N2, G, N1].
					if (count > 2) {
						MOUser first = users.elementAt(0);
						needBySort = first.isGuestAccount() || first.isQuickAccount();
					}
					users.removeElementAt(i);
					users.insertElementAt(user, 0);
				} else {
					// Insert before removing so the replaced entry, now at i + 1, is the one
					// removed while the index stays valid.
					users.insertElementAt(user, i);
					users.removeElementAt(i + 1);
				}
				result = user;
				break;
			}
		}

		if (null == result) {
			if (top) {
				// For a new id one stored account is enough, since the list grows by one: list [G]
				// plus new N gives [N, G] after sorting with N pinned first.
				if (count > 1) {
					MOUser first = users.elementAt(0);
					needBySort = first.isGuestAccount() || first.isQuickAccount();
				}
				users.insertElementAt(user, 0);
			}
			result = user;
		} else {
			result = user;
		}

		// The comparator's fields are shared state, set immediately before each sort.
		if (needBySort) {
			MOComparator comp = mComparator;
			comp.mTop = top;
			comp.mResult = result;
			Collections.sort(users, comp);
		}

		if (immed)
			mUser = result;

		if (update)
			saveUsers(context);

		return result;
	}

	/**
	 * Makes user current and first in the list, taking over stored modifiers when its id exists,
	 * then saves and reloads. The reload replaces every MOUser in mUsers and mUser with new
	 * objects read back from storage, so references held before this call are no longer the ones
	 * in the list.
	 */
	public void moveUserToTop(Context context, MOUser user) {
		if (null == user)
			return;

		String id = user.getID();
		Vector<MOUser> users = mUsers;
		int count = users.size();
		boolean done = false;

		for (int i = 0; i < count; ++i) {
			MOUser temp = users.elementAt(i);
			if (id.equals(temp.getID())) {
				user.setModifiers(temp.getModifiers());
				users.removeElementAt(i);
				users.insertElementAt(user, 0);
				done = true;
				break;
			}
		}

		if (!done) {
			users.insertElementAt(user, 0);
		}

		mUser = user;

		saveUsers(context);
		loadUsers(context);
	}

	/**
	 * Removes only the first entry with this id and changes memory only; saveUsers must run to
	 * persist the removal.
	 */
	public boolean removeUser(String id) {
		if (null == id || id.isEmpty())
			return false;

		Vector<MOUser> users = mUsers;
		int count = users.size();

		for (int i = 0; i < count; ++i) {
			if (id.equals(users.elementAt(i).getID())) {
				users.removeElementAt(i);
				return true;
			}
		}

		return false;
	}

	/**
	 * Same as removeUser but matches the name, first match only.
	 */
	public boolean removeUserByName(String name) {
		if (null == name || name.isEmpty())
			return false;

		Vector<MOUser> users = mUsers;
		int count = users.size();

		for (int i = 0; i < count; ++i) {
			if (name.equals(users.elementAt(i).getName())) {
				users.removeElementAt(i);
				return true;
			}
		}

		return false;
	}

	/**
	 * Linear search by id; the login handlers use it to exempt already stored accounts from the
	 * account limit.
	 */
	public boolean hasUser(String id) {
		if (null == id || id.isEmpty())
			return false;

		Vector<MOUser> users = mUsers;
		int count = users.size();

		for (int i = 0; i < count; ++i) {
			if (id.equals(users.elementAt(i).getID())) {
				return true;
			}
		}

		return false;
	}

	public boolean hasUserByName(String name) {
		if (null == name || name.isEmpty())
			return false;

		Vector<MOUser> users = mUsers;
		int count = users.size();

		for (int i = 0; i < count; ++i) {
			if (name.equals(users.elementAt(i).getName())) {
				return true;
			}
		}

		return false;
	}

	public int getUsersCount() { return mUsers.size(); }

	/**
	 * Returns null instead of throwing for an index outside 0 to size - 1.
	 */
	public MOUser getUserAt(int index) {
		if (index < 0)
			return null;
		if (index >= mUsers.size())
			return null;

		return mUsers.elementAt(index);
	}

	public MOUser getUser(String id) {
		if (null == id || id.isEmpty())
			return null;

		Vector<MOUser> users = mUsers;
		MOUser user;
		int count = users.size();

		for (int i = 0; i < count; ++i) {
			user = users.elementAt(i);
			if (id.equals(user.getID())) {
				return user;
			}
		}

		return null;
	}

	/**
	 * Matches MOUser.getAccount rather than the id.
	 */
	public MOUser getUserWithAccount(String id) {
		if (null == id || id.isEmpty())
			return null;

		Vector<MOUser> users = mUsers;
		MOUser user;
		int count = users.size();

		for (int i = 0; i < count; ++i) {
			user = users.elementAt(i);
			if (id.equals(user.getAccount())) {
				return user;
			}
		}

		return null;
	}

	public void setUser(MOUser user) { mUser = user; }

	/**
	 * Makes the stored account with this id current; returns false and leaves mUser unchanged when
	 * no entry has it.
	 */
	public boolean setUser(String id) {
		if (null == id || id.isEmpty())
			return false;

		Vector<MOUser> users = mUsers;
		MOUser user;
		int count = users.size();

		for (int i = 0; i < count; ++i) {
			user = users.elementAt(i);
			if (id.equals(user.getID())) {
				mUser = user;
				return true;
			}
		}

		return false;
	}

	public MOUser getUser() { return mUser; }
	public boolean isUserSet() { return null != mUser; }

	public String getKey() { return mKey; }
	public String getURL() { return mURL; }
	public int getScreenModifiers() { return mScreenModifiers; }

	public boolean isMOIconVisible() { return moIconVisible; }
	public boolean isAppIconInvisible() { return appIconInvisible; }
	public boolean isSettingInvisible() { return settingInvisible; }

	/**
	 * Sets l as listener on every auth the platform lists and initialises each one not yet
	 * initialised, passing the activity under three argument keys. The loop stops at the first
	 * auth whose authInit fails, so later auths keep their old listener and stay uninitialised. A
	 * null listener or no auth ids makes it do nothing.
	 */
	public void initAuths(MOActivity a, MOAuthListener l) {
		if (null == l)
			return;

		MOPlatform platform = MOPlatform.instance();
		String[] ids = platform.getAuthIds();
		if (null == ids)
			return;

		MOAuth auth;
		HashMap<String, Object> args = new HashMap<String, Object>();

		args.put("arg.fragment.activity", a);
		args.put("arg.activity", a);
		args.put("arg.context", a);

		for (String id : ids) {
			auth = platform.getAuth(id);
			auth.setAuthListener(l);

			if (auth.authInited())
				continue;
			if (!auth.authInit(args))
				break;
		}
	}

	/**
	 * Destroys every initialised auth and sets each auth's listener to null.
	 */
	public void destoryAuths() {
		MOPlatform platform = MOPlatform.instance();
		String[] ids = platform.getAuthIds();
		if (null == ids)
			return;

		MOAuth auth;
		HashMap<String, Object> args = new HashMap<String, Object>();

		args.put("arg.fragment.activity", this);
		args.put("arg.activity", this);
		args.put("arg.context", this);

		for (String id : ids) {
			auth = platform.getAuth(id);
			if (auth.authInited())
				auth.authDestroy();

			auth.setAuthListener(null);
		}
	}

	/**
	 * Tells the platform's login listener that login was cancelled; without a listener it only
	 * logs.
	 */
	public void cancelLogin() {
		MOLog.info("Login cancelled");

		MOPlatform platform = MOPlatform.instance();
		MOLoginListener l = platform.getLoginListener();
		if (null == l) {
			MOLog.info("cancelLogin.cancelLogin: invalid listener");
		} else {
			l.loginCancelled();
		}
	}

	/**
	 * Shows a loading indicator and calls Service.join on a new thread so the network call stays
	 * off the calling thread; the result code, the activity and whatever user fields Service put
	 * into the context map reach onJoin through the join slot, which hides the indicator.
	 */
	public void join(final MOActivity aActivity, final String aName, final String aPassword,
			final String aEmail) {
		aActivity.showLoading("");

		new Thread() {
			public void run() {
				Service service = mService;
				HashMap<String, Object> context = new HashMap<String, Object>();
				int ret = service.join(context, aName, aPassword, aEmail);

				context.put("arg.return", ret);
				context.put("arg.activity", aActivity);
				MOPlatform.instance().slotMessage(SLOT_APPIN_JOIN, context);
			}
		}.start();
	}

	/**
	 * Same thread-and-slot pattern as join; onBind reads user.id, user.name, user.token,
	 * user.facebook and user.google from the map Service filled.
	 */
	public void bind(final MOActivity aActivity, final String aUid, final String aName,
			final String aPassword, final String aEmail) {
		aActivity.showLoading("");

		new Thread() {
			public void run() {
				Service service = mService;
				HashMap<String, Object> context = new HashMap<String, Object>();

				int ret = service.bind(context, aUid, aName, aPassword, aEmail);

				context.put("arg.return", ret);
				context.put("arg.activity", aActivity);
				MOPlatform.instance().slotMessage(SLOT_APPIN_BIND, context);
			}
		}.start();
	}

	/**
	 * Password login with the same pattern; onLogin receives the result.
	 */
	public void login(final MOActivity aActivity, final String aUser, final String aPasswrod) {
		aActivity.showLoading("");

		new Thread() {
			public void run() {
				Service service = mService;
				HashMap<String, Object> context = new HashMap<String, Object>();

				int ret = service.login(context, aUser, aPasswrod);

				context.put("arg.return", ret);
				context.put("arg.activity", aActivity);
				MOPlatform.instance().slotMessage(SLOT_APPIN_LOGIN, context);
			}
		}.start();
	}

	/**
	 * Empty hook that the login handlers call with the new current user just before loginSuccess.
	 */
	public void welcomeBack(MOUser user) {
		// For users extends
	}

	/**
	 * Reuses the guest account id stored by an earlier successful guest login and falls back to
	 * the device id; the id travels in arg.guest.account.id so onGuest can store it, and later
	 * guest logins on this install then send the same id.
	 */
	public void guestLogin(final MOActivity aActivity) {
		aActivity.showLoading("");

		new Thread() {
			public void run() {
				Service service = mService;
				String id = Defaults.getGuestAccountId(aActivity);
				if (null == id || id.isEmpty())
					id = MOUtil.getDeviceID(aActivity);
				HashMap<String, Object> context = new HashMap<String, Object>();

				int ret = service.guest(context, id);

				context.put("arg.return", ret);
				context.put("arg.activity", aActivity);
				context.put("arg.guest.account.id", id);
				MOPlatform.instance().slotMessage(SLOT_APPIN_GUEST, context);
			}
		}.start();
	}

	/**
	 * Looks up the auth by id and continues with the overload below, which rejects a null result.
	 */
	public void authLogin(MOActivity activity, String id) {
		if (null == id || id.isEmpty()) {
			MOLog.info("Caltanix.authLogin: invalid id");
			return;
		}

		MOPlatform platform = MOPlatform.instance();
		MOAuth auth = platform.getAuth(id);

		authLogin(activity, auth);
	}

	/**
	 * Starts a third-party login only on an initialised auth; the activity goes in under three
	 * keys and arg.permissions is null.
	 */
	public void authLogin(MOActivity activity, MOAuth auth) {
		if (null == auth) {
			MOLog.info("Caltanix.authLogin: invalid auth");
			return;
		}

		if (!auth.authInited()) {
			MOLog.info("MOActivity.authLogin: invalid auth - " + auth.authId());
			return;
		}

		HashMap<String, Object> args = new HashMap<String, Object>();

		args.put("arg.fragment.activity", activity);
		args.put("arg.activity", activity);
		args.put("arg.context", activity);
		args.put("arg.permissions", null);
		auth.authLogin(args);
	}

	/**
	 * Called once an auth login succeeds: shows loading and exchanges the auth's user id, plus the
	 * token for auth.facebook, for an account through the service.
	 */
	public void authLoginSuccess(MOActivity activity, MOAuth auth) {
		activity.showLoading("");

		String id = auth.authId();
		switch (id) {
		case "auth.facebook":
			facebookLogin(activity, auth.authUserId(), auth.authUserToken());
			break;
		case "auth.google":
			googleLogin(activity, auth.authUserId());
			break;
		}
	}

	public void facebookLogin(final MOActivity aActivity, final String aFBID, final String aFBToken) {

		// No loading call here, since authLoginSuccess already showed it; the device id goes along
		// as uuid.
		new Thread() {
			public void run() {
				Service service = mService;
				String uuid = MOUtil.getDeviceID(aActivity);
				HashMap<String, Object> context = new HashMap<String, Object>();

				int ret = service.facebook(context, uuid, aFBID, aFBToken);

				context.put("arg.return", ret);
				context.put("arg.activity", aActivity);
				MOPlatform.instance().slotMessage(SLOT_APPIN_FACEBOOK, context);
			}
		}.start();
	}

	public void googleLogin(final MOActivity aActivity, final String aGID) {

		new Thread() {
			public void run() {
				Service service = mService;
				HashMap<String, Object> context = new HashMap<String, Object>();

				int ret = service.google(context, aGID);

				context.put("arg.return", ret);
				context.put("arg.activity", aActivity);
				MOPlatform.instance().slotMessage(SLOT_APPIN_GOOGLE, context);
			}
		}.start();
	}

	public void googleLogin() {
	}

	public void googleLogout() {
	}

	/**
	 * Logs in a stored account by its saved token; svc.user carries the account id so onToken can
	 * find the account again if the server rejects the token.
	 */
	public void tokenLogin(final MOActivity aActivity, final MOUser aUser) {
		if (null == aUser)
			return;

		aActivity.showLoading("");

		new Thread() {
			public void run() {
				Service service = mService;
				HashMap<String, Object> context = new HashMap<String, Object>();

				int ret = service.loginWithToken(context, aUser);

				context.put("arg.return", ret);
				context.put("arg.activity", aActivity);
				context.put("svc.user", aUser.getID());
				MOPlatform.instance().slotMessage(SLOT_APPIN_TOKEN, context);
			}
		}.start();
	}

	/**
	 * Runs the product request with this plugin passed to Service and posts the result to the RP
	 * slot for onRequestProducts.
	 */
	private void requestProducts(final Activity aActivity, final String[] aChannels, final String aLocale,
			final String[] aExtraIds, final String aModified) {
		new Thread() {
			public void run() {
				Service service = mService;
				HashMap<String, Object> context = new HashMap<String, Object>();
				int ret = service.requestProducts(Plugin.this, context, aChannels, aLocale, null, aModified);

				context.put("arg.return", ret);
				context.put("arg.activity", aActivity);
				MOPlatform.instance().slotMessage(SLOT_APPIN_RP, context);
			}
		}.start();
	}

	/**
	 * The order goes to the service without an activity; onCreateOrder takes the activity from
	 * mActivity instead.
	 */
	private void createOrder(final MOOrder aOrder) {
		new Thread() {
			public void run() {
				Service service = mService;
				HashMap<String, Object> context = new HashMap<String, Object>();
				int ret = service.createOrder(context, aOrder);

				context.put("arg.return", ret);
				MOPlatform.instance().slotMessage(SLOT_APPIN_CO, context);
			}
		}.start();
	}

	/**
	 * The receipt map itself becomes the slot params, so onCompleteOrder sees the receipt entries
	 * plus arg.return.
	 */
	private void completeOrder(MOBilling billing, final Map<String, Object> aMap) {

		new Thread() {
			public void run() {
				Service service = mService;
				int ret = service.completeOrder(aMap);

				aMap.put("arg.return", ret);
				MOPlatform.instance().slotMessage(SLOT_APPIN_CHO, aMap);
			}
		}.start();
	}

	/**
	 * Registers this plugin as platform listener, activity listener, handler of every SLOT_APPIN_*
	 * slot but the timer, and state and trade listener of the default billing and of each billing
	 * in getBillings. Always returns true, which pluginInit passes on.
	 */
	private boolean init() {
		MOPlatform platform = MOPlatform.instance();
		platform.addListener(this);
		MOActivity.addListener(this);

		MOBilling billing;
		platform.slotRegister(SLOT_APPIN_JOIN, this);
		platform.slotRegister(SLOT_APPIN_BIND, this);
		platform.slotRegister(SLOT_APPIN_LOGIN, this);
		platform.slotRegister(SLOT_APPIN_GUEST, this);
		platform.slotRegister(SLOT_APPIN_FACEBOOK, this);
		platform.slotRegister(SLOT_APPIN_GOOGLE, this);
		platform.slotRegister(SLOT_APPIN_TOKEN, this);
		platform.slotRegister(SLOT_APPIN_RP, this);
		platform.slotRegister(SLOT_APPIN_CO, this);
		platform.slotRegister(SLOT_APPIN_CHO, this);
		billing = platform.getBilling();
		if (null == billing) {
			MOLog.info("Caltanix.init: invalid billing");
		} else {
			billing.setStateListener(this);
			billing.setTradeListener(this);
		}
		Collection<Map.Entry<MOBillingType, MOBilling>> billings = platform.getBillings().entrySet();
		Iterator<Map.Entry<MOBillingType, MOBilling>> it = billings.iterator();
		while (it.hasNext()) {
			Map.Entry<MOBillingType, MOBilling> entry = it.next();
			MOBillingType key = entry.getKey();
			MOBilling value = entry.getValue();
			MOLog.info("key==================================" + key + ":" + key.getMOBillingType());
			value.setStateListener(this);
			value.setTradeListener(this);
		}

		return true;
	}

	/**
	 * Handles the platform login event: the first call stores app name, key, plugin key and URL in
	 * Defaults and loads the saved accounts, then the terms or login screen opens. Example: terms
	 * not yet agreed but mosdk_terms_url2 empty, so the login screen opens directly; the terms
	 * screen appears only when both URLs exist.
	 */
	private void login(MOEvent e) {
		Object object;
		Context context;

		object = e.get("arg.context");
		if (null == object || !(object instanceof Context)) {
			MOLog.info("Caltanix.login: invalid context");
			return;
		} else {
			context = (Context)object;
		}

		if (!mLoaded) {
			mLoaded = true;

			Service s = mService;
			Defaults.setAppInfo(context, s.getAppName(), s.getAppKey(), getKey(), getURL(), 0);
			loadUsers(context);
		}

		boolean agreed = Defaults.getTermsAgreed(context);
		if (!agreed) {
			String url1 = MOUtil.getLocalizedString(context, "mosdk_terms_url1");
			String url2 = MOUtil.getLocalizedString(context, "mosdk_terms_url2");

			if (null == url1 || url1.isEmpty() ||
					null == url2 || url2.isEmpty()) {
				MOActivity.start(context, CASE_USER_LOGIN);
			} else {
				MOActivity.start(context, CASE_USER_TERMS);
			}
		} else {
			MOActivity.start(context, CASE_USER_LOGIN);
		}
	}

	/**
	 * Clears the current user and saves, which stores an empty last-user id while keeping the
	 * account list, then reports the old id through logoutSuccess. Without a current user nothing
	 * happens and no listener is called.
	 */
	private void logout(MOEvent e) {
		Object object;
		Context context;

		object = e.get("arg.context");
		if (null == object || !(object instanceof Context)) {
			MOLog.info("Caltanix.logout: invalid context");
			return;
		} else {
			context = (Context)object;
		}

		MOUser user = mUser;
		if (null == user)
			return;

		String id = user.getID();
		mUser = null;
		if (null != context) {
			saveUsers(context);
		}
		logoutSuccess(id);
	}

	/**
	 * Opens the user center for a current user; without one it runs the login flow instead, first
	 * copying the activity into arg.context because login reads its context from that key.
	 */
	private void showUserCenter(MOEvent e) {
		MOLog.info("Caltanix.showUserCenter");

		Object object;
		Activity activity;

		object = e.get("arg.activity");
		if (null == object || !(object instanceof Activity)) {
			MOLog.info("Caltanix.showUserCenter: invalid activity");
			return;
		} else {
			activity = (Activity)object;
		}

		MOUser user = mUser;
		if (null == user) {
			e.put("arg.context", activity);
			login(e);
			return;
		}
		MOActivity.start(activity, CASE_USER_CENTER);
	}

	private void showUserCenterLogo(MOEvent e) {
		MOLog.info("Caltanix.showUserCenterLogo");

		Object object;

		object = e.get("arg.activity");
		if (null == object || !(object instanceof Activity)) {
			MOLog.info("Caltanix.showUserCenterLogo: invalid activity");
			return;
		}

	}

	/**
	 * Asks for the products of the default billing's channel in the platform locale, sending
	 * mModified from the last successful request. A missing billing is reported to the game's
	 * trade listener, while a missing activity or listener only logs; the billing gets this plugin
	 * as its listeners again before the request.
	 */
	private void requestProducts(MOEvent e) {
		MOLog.info("Caltanix.requestProducts");

		Object object;
		Activity activity;

		object = e.get("arg.activity");
		if (null == object || !(object instanceof Activity)) {
			MOLog.info("Caltanix.requestProducts: invalid activity");
			return;
		} else {
			activity = (Activity)object;
		}

		MOPlatform platform = MOPlatform.instance();
		MOTradeListener l = platform.getTradeListener();
		if (null == l) {
			MOLog.info("Caltanix.requestProducts: invalid trade listener");
			return;
		}

		MOBilling billing = platform.getBilling();
		if (null == billing) {
			MOLog.info("Caltanix.requestProducts: invalid billing");
			l.requestProductsFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
			return;
		} else {
			billing.setStateListener(this);
			billing.setTradeListener(this);
		}
		String locale = platform.getLocale();
		String channel = billing.billingChannel();
		requestProducts(activity, new String[] { channel }, locale, null, mModified);
	}

	/**
	 * Starts a purchase for the current user: activity, product, server, role and both extras must
	 * be present with the right types, or it returns after logging without telling any listener. A
	 * missing device id or a purchase already running is reported as buyProductFailure. Otherwise
	 * it records the purchase state and creates the order on a worker thread; onCreateOrder,
	 * coSuccess, billing.purchase, buyProductSuccess, completeOrder and choSuccess carry it on.
	 */
	private void purchase(MOEvent e) {
		MOLog.info("Caltanix.purchase");

		Object object;
		Activity activity;

		object = e.get("arg.activity");
		if (null == object || !(object instanceof Activity)) {
			MOLog.info("Caltanix.purchase: invalid activity");
			return;
		} else {
			activity = (Activity)object;
		}

		object = e.get("arg.product");
		if (null == object || !(object instanceof MOProduct)) {
			MOLog.info("Caltanix.purchase: invalid product");
			return;
		}
		MOProduct product = (MOProduct)object;

		String server;
		object = e.get("arg.server");
		if (null == object || !(object instanceof String)) {
			MOLog.info("Caltanix.purchase: invalid server");
			return;
		} else {
			server = (String)object;
		}

		String role;
		object = e.get("arg.role");
		if (null == object || !(object instanceof String)) {
			MOLog.info("Caltanix.purchase: invalid role");
			return;
		} else {
			role = (String)object;
		}

		String extra1;
		object = e.get("arg.extra.1");
		if (null == object || !(object instanceof String)) {
			MOLog.info("Caltanix.purchase: invalid extra 1");
			return;
		} else {
			extra1 = (String)object;
		}

		String extra2;
		object = e.get("arg.extra.2");
		if (null == object || !(object instanceof String)) {
			MOLog.info("Caltanix.purchase: invalid extra 2");
			return;
		} else {
			extra2 = (String)object;
		}

		MOPlatform platform = MOPlatform.instance();
		MOTradeListener l = platform.getTradeListener();
		if (null == l) {
			MOLog.error("Caltanix.purchase: invalid trade listener");
			return;
		}

		String device = MOUtil.getDeviceID(activity);
		if (null == device || device.isEmpty()) {
			l.buyProductFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "invalid device id"));
			return;
		}
		// One purchase at a time: the flag stays set until choSuccess, buyProductFailure,
		// coFailure or choFailure clears it.
		if (mPurchasing) {
			MOLog.error("Caltanix.purchase: purchasing");
			l.buyProductFailure(new MOError(MOError.MOERROR_PROCESSING_PAYMENTS, "Purchasing"));
			return;
		}

		MOUser user = mUser;
		Service service = mService;
		MOOrder order = new MOOrder("", user.getID(), device, service.getAppName(), server, role, product, extra1, extra2, "");

		// State is set before the thread starts so the callbacks that follow can read it.
		mPurchasing = true;
		mActivity = activity;
		mOrder = order;

		createOrder(order);
	}

	/**
	 * Fetches the payment list for the product's identifier and locale on a worker thread; when
	 * the service returns 0 it fills the shared mArgs with the activity, the returned products and
	 * the caller's params, then starts the payment list screen, which onCreate builds from mArgs.
	 * Any other result shows the network error message.
	 */
	private void paymentlist(MOEvent e)
    {
		MOLog.info("Caltanix.purchase");
		Object object;
		Activity activity;

		object = e.get("arg.activity");
		MOProduct product = (MOProduct)e.get("arg.product");
        HashMap params = (HashMap)e.get("arg.params");
		if (null == object || !(object instanceof Activity)) {
			MOLog.info("Caltanix.purchase: invalid activity");
			return;
		} else {
			activity = (Activity)object;
		}

		final Activity aActivity = activity;
		final MOProduct aProduct = product;
		final HashMap aParams = params;
		new Thread() {
			public void run()
            {
				// Cleared first so a failed request leaves no arguments from an earlier list
				// behind.
				gInstance.mArgs.clear();

                Service service = mService;
                HashMap<String, Object> context = new HashMap<String, Object>();

				int ret = service.productList(context,
					aProduct.getIdentifier(), aProduct.getLocale());

                context.put("arg.return", ret);
                if (ret == 0)
                {
					gInstance.mArgs.put("arg.context", aActivity);
					gInstance.mArgs.put("arg.product", context.get("products"));
					gInstance.mArgs.put("arg.params", aParams);
                    MOActivity.start(aActivity, CASE_PAYMENT_LIST);
                }
				else
				{
					MOLog.info("token failed - network.");
					// a toast needs the UI thread
					aActivity.runOnUiThread(new Runnable() {
						public void run() {
							MOUtil.errorMessageBS(aActivity, "mosdk_str_i_network_error");
						}
					});
				}
			}
		}.start();

	}

	/**
	 * Finishes a join: on 0 the new account is added, made current, moved to the front and saved,
	 * then the screen closes and the login is reported. The limit check counts every stored
	 * account with no exemption for a known id; with 5 stored and a limit of 5 the join is
	 * refused. Other codes show a localised error, and a server error shows its code and message
	 * joined with "|".
	 */
	private void onJoin(Map<String, Object> params) {
		Object object;
		int ret;
		MOActivity activity;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onJoin: invalid return");
			return;
		} else {
			ret = (Integer)object;
		}

		object = params.get("arg.activity");
		if (null == object || !(object instanceof MOActivity)) {
			MOLog.info("MOActivity.onJoin: invalid activity");
			return;
		} else {
			activity = (MOActivity)object;
		}

		MOActivity.hideLoading();

		String s;

		switch (ret) {
		case 0:
			String id = (String)params.get("user.id");
			String name = (String)params.get("user.name");
			String token = (String)params.get("user.token");

			if (getUsersCount() >= getUsersLimit()) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_num_limit");
				return;
			}

			MOUser user = addUser(activity, id, name, token, true, true, true);
			if (null == user) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_internal_error");
				return;
			}

			if (null != activity) activity.dismiss();

			welcomeBack(user);
			loginSuccess(user);
			break;
		case MOError.MOERROR_ARGS_ERROR:
			MOLog.info("join failed - args.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			MOLog.info("join failed - network.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			break;
		case MOError.MOERROR_DATA_ERROR:
			MOLog.info("invalid join data");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			s = ((Integer)params.get("code")).intValue()
				+ "|" + params.get("message");
			MOLog.info("join failed - %s|%s", params.get("code"), params.get("message"));
			MOUtil.errorMessage(activity, s);
			break;
		default:
			MOLog.info("join failed - unknown.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			break;
		}
	}

	/**
	 * Upper bound on stored accounts that the login handlers check before addUser; the method is
	 * not final, so a subclass may return another limit.
	 */
	public int getUsersLimit() {
		return 5;
	}

	/**
	 * Finishes a bind with no account limit check: the returned account is stored as a non-guest
	 * with an empty device and its Facebook and Google ids, replacing a stored entry with the same
	 * id, then made current.
	 */
	private void onBind(Map<String, Object> params) {
		Object object;
		int ret;
		MOActivity activity;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onJoin: invalid return");
			return;
		} else {
			ret = (Integer)object;
		}

		object = params.get("arg.activity");
		if (null == object || !(object instanceof MOActivity)) {
			MOLog.info("MOActivity.onJoin: invalid activity");
			return;
		} else {
			activity = (MOActivity)object;
		}

		MOActivity.hideLoading();

		String s;

		switch (ret) {
		case 0:
			String id = (String)params.get("user.id");
			String name = (String)params.get("user.name");
			String token = (String)params.get("user.token");
			String facebook = (String)params.get("user.facebook");
			String google = (String)params.get("user.google");

			MOUser user = addUser(activity, id, name, token, "", false, facebook, google, 0, true, true, true);
			if (null == user) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_internal_error");
				return;
			}

			activity.dismiss();

			welcomeBack(user);
			loginSuccess(user);
			break;
		case MOError.MOERROR_ARGS_ERROR:
			MOLog.info("bind failed - args.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			MOLog.info("bind failed - network.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			break;
		case MOError.MOERROR_DATA_ERROR:
			MOLog.info("invalid bind data");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			s = ((Integer)params.get("code")).intValue()
				+ "|" + params.get("message");
			MOLog.info("bind failed - %s|%s", params.get("code"), params.get("message"));
			MOUtil.errorMessage(activity, s);
			break;
		default:
			MOLog.info("bind failed - unknown.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			break;
		}
	}

	/**
	 * Password login result; a server error is shown as a wrong account or password message rather
	 * than the server's own text.
	 */
	private void onLogin(Map<String, Object> params) {
		Object object;
		int ret;
		MOActivity activity;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onJoin: invalid return");
			return;
		} else {
			ret = (Integer)object;
		}

		object = params.get("arg.activity");
		if (null == object || !(object instanceof MOActivity)) {
			MOLog.info("MOActivity.onJoin: invalid activity");
			return;
		} else {
			activity = (MOActivity)object;
		}

		MOActivity.hideLoading();

		switch (ret) {
		case 0:
			String id = (String)params.get("user.id");
			String name = (String)params.get("user.name");
			String token = (String)params.get("user.token");

			// A stored id is exempt because addUser replaces it in place and the count does not
			// grow. Example: 5 stored, limit 5, logging into one of them passes, while a sixth id
			// is refused.
			if (!hasUser(id) && getUsersCount() >= getUsersLimit()) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_num_limit");
				return;
			}

			MOUser user = addUser(activity, id, name, token,true, true, true);

			if (null == user) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_internal_error");
				return;
			}

			if (null != activity) activity.dismiss();

			welcomeBack(user);
			loginSuccess(user);
			break;
		case MOError.MOERROR_ARGS_ERROR:
			MOLog.info("login failed - args.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			MOLog.info("login failed - network.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			break;
		case MOError.MOERROR_DATA_ERROR:
			MOLog.info("invalid login data");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			MOLog.info("login failed - %s|%s", params.get("code"), params.get("message"));
			MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_or_pwd_error");
			break;
		default:
			MOLog.info("login failed - unknown.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			break;
		}
	}

	/**
	 * Guest login result, handled like onLogin plus storing the guest account id and the one-time
	 * risk warning.
	 */
	private void onGuest(Map<String, Object> params) {
		Object object;
		int ret;
		MOActivity activity;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onJoin: invalid return");
			return;
		} else {
			ret = (Integer)object;
		}

		object = params.get("arg.activity");
		if (null == object || !(object instanceof MOActivity)) {
			MOLog.info("MOActivity.onJoin: invalid activity");
			return;
		} else {
			activity = (MOActivity)object;
		}

		MOActivity.hideLoading();

		switch (ret) {
		case 0:
			String id = (String)params.get("user.id");
			String name = (String)params.get("user.name");
			String token = (String)params.get("user.token");
			String account = (String)params.get("arg.guest.account.id");

			// Stored before the limit check, so even a refused login keeps the id for the next
			// guest attempt.
			Defaults.setGuestAccountId(activity, account);

			if (!hasUser(id) && getUsersCount() >= getUsersLimit()) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_num_limit");
				return;
			}

            MOUser user = addUser(activity, id, name, token, true, true, true);
			if (null == user) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_internal_error");
				return;
			}

			// addUser copied the stored modifiers, so the bit is already set for a guest account
			// seen before. The first time, the bit is set and the list saved again, because
			// addUser saved before the bit changed.
			if ((user.getModifiers() & MOUSER_M_GUEST_SISKS_SHOWED) == 0) {
				user.setModifiers(user.getModifiers() | MOUSER_M_GUEST_SISKS_SHOWED);
				saveUsers(activity);
				MOUtil.warningMessageBS(activity, "mosdk_str_i_guest_risks");
			}

			if (null != activity) activity.dismiss();

			welcomeBack(user);
			loginSuccess(user);
			break;
		case MOError.MOERROR_ARGS_ERROR:
			MOLog.info("guest failed - args.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			MOLog.info("guest failed - network.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			break;
		case MOError.MOERROR_DATA_ERROR:
			MOLog.info("invalid guest data");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			MOLog.info("guest failed - %s|%s", params.get("code"), params.get("message"));
			MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_or_pwd_error");
			break;
		default:
			MOLog.info("guest failed - unknown.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			break;
		}
	}

	/**
	 * Facebook login result, handled like onLogin.
	 */
	private void onFacebook(Map<String, Object> params) {
		Object object;
		int ret;
		MOActivity activity;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onJoin: invalid return");
			return;
		} else {
			ret = (Integer)object;
		}

		object = params.get("arg.activity");
		if (null == object || !(object instanceof MOActivity)) {
			MOLog.info("MOActivity.onJoin: invalid activity");
			return;
		} else {
			activity = (MOActivity)object;
		}

		MOActivity.hideLoading();

		switch (ret) {
		case 0:
			String id = (String)params.get("user.id");
			String name = (String)params.get("user.name");
			String token = (String)params.get("user.token");

			if (!hasUser(id) && getUsersCount() >= getUsersLimit()) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_num_limit");
				return;
			}

			MOUser user = addUser(activity, id, name, token,true, true, true);
			if (null == user) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_internal_error");
				return;
			}

			if (null != activity) activity.dismiss();

			welcomeBack(user);
			loginSuccess(user);
			break;
		case MOError.MOERROR_ARGS_ERROR:
			MOLog.info("facebook failed - args.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			MOLog.info("facebook failed - network.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			break;
		case MOError.MOERROR_DATA_ERROR:
			MOLog.info("invalid facebook data");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			MOLog.info("facebook failed - %s|%s", params.get("code"), params.get("message"));
			MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_or_pwd_error");
			break;
		default:
			MOLog.info("facebook failed - unknown.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			break;
		}
	}

	/**
	 * Google login result, handled like onLogin except that a server error shows the server's code
	 * and message.
	 */
	private void onGoogle(Map<String, Object> params) {
		Object object;
		int ret;
		MOActivity activity;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onJoin: invalid return");
			return;
		} else {
			ret = (Integer)object;
		}

		object = params.get("arg.activity");
		if (null == object || !(object instanceof MOActivity)) {
			MOLog.info("MOActivity.onJoin: invalid activity");
			return;
		} else {
			activity = (MOActivity)object;
		}

		MOActivity.hideLoading();

		switch (ret) {
		case 0:
			String id = (String)params.get("user.id");
			String name = (String)params.get("user.name");
			String token = (String)params.get("user.token");

			if (!hasUser(id) && getUsersCount() >= getUsersLimit()) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_num_limit");
				return;
			}

			MOUser user = addUser(activity, id, name, token, true, true, true);
			if (null == user) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_internal_error");
				return;
			}

			if (null != activity) activity.dismiss();

			welcomeBack(user);
			loginSuccess(user);
			break;
		case MOError.MOERROR_ARGS_ERROR:
			MOLog.info("goolge failed - args.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			MOLog.info("goolge failed - network.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			break;
		case MOError.MOERROR_DATA_ERROR:
			MOLog.info("invalid goolge data");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			MOLog.info("goolge failed - %s|%s", params.get("code"), params.get("message"));
			MOUtil.errorMessageBS(activity, "%s|%s", params.get("code"), params.get("message"));
			break;
		default:
			MOLog.info("goolge failed - unknown.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			break;
		}
	}

	/**
	 * Token login result: success is handled like onLogin, while a server rejection finds the
	 * stored account through svc.user and falls back to that account's own login kind.
	 */
	private void onToken(Map<String, Object> params) {
		Object object;
		int ret;
		MOActivity activity;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onJoin: invalid return");
			return;
		} else {
			ret = (Integer)object;
		}

		object = params.get("arg.activity");
		if (null == object || !(object instanceof MOActivity)) {
			MOLog.info("MOActivity.onJoin: invalid activity");
			return;
		} else {
			activity = (MOActivity)object;
		}

		MOActivity.hideLoading();

		String svcUser;
		MOUser user;

		switch (ret) {
        case 0:
            String id = (String)params.get("user.id");
            String name = (String)params.get("user.name");
            String token = (String)params.get("user.token");

            // A token login refers to an already stored account, which does not count against the limit
            if (!hasUser(id) && getUsersCount() >= getUsersLimit()) {
                MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_num_limit");
                return;
            }

            user = addUser(activity, id, name, token, true, true, true);

            if (user == null)
            {
                MOUtil.errorMessageBS(activity, "mosdk_str_i_internal_error");
                return;
            }

            activity.dismiss();

			welcomeBack(user);
			loginSuccess(user);
			break;
		case MOError.MOERROR_ARGS_ERROR:
			MOLog.info("token failed - args.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			MOLog.info("token failed - network.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			break;
		case MOError.MOERROR_DATA_ERROR:
			MOLog.info("invalid token data");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			MOLog.info("token failed - %s|%s", params.get("code"), params.get("message"));

			svcUser = (String)params.get("svc.user");
			user = getUser(svcUser);
			if (null == user) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_internal_error");
				return;
			}

			// The token was rejected: fall back to the account's own login method
			if (user.isGuestAccount()) {
                guestLogin(activity);
            }
			else if (!user.isQuickAccount()) {
				// Neither guest nor quick: the password form opens with the stored name passed
				// under arg.user.name.
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("arg.user.name", user.getName());
                activity.state(DLLoginFrom.class, args);
				MOUtil.errorMessageBS(activity, "mosdk_str_i_acc_repeat");
			} else if (user.isFacebookBound()) {
				// Quick accounts return to the auth they are bound to, Facebook checked first; one
				// with no binding gets no further step.
				authLogin(activity, "auth.facebook");
			} else if (user.isGoogleBound()) {
				authLogin(activity, "auth.google");
			}
			break;
		default:
			MOLog.info("token failed - unknown.");
			MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			break;
		}
	}

	/**
	 * Product list result: on 0 it replaces mModified and mProducts with the response, turns a
	 * null array into an empty one and hands the products to the default billing through
	 * rpSuccess. Errors go to the game's trade listener as request-products failures; an invalid
	 * activity only logs.
	 */
	private void onRequestProducts(Map<String, Object> params) {
		Object object;
		int ret;
		MOProduct[] products;
		String modified;
		String text;
		Activity activity;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			rpFailure("RP: failed - return.");
			return;
		} else {
			ret = (Integer)object;
		}

		object = params.get("arg.activity");
		if (null == object || !(object instanceof Activity)) {
			MOLog.info("MOActivity.onRequestProducts: invalid activity");
			return;
		} else {
			activity = (Activity)object;
		}

		switch (ret) {
		case 0:
			String old = mModified;
			mModified = (String)params.get("modified");

			Vector<MOProduct> list = mProducts;
			list.clear();

			products = (MOProduct[])params.get("products");
			if (null != products) {
				for (MOProduct product : products) {
					list.addElement(product);
				}
			} else {
				products = new MOProduct[0];
			}

			MOLog.info("RP: " + mModified + "/" + old + "/" + products.length);
			rpSuccess(activity, products);
			break;
		case MOError.MOERROR_ARGS_ERROR:
			rpFailure("RP: failed - args.");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			rpFailure("RP: failed - network.");
			break;
		case MOError.MOERROR_DATA_ERROR:
			rpFailure("RP: failed - data");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			text = "RP: failed - "
				+ ((Integer)params.get("code")).intValue()
				+ "|" + params.get("message");
			rpFailure(text);
			break;
		default:
			rpFailure("RP: failed - unknown.");
			break;
		}
	}

	/**
	 * Order creation result: on 0 the billing purchase starts through coSuccess, otherwise an
	 * error is shown on the purchase activity and coFailure ends the purchase. The activity comes
	 * from mActivity, which purchase set.
	 */
	private void onCreateOrder(Map<String, Object> params) {
		Object object;
		int ret;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onCreateOrder: invalid return");
			coFailure("CO: failed - return");
			return;
		} else {
			ret = (Integer)object;
		}

		Activity activity = mActivity;
		if (null == activity) {
			MOLog.info("MOActivity.onCreateOrder: invalid activity");
			coFailure("CO: failed - activity");
			return;
		}

		String errMsg;

		switch (ret) {
		case 0:
			coSuccess();
			break;
		case MOError.MOERROR_ARGS_ERROR:
			MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			coFailure("CO: failed - args.");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			coFailure("CO: failed - network.");
			break;
		case MOError.MOERROR_DATA_ERROR:
			MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			coFailure("CO: failed - data");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			errMsg = ((Integer)params.get("code")).intValue()
				+ "|" + params.get("message");

			MOUtil.errorMessage(activity, errMsg);
			coFailure("CO: failed - " + errMsg);
			break;
		default:
			MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			coFailure("CO: failed - unknown.");
			break;
		}
	}

	/**
	 * Order completion result, which may arrive with no purchase running; then mActivity is null
	 * and errors are not shown on screen, but choSuccess or choFailure still runs.
	 */
	private void onCompleteOrder(Map<String, Object> params) {
		Object object;
		int ret;

		object = params.get("arg.return");
		if (null == object || !(object instanceof Integer)) {
			MOLog.info("MOActivity.onCompleteOrder: invalid return");
			choFailure("CHO: failed - return");
			return;
		} else {
			ret = (Integer)object;
		}

		Activity activity = mActivity;
		if (null == activity) {
			MOLog.info("MOActivity.onCompleteOrder: invalid activity");
		}

		String errMsg;

		switch (ret) {
		case 0:
			choSuccess();
			break;
		case MOError.MOERROR_ARGS_ERROR:
			if (activity != null) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
			}

			choFailure("CHO: failed - args.");
			break;
		case MOError.MOERROR_NETWORK_ERROR:
			if (activity != null) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_network_error");
			}

			choFailure("CHO: failed - network.");
			break;
		case MOError.MOERROR_DATA_ERROR:
			if (activity != null) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_data_error");
			}

			choFailure("CHO: failed - data");
			break;
		case MOError.MOERROR_SERVER_RET_ERROR:
			errMsg = ((Integer)params.get("code")).intValue()
				+ "|" + params.get("message");

			if (activity != null) {
				MOUtil.errorMessage(activity, errMsg);
			}

			choFailure("CHO: failed - " + errMsg);
			break;
		default:
			if (activity != null) {
				MOUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error");
			}

			choFailure("CHO: failed - unknown.");
			break;
		}
	}

	/**
	 * Reports a request-products failure carrying the given text to the game's trade listener.
	 */
	private void rpFailure(String text) {
		MOLog.info(text);

		MOPlatform platform = MOPlatform.instance();
		MOTradeListener l = platform.getTradeListener();
		if (null == l) {
			MOLog.error("Caltanix.rpFailure: invalid trade listener");
			return;
		}

		l.requestProductsFailure(new MOError(MOError.MOERROR_REQUEST_PRODUCTS_FAIL, text));
	}

	/**
	 * Passes the service's products to the default billing; a missing billing is reported as a
	 * request failure.
	 */
	private void rpSuccess(Activity activity, MOProduct[] array) {
		MOPlatform platform = MOPlatform.instance();
		MOBilling billing = platform.getBilling();
		if (null == billing) {
			rpFailure("Caltanix.rpSuccess: invalid billing");
			return;
		}

		billing.requestProducts(activity, array);
	}

	@Override public void startRequestProducts(MOBilling billing) {
	}

	@Override public void endRequestingProducts(MOBilling billing) {
	}

	/**
	 * Billing state callback: while a purchase runs it triggers event.platform.billing.start with
	 * the billing channel, order id, product and purchase activity; outside a purchase it only
	 * logs.
	 */
	@Override public void startBuyProduct(MOBilling billing) {
		if (!mPurchasing) {
			MOLog.error("Caltanix.startBuyProduct: is not purchasing");
			return;
		}

		Activity activity = mActivity;
		MOOrder order = mOrder;
		String orderId = order.getID();
		MOProduct product = order.getProduct();
		MOPlatform platform = MOPlatform.instance();

		MOEvent event = new MOEvent(this, "event.platform.billing.start");
		event.put("arg.channel", billing.billingChannel());
		event.put("arg.order", orderId);
		event.put("arg.product", product);
		event.put("arg.context", activity);
		platform.trigger(event);
	}

	@Override public void endBuyProduct(MOBilling billing) { }
	@Override public void startConsume(MOBilling billing) { }
	@Override public void endConsume(MOBilling billing) { }

	/**
	 * Forwards the billing's product result unchanged to the game's trade listener.
	 */
	@Override public void requestProductsSuccess(MOProduct[] products) {
		MOPlatform platform = MOPlatform.instance();
		MOTradeListener listener = platform.getTradeListener();

		if (null == listener) {
			MOLog.error("Caltanix.requestProductsSuccess: invalid trade listener");
			return;
		}

		listener.requestProductsSuccess(products);
	}

	@Override public void requestProductsFailure(MOError error) {
		MOPlatform platform = MOPlatform.instance();
		MOTradeListener listener = platform.getTradeListener();

		if (null == listener) {
			MOLog.error("Caltanix.requestProductsFailure: invalid trade listener");
			return;
		}

		listener.requestProductsFailure(error);
	}

	/**
	 * A successful store purchase does not reach the game yet: the receipt first goes to the
	 * service through completeOrder, and choSuccess reports success once the service accepts it.
	 */
	@Override public void buyProductSuccess(Map<String, Object> receipt) {
		MOPlatform platform = MOPlatform.instance();
		MOTradeListener listener = platform.getTradeListener();

		if (null == listener) {
			MOLog.error("Caltanix.buyProductSuccess: invalid trade listener");
			return;
		}

		MOBilling billing = platform.getBilling();
		if (null == billing) {
			MOLog.info("Caltanix.buyProductSuccess: invalid billing");
			listener.buyProductFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
			return;
		}

		completeOrder(billing, receipt);
	}

	/**
	 * Clears the purchase state before checking the listener, so a new purchase is possible even
	 * when nobody hears of this failure.
	 */
	@Override public void buyProductFailure(MOError error) {
		MOPlatform platform = MOPlatform.instance();
		MOTradeListener listener = platform.getTradeListener();

		mPurchasing = false;
		mActivity = null;
		mOrder = null;

		if (null == listener) {
			MOLog.error("Caltanix.buyProductFailure: invalid trade listener");
			return;
		}

		listener.buyProductFailure(error);
	}

	/**
	 * Ends the purchase after a failed order creation and reports MOERROR_CREATE_ORDER_FAIL with
	 * the message.
	 */
	private void coFailure(String message) {
		MOLog.info(message);

		mPurchasing = false;
		mActivity = null;
		mOrder = null;

		MOPlatform platform = MOPlatform.instance();
		MOTradeListener l = platform.getTradeListener();
		if (null == l) {
			MOLog.error("Caltanix.coFailure: invalid trade listener");
			return;
		}

		l.buyProductFailure(new MOError(MOError.MOERROR_CREATE_ORDER_FAIL, message));
	}

	/**
	 * Order created: hands the activity and order to the default billing's purchase. The purchase
	 * state stays set, since the purchase is still running.
	 */
	private void coSuccess() {
		MOLog.info("Caltanix.coSuccess");

		MOPlatform platform = MOPlatform.instance();
		MOTradeListener l = platform.getTradeListener();
		if (null == l) {
			MOLog.error("Caltanix.coFailure: invalid trade listener");
			return;
		}

		Activity activity = mActivity;
		MOOrder order = mOrder;
		if (null == order) {
			MOLog.error("Caltanix.coSuccess: invalid order");
			l.buyProductFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "MOOrder is null"));
			return;
		}

		MOBilling billing = platform.getBilling();
		if (null == billing) {
			MOLog.info("Caltanix.coSuccess: invalid billing");
			l.buyProductFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
			return;
		}

		billing.purchase(activity, order);
	}

	/**
	 * Ends the purchase after a failed completion and reports MOERROR_COMPLETE_ORDER_FAIL with the
	 * message.
	 */
	private void choFailure(String message) {
		MOLog.info("Caltanix.choFailure: " + message);

		mPurchasing = false;
		mActivity = null;
		mOrder = null;

		MOPlatform platform = MOPlatform.instance();
		MOTradeListener l = platform.getTradeListener();
		if (null == l) {
			MOLog.error("Caltanix.choFailure: invalid trade listener");
			return;
		}

		l.buyProductFailure(new MOError(MOError.MOERROR_COMPLETE_ORDER_FAIL, message));
	}

	/**
	 * Completion accepted. During a purchase it copies the order id, product and activity, clears
	 * the purchase state, reports success with a receipt holding only arg.product, triggers
	 * event.platform.billing.end and consumes. Without a purchase running it only consumes, so a
	 * receipt completed outside this flow is still consumed.
	 */
	private void choSuccess() {
		MOLog.info("Caltanix.choSuccess");

		MOPlatform platform = MOPlatform.instance();
		MOTradeListener l = platform.getTradeListener();
		MOBilling billing = platform.getBilling();

		if (mPurchasing) {
			Activity activity = mActivity;
			if (null == activity) {
				MOLog.error("Caltanix.choSuccess: invalid activity");
				return;
			}

			MOOrder order = mOrder;
			if (null == order) {
				MOLog.error("Caltanix.choSuccess: invalid order");
				return;
			}
			String orderId = order.getID();
			MOProduct product = order.getProduct();

			// Cleared before the listener check, so a missing listener still frees the plugin for
			// the next purchase.
			mPurchasing = false;
			mActivity = null;
			mOrder = null;

			if (null == l) {
				MOLog.error("Caltanix.choSuccess: invalid trade listener");
				return;
			}

			HashMap<String, Object> receipt = new HashMap<String, Object>();
			receipt.put("arg.product", product);

			l.buyProductSuccess(receipt);

			if (null == billing) {
				MOLog.info("Caltanix.choSuccess: invalid billing");
				l.consumeFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
				return;
			}

			MOEvent event = new MOEvent(this, "event.platform.billing.end");
			event.put("arg.channel", billing.billingChannel());
			event.put("arg.order", orderId);
			event.put("arg.product", product);
			event.put("arg.context", activity);
			platform.trigger(event);
		} else {
			if (null == billing) {
				MOLog.info("Caltanix.choSuccess: invalid billing");
				if (null != l) {
					l.consumeFailure(new MOError(MOError.MOERROR_INTERNAL_ERROR, "Invalid billing"));
				}
				return;
			}
		}

		billing.consume();
	}

	/**
	 * Forwards consume results to the game's trade listener.
	 */
	@Override public void consumeSuccess(Map<String, Object> receipt) {
		MOPlatform platform = MOPlatform.instance();
		MOTradeListener listener = platform.getTradeListener();

		if (null == listener) {
			MOLog.error("Caltanix.consumeSuccess: invalid trade listener");
			return;
		}

		listener.consumeSuccess(receipt);
	}

	@Override public void consumeFailure(MOError error) {
		MOPlatform platform = MOPlatform.instance();
		MOTradeListener listener = platform.getTradeListener();

		if (null == listener) {
			MOLog.error("Caltanix.consumeFailure: invalid trade listener");
			return;
		}

		listener.consumeFailure(error);
	}

	/**
	 * Triggers event.platform.billing.logined with the user before calling the login listener; a
	 * null user stops both.
	 */
	private void loginSuccess(MOUser user) {
		if (null == user) {
			MOLog.info("Caltanix.loginSuccess: invalid user");
			return;
		}

		MOPlatform platform = MOPlatform.instance();
		MOEvent event = new MOEvent(this, "event.platform.billing.logined");
		event.put("arg.user", user);
		platform.trigger(event);

		MOLoginListener listener = platform.getLoginListener();

		if (null == listener) {
			MOLog.info("Caltanix.loginSuccess: invalid login listener");
		} else {
			listener.loginSuccess(user);
		}
	}

	/**
	 * Same order for logout: event.platform.billing.logouted with the id, then the logout
	 * listener; an empty id stops both.
	 */
	private void logoutSuccess(String id) {
		if (null == id || id.isEmpty()) {
			MOLog.info("Caltanix.logoutSuccess: invalid user id");
			return;
		}

		MOPlatform platform = MOPlatform.instance();
		MOEvent event = new MOEvent(this, "event.platform.billing.logouted");
		event.put("arg.user.id", id);
		platform.trigger(event);

		MOLogoutListener listener = platform.getLogoutListener();
		if (null == listener) {
			MOLog.info("Caltanix.logoutSuccess: invalid logout listener");
		} else {
			listener.logoutSuccess(id);
		}
	}
}
