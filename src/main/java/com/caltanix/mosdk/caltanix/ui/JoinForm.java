/*
 * Collects a new account's user name, the password twice and an email, checks them in a fixed
 * order, and on success sends the user name, a digest of the password and the email to the
 * plugin's join. Each failed check shows one info message by resource key and returns, so the user
 * sees only the first problem. A reset button clears all four fields, and back returns through the
 * hosting activity.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class JoinForm extends MOForm {
	private EditText mETUser;
	private EditText mETPwd1;
	private EditText mETPwd2;
	private EditText mETEmail;
	
	//constructor
    public JoinForm(MOActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		final Context context = getContext();
		// Unlike the name-based lookups elsewhere in the form, this background uses the compiled R
		// drawable id.
		getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
		setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_join"));
		
		mETUser = (EditText)findViewById(MOUtil.getIdentifier(context, "mosdk_et_user"));
		mETPwd1 = (EditText)findViewById(MOUtil.getIdentifier(context, "mosdk_et_pwd1"));
		mETPwd2 = (EditText)findViewById(MOUtil.getIdentifier(context, "mosdk_et_pwd2"));
		mETEmail = (EditText)findViewById(MOUtil.getIdentifier(context, "mosdk_et_email"));
		
		/**
		 * 返回按钮
		 */
		((ImageButton)findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		/**
		 * 重置按钮
		 */
		((Button)findViewById(MOUtil.getIdentifier(context, "mosdk_id_reset"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mETUser.setText("");
				mETPwd1.setText("");
				mETPwd2.setText("");
				mETEmail.setText("");
			}
		});
		
		/**
		 * 注册按钮
		 */
		((Button)findViewById(MOUtil.getIdentifier(context, "mosdk_id_join"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only the user name is trimmed; passwords and email are checked exactly as typed,
				// so a password with a leading space differs from the same one without it.
				String user = mETUser.getText().toString().trim();
				String pwd1 = mETPwd1.getText().toString();
				String pwd2 = mETPwd2.getText().toString();
				String email = mETEmail.getText().toString();
				if (user == null || user.isEmpty()) {
					MOUtil.infoMessageBS(context, "mosdk_str_i_acc_new_empty");
					
					return;
				}
				if (!MOUtil.validUser(user)) {
					MOUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc");
					
					return;
				}
				if (pwd1 == null || pwd1.isEmpty()) {
					MOUtil.infoMessageBS(context, "mosdk_str_i_pwd_empty");
					
					return;
				}
				if (!MOUtil.validPasswordLevel(pwd1)) {
					MOUtil.infoMessageBS(context, "mosdk_str_i_pwd1_invalid");
					
					return;
				}
				if (pwd2 == null || pwd2.isEmpty()) {
					MOUtil.infoMessageBS(context, "mosdk_str_i_pwd2_empty");
					
					return;
				}
				// Order matters for the message shown: an empty second password reports pwd2_empty
				// before any comparison, and only two non-empty, differing passwords reach this
				// check and report pwd2_n_match.
				if (!pwd1.equals(pwd2)) {//两次密码必须相同
					MOUtil.infoMessageBS(context, "mosdk_str_i_pwd2_n_match");
					
					return;
				}
				if (email == null || email.isEmpty()) {
					MOUtil.infoMessageBS(context, "mosdk_str_i_email_empty");
					
					return;
				}
				if (!MOUtil.validEmail(email)) {//必须是正确的邮箱格式
					MOUtil.infoMessageBS(context, "mosdk_str_i_email_invalid");
					
					return;
				}
				
				// The digest, not the typed text, is what gets validated here and later passed to
				// join.
				String pwd = MOUtil.digest(pwd1);//摘要
				if (!MOUtil.validPassword(pwd)) {
					MOUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error");
					
					return;
				}
				
				join(user, pwd, email);
			}
		});
	}
    
    @Override
    public void onBackPressed() {
    	getActivity().back();
    }
    
    //public method
    public void join(String user, String pwd, String email) {
    	MOPlatform platform = MOPlatform.instance();
    	// Joining needs a login listener set on the platform; without one the request is only
    	// logged and dropped, and the user sees no message.
    	if (platform.getLoginListener() == null) {
    		MOLog.info("LoginView.login: invalid listener");
    		
    		return;
    	}
    	
    	Plugin.instance().join(getActivity(), user, pwd, email);
	}
}
