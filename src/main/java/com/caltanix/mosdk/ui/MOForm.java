/*
 * Base dialog for the forms MOActivity shows: each keeps its owning activity and is built
 * non-cancelable, so the back key does not close it, and MOActivity's state, back, clear and
 * hideForm dismiss it instead.
 */
package com.caltanix.mosdk.ui;

import android.app.Dialog;
import android.view.Window;

public class MOForm extends Dialog {
	public MOForm(MOActivity activity) {
		super(activity);
		this.mActivity = activity;
		// Only this constructor removes the title bar and the decor padding; the styled one leaves
		// those to the style.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
	}
	
	public MOForm(MOActivity activity, int style){
		super(activity, style);
		this.mActivity = activity;
		setCancelable(false);
	}
	
	public MOActivity getActivity(){
		return mActivity;
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	private MOActivity mActivity;
}
