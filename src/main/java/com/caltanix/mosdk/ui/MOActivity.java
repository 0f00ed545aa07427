/*
 * Hosts MOForm dialogs and shows one at a time; state creates each form by reflection, and earlier
 * forms can be kept on a stack for back to restore. Static state is shared by every instance: the
 * current activity, set in onCreate and cleared in onDestroy; a list of StateListener callbacks
 * told of each lifecycle step; and one loading dialog. Callers start it with a case name in the
 * intent, and without one onCreate logs and skips the listener onCreate calls. Forms are dismissed
 * on destroy, and the loading dialog is only shown while an activity is registered.
 */
package com.caltanix.mosdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUtil;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/* 기본 Activity. */
public class MOActivity extends FragmentActivity implements MOConstants {
	/* State 리스너. */
	public interface StateListener {
		/**
		 * onCreate's boolean result is ignored by the activity, while onActivityResult and
		 * onNewIntent stop dispatch at the first listener that returns true.
		 */
		boolean onCreate(MOActivity activity, Bundle savedInstanceState);
		void onDestroy(MOActivity activity);
		
		void onPause(MOActivity activity);
		void onResume(MOActivity activity);
		
		void onConfigurationChanged(MOActivity activity, Configuration newConfig);
		
		boolean onActivityResult(MOActivity activity, int requestCode, int resultCode, Intent data);
		boolean onNewIntent(MOActivity activity, Intent intent);
	}

	/**
	 * onCreate reads CASE_NAME to set mCase.
	 */
	public static final String CASE_NAME = "case";
	public static final String CASE_PARAMS = "case.params";
	
	public static void setActivity(MOActivity activity) {
		gActivity = activity;
	}
	
	public static MOActivity getActivity() {
		return gActivity;
	}
	
	public static boolean isActivitySet() {
		return gActivity != null;
	}
	
	/**
	 * Duplicates are not checked, so a listener added twice is called twice per event;
	 * removeElement drops only its first occurrence.
	 */
	public static void addListener(StateListener listener) {
		if (listener == null) return;
		gListeners.addElement(listener);
	}
	
	public static void removeListener(StateListener listener) {
		if (listener == null) return;
		gListeners.removeElement(listener);
	}
	
	public static void start(Context context, String case_) {
		Intent intent = new Intent(context, MOActivity.class);
		intent.putExtra(CASE_NAME, case_);
		context.startActivity(intent);
	}
	
	public static void start(Context context, String case_, Bundle case_params) {
		Intent intent = new Intent(context, MOActivity.class);
		intent.putExtra(CASE_NAME, case_);
		// This overload also puts the bundle into the intent under CASE_PARAMS.
		intent.putExtra(CASE_PARAMS, case_params);
		context.startActivity(intent);
	}

	/* 형식들. */
	public static final String TYPE_MC_MEMBER = "mycard.member";
	public static final String TYPE_MC_INGAME = "mycard.ingame";
	public static final String TYPE_MC_BILLING = "mycard.billing";
	
	public static final String VIEW_MC_INGAME = "view.mycard.ingame";
	public static final String VIEW_MC_CARDS = "view.mycard.cards";
	public static final String VIEW_MC_CARD = "view.mycard.card";
	
	private static MOActivity gActivity;
	/**
	 * Listeners are called in the order they were added, and the list is shared by every
	 * MOActivity.
	 */
	private static Vector<StateListener> gListeners = new Vector<StateListener>();
	private static Dialog gDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Vector<StateListener> listeners;
		StateListener listener;
		String case_;
		int orientation, i, n;

		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// When the setting is absent, SCREEN_ORIENTATION_UNSPECIFIED (-1) reaches
		// setRequestedOrientation.
		orientation = MOPlatform.instance().getInt("mosdk_app_screen_modifiers", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		MOLog.info("MOActivity orient: " + orientation);
		setRequestedOrientation(orientation);
		
		setContentView(MOUtil.getLayoutIdentifier(this, "mosdk_platform_activity"));
		
		// The form stack is created here; state, back, clear and hideForm all rely on it being
		// non-null.
		mStack = new Vector<MOForm>();
		
		// The activity is registered before the case check, so it stays registered even when no
		// case was passed.
		setActivity(this);
		
		/* Case. */
		case_ = getIntent().getStringExtra(CASE_NAME);
		if (case_ == null || case_.isEmpty()) {
			MOLog.info("MOActivity.onCreate: invalid case");
			return;
		} else mCase = case_;
		
		/* 리스너에게 알린다. */
		listeners = gListeners;
		// Each listener is called once in turn; the boolean results are ignored.
		n = listeners.size();
		for (i = 0; i < n; ++i) {
			listener = listeners.elementAt(i);
			listener.onCreate(this, savedInstanceState);
		}
	}
	
