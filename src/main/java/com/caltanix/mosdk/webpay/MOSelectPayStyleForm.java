/*
 * Shows a payment-style picker dialog with no title bar that the back key cannot cancel. The list
 * entries come from the comma-separated platform value mosdk_gppackage_thirdpay_options and are
 * handed to the list adapter along with the plugin. The title is stored by the constructor or
 * setFormTitle and applied only in onCreate. A setFormTitle call after the dialog has been created
 * therefore does not change the title already shown.
 */
package com.caltanix.mosdk.webpay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.R;

public class MOSelectPayStyleForm extends Dialog {
	private Activity activity;
	private Plugin plugin;
	private String formTitle;

	public MOSelectPayStyleForm(Activity context, Plugin plugin, String formTitle) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Since the dialog is not cancelable, the close button wired in onCreate is the way out
		// that this class provides.
		this.setCancelable(false);
		this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		this.activity = context;
		this.plugin = plugin;
		this.formTitle = formTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mosdk_webpay_select_pay_style_form);

		// set title

		TextView titleView = (TextView) findViewById(R.id.mosdk_webpay_select_pay_style_form_title);
		titleView.setText(formTitle);

		// onclick for closed btn
		ImageButton btn = (ImageButton) findViewById(R.id.mosdk_webpay_select_pay_style_form_colse_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MOSelectPayStyleForm.this.dismiss();
			}

		});

		// set listview options
		String options = MOPlatform.instance().getValue(
				"mosdk_gppackage_thirdpay_options");
		// Entries are not trimmed. "mol, paypal" gives "mol" and " paypal", and an empty option
		// string gives a single empty entry.
		String[] payStyles = options.split("\\,");

		// The adapter gets the application context instead of the activity, plus the plugin and
		// this dialog.
		SelectPaySytleListViewAdapter adapter = new SelectPaySytleListViewAdapter(
				this.activity.getApplicationContext(), payStyles, plugin, this);

		ListView listView = (ListView) findViewById(R.id.mosdk_webpay_select_pay_style_form_content_listview);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setFormTitle(String title) {
		this.formTitle = title;
	}

}