	@Override
	public void onDestroy() {
		Vector<StateListener> listeners;
		StateListener listener;
		int i, n;
		
		// Forms are dismissed before listeners are told and before the static activity is cleared.
		hideForm();
		
		/* 리스너에게 알린다. */
		listeners = gListeners;
		n = listeners.size();
		for (i = 0; i < n; ++i) {
			listener = listeners.elementAt(i);
			listener.onDestroy(this);
		}
		
		// Once gActivity is null, showLoading no longer shows a dialog and hideLoading no longer
		// dismisses one.
		setActivity(null);
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Vector<StateListener> listeners;
		StateListener listener;
		int i, n;
		
		listeners = gListeners;
		n = listeners.size();
		for (i = 0; i < n; ++i) {
			listener = listeners.elementAt(i);
			listener.onPause(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Vector<StateListener> listeners;
		StateListener listener;
		int i, n;
		
		listeners = gListeners;
		n = listeners.size();
		for (i = 0; i < n; ++i) {
			listener = listeners.elementAt(i);
			listener.onResume(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Vector<StateListener> listeners;
		StateListener listener;
		int i, n;
		
		listeners = gListeners;
		n = listeners.size();
		for (i = 0; i < n; ++i) {
			listener = listeners.elementAt(i);
			listener.onConfigurationChanged(this, newConfig);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Vector<StateListener> listeners;
		StateListener listener;
		int i, n;

		listeners = gListeners;
		n = listeners.size();
		for (i = 0; i < n; ++i) {
			listener = listeners.elementAt(i);
			// The first listener that returns true consumes the result; later listeners and the
			// superclass do not see it.
			if (listener.onActivityResult(this, requestCode, resultCode, data)) return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Vector<StateListener> listeners;
		StateListener listener;
		int i, n;

		listeners = gListeners;
		n = listeners.size();
		for (i = 0; i < n; ++i) {
			listener = listeners.elementAt(i);
			if (listener.onNewIntent(this, intent)) return;
		}
		
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		/* 뒤로 키를 무시한다. */
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			// Only the first back press is consumed here; repeated events from a held key reach
			// super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void state(Class<?> cls) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		
		args.put("arg.class", cls);
		// These overloads put the class under "arg.class" and delegate; unless stack is given, the
		// current form is dismissed rather than stacked.
		state(args, false);
	}
	
	public void state(Class<?> cls, boolean stack) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		
		args.put("arg.class", cls);
		state(args, stack);
	}
	
	public void state(Class<?> cls, HashMap<String, Object> args) {
		if (args == null) {
			MOLog.info("MOActivity.state: invalid arguments");
			return;
		} else args.put("arg.class", cls);
		state(args, false);
	}
	
	public void state(Class<?> cls, HashMap<String, Object> args, boolean stack) {
		if (args == null) {
			MOLog.info("MOActivity.state: invalid arguments");
			return;
		} else args.put("arg.class", cls);
		state(args, stack);
	}
	
	/* 상태 전환. */
	public boolean state(HashMap<String, Object> args, boolean stack) {
		// Returns false with a log line when args, the class or the form type is invalid, or when
		// construction fails; on success the new form becomes current and is shown.
		Object arg;
		Class<?> cls;
		MOForm form;

		// 인수들을 확인한다.
		if (args == null) {
			MOLog.info("MOActivity.state: invalid arguments");
			return false;
		}
		
		// 클래스 검사.
		arg = args.get("arg.class");
		if (arg == null || !(arg instanceof Class<?>)) {
			MOLog.info("MOActivity.state: invalid class");
			return false;
		} else cls = (Class<?>)arg;
		
		// 양식을 확인한다.
		if (!MOForm.class.isAssignableFrom(cls)) {
			MOLog.info("MOActivity.state: invalid form class - " + cls.getName());
			return false;
		}
		
		// 현재 보여진 양식을 처리한다.
		form = mForm;
		// Only a showing form is stacked or dismissed; a hidden current form is simply dropped
		// from mForm.
		if (form != null && form.isShowing()) {
			if (stack) {
				form.hide();
				mStack.addElement(form);
			}
			else form.dismiss();
		}
		// mForm is cleared before construction, so after a failure no form is current, while the
		// previous one stays stacked or dismissed.
		mForm = null;
		
		try {
			// getConstructor matches exact runtime types: called on a subclass Sub with a HashMap,
			// the form needs a public constructor (Sub, HashMap), and one taking (MOActivity,
			// HashMap) would not be found.
			form = (MOForm)cls.getConstructor(new Class[]{getClass(), args.getClass()}).newInstance(this, args);
			mForm = form;
			form.show();
		} catch (Exception ex) {
			MOLog.info("MOActivity.state: newInstance - " + ex);
			return false;
		}
		
		return true;
	}
	
	/* 이전으로 되돌릴 수 있는가를 돌려준다. */
	public boolean canBack() {
		return !mStack.isEmpty();
	}

	/* Runs the call on the UI thread (at once when already there) and waits for its answer; false if it fails. */
	public boolean callOnUiThread(Callable<Boolean> call) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(call);
		runOnUiThread(task);
		try {
			// Interruption or an exception from the call gives false; a null result also gives
			// false, because unboxing throws inside the try.
			return task.get();
		} catch (Exception e) {
			return false;
		}
	}
	
	/* 이전으로 되돌아간다. */
	public void back() {
		Vector<MOForm> stack;
		int i;
		
		/* 되돌릴 수 있는가를 확인한다. */
		stack = mStack;
		// With nothing stacked, the current form stays showing.
		if (stack.isEmpty()) {
			MOLog.info("MOActivity.state: empty stack");
			return;
		}
		
		/* 현재 양식을 닫는다. */
		if (mForm != null) mForm.dismiss();
		
		/* 스택으로부터 얻는다. */
		i = stack.size() - 1;
		// The last pushed form returns first: with a stack [A, B], back shows B and leaves [A];
		// the dismissed current form is not kept.
		MOForm form = stack.elementAt(i);
		stack.removeElementAt(i);
		MOLog.info("MOActivity.back: " + i + " " + form.getClass().getName());
		mForm = form;
		form.show();
	}
	
	/* 모두 비운다. */
	public void clear() {
		Vector<MOForm> stack;
		MOForm form;
		int i, n;
		
		/* 현재 양식을 닫는다. */
		form = mForm;
		if (form != null) {
			// Dismisses the current form and every stacked form and empties the stack, so canBack
			// is false afterwards.
			mForm.dismiss();
			mForm = null;
		}
		
		stack = mStack;
		n = stack.size();
		for (i = 0; i < n; ++i) {
			form = stack.elementAt(i);
			form.dismiss();
		}
		stack.clear();
	}
	
	/* 모든 양식을 숨긴다. */
	public void hideForm() {
		Vector<MOForm> stack;
		MOForm form;
		int i, n;

		/* 현재 양식을 닫는다. */
		form = mForm;
		mForm = null;
		if (form != null && form.isShowing()) form.dismiss();
		
		// Unlike clear, this leaves the stack contents in place, so back can still pop a dismissed
		// form and show it again.
		stack = mStack;
		n = stack.size();
		if (n == 0) return;
		for (i = 0; i < n; ++i) {
			form = stack.elementAt(i);
			if (form != null && form.isShowing()) form.dismiss();
		}
	}
	
	/* 로딩. */
	public static void showLoading(Context context, String text) {
		Dialog dialog;
		Window window;
		WindowManager.LayoutParams lp;
		View v;
		ImageView img;
		TextView txv;
		AnimationDrawable ad;

		// A null context does nothing; a null text becomes empty, which keeps the layout's default
		// text.
		if (context == null) return;
		if (text == null) text = ""; 

		// Any earlier loading dialog is dismissed first, so gDialog holds at most one.
		hideLoading();
		
		dialog = new Dialog(context, MOUtil.getStyleIdentifier(context, "mosdk_loading_dialog"));
		window = dialog.getWindow();
		lp = new WindowManager.LayoutParams();
		lp.x = 0;
		lp.y = 0;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		v = LayoutInflater.from(context).inflate(MOUtil.getLayoutIdentifier(context, "mosdk_platform_loading"), null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
		img = (ImageView)v.findViewById(MOUtil.getIdentifier(context, "mosdk_id_loading_img"));
		txv = (TextView)v.findViewById(MOUtil.getIdentifier(context, "mosdk_id_loading_text"));

		if (text != null && !text.isEmpty()) txv.setText(MOUtil.getLocalizedString(context, text));
		
		ad = (AnimationDrawable)img.getBackground();
		ad.start();
		
		// With no registered activity the dialog is built and animated but neither stored nor
		// shown, so isLoading stays false.
		if (getActivity() == null) return;
		gDialog = dialog;
		dialog.show();
	}
	
	public void showLoading(String text) {
		showLoading(this, text);
	}
	
	/* 로딩 숨기. */
	public static void hideLoading() {
		Dialog dialog;
		
		dialog = gDialog;
		if (dialog == null) return;
		// With no registered activity the dialog is not dismissed, but gDialog is still cleared.
		if (dialog.isShowing() && getActivity() != null) dialog.dismiss();
		gDialog = null;
	}
	
	public static boolean isLoading() {
		return gDialog != null;
	}
	
	public void dismiss() {
		hideForm();
		// onDestroy calls hideForm again after finish, which has no further effect once the forms
		// are dismissed.
		mCase = "";
		finish();
	}
	
	public String getCase() {
		return mCase;
	}
	
	public MOForm getForm() {
		return mForm;
	}
	
	/**
	 * mCase stays null when onCreate received no case.
	 */
	private String mCase;
	private MOForm mForm;
	private Vector<MOForm> mStack;
}
