/*
 * Shows a list of payment-style buttons, one per string code in data, and turns a tap into a call
 * on the matching listener method. getView binds each row's ImageButton to a drawable chosen by
 * getResourceId and stores the code as the button's tag. onClick reads that tag back, closes the
 * dialog and dispatches on the same code. The two switches must list the same codes: a code known
 * to only one of them gets the gp background or the unknown callback.
 */
package com.caltanix.mosdk.webpay;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.R;

public class SelectPaySytleListViewAdapter extends BaseAdapter implements View.OnClickListener,MOConstants{

	/**
	 * One method per recognised code; select_unkown_pay receives every code that onClick does not
	 * match.
	 */
	public interface SelectPaySytleListViewAdapterListener
	{
		void select_GP_pay();
		void select_paypal_pay();
		void select_mol_pay();
		void select_mycard_pay();
		void select_gpextra_pay();
		void select_others_pay();
		void select_paymentWall_pay();
		void select_unkown_pay();
	}

	private Context context;
	private String[] data;
	private SelectPaySytleListViewAdapterListener adapterListener;
	/**
	 * Dialog holding the list, dismissed on every button tap; it may be null.
	 */
	private Dialog dialog;
	
	public SelectPaySytleListViewAdapter(Context context,String[] data,
			SelectPaySytleListViewAdapterListener adapterListener,Dialog currentDialog) 
	{
		this.context = context;
		this.data = data;
		this.adapterListener = adapterListener;
		this.dialog = currentDialog;
	}

	public int getCount() {

		// A null array means an empty list, so getView is never asked for a row.
		return data == null ? 0 : data.length;
	}

	public Object getItem(int position) {
		
		return data[position];
	}

	public long getItemId(int position) {
	
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A context passed to the constructor or setContext is kept; the parent's context is used
		// only when none was given.
		if(context == null)
		{
			context = parent.getContext();
		}
		View rootView = null;
		// Recycled row views are reused; inflating with a null parent means layout parameters on
		// the cell's root are not applied.
		if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			rootView = inflater.inflate(R.layout.mosdk_webpay_select_pay_style_listview_cell, null);
		}
		else
		{
			rootView = convertView;
		}
		String payStyle = data[position];
		ImageButton payButton = (ImageButton) rootView.findViewById(R.id.mosdk_webpay_select_pay_style_listview_cell_btn);
		
		context.getResources();
		int drawable = getResourceId(payStyle);
		payButton.setBackgroundResource(drawable);
		// The tag carries the pay-style code to onClick, which is how a tap learns its row, since
		// this adapter is the single click listener for every row.
		payButton.setTag(payStyle);
		MOLog.info("mosdk:SelectPaySytleListViewAdapter.getView : " + payStyle);
		payButton.setOnClickListener(this);
		
		return rootView;
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	public void setData(String[] data)
	{
		this.data = data;
	}
	public void setAdapterListener(SelectPaySytleListViewAdapterListener listener)
	{
		this.adapterListener = listener;
	}

	@Override
	public void onClick(View v) 
	{
		// The dialog is dismissed before the listener check, so it closes even when no listener is
		// set.
		if(this.dialog != null)
		{
			this.dialog.dismiss();
		}
		if(adapterListener == null)
		{
			MOLog.info("mosdk:select pay style adapterListener 为空");
			return;
		}
		String tag = (String) v.getTag();
		// Matching is exact and case-sensitive: "paymentwall" reaches select_paymentWall_pay,
		// while "PayPal" falls to select_unkown_pay yet still showed the gp background.
		switch (tag) 
		{
		case "gp":
			adapterListener.select_GP_pay();
			break;
		case "mol":
			adapterListener.select_mol_pay();
			break;
		case "paypal":
			adapterListener.select_paypal_pay();
			break;
		case "mycard":
			adapterListener.select_mycard_pay();
			break;
		case "gpextra":
			adapterListener.select_gpextra_pay();
			break;
		case "others":
			adapterListener.select_others_pay();
			break;
		case "paymentwall":
			adapterListener.select_paymentWall_pay();
			break;
		default:
			adapterListener.select_unkown_pay();
			break;
		}
		
	}
	/**
	 * Maps a code to its button background. The initial -1 is never returned, because the default
	 * case also assigns a drawable. For example, "gpextra" and an unrecognised code such as
	 * "alipay" both get the gp background.
	 */
	private int getResourceId(String payStyle)
    {
    	int id = -1;
    	
    	switch (payStyle) 
    	{
		case "gp":
			id = R.drawable.mosdk_webpay_select_pay_style_gp_btn_bg;
			break;
        case "gpextra":
			id = R.drawable.mosdk_webpay_select_pay_style_gp_btn_bg;
			break;
		case "mol":
			id = R.drawable.mosdk_webpay_select_pay_style_mol_btn_bg;
			break;
		case "paypal":
			id = R.drawable.mosdk_webpay_select_pay_style_paypal_btn_bg;
			break;
		case "mycard":
			id = R.drawable.mosdk_webpay_select_pay_style_mycard_btn_bg;
			break;
		case "others":
			id = R.drawable.mosdk_webpay_select_pay_style_others_btn_bg;
			break;
		case "paymentwall":
			id = R.drawable.mosdk_webpay_select_pay_style_paymentwall_btn_bg;
			break;
		default:
			id = R.drawable.mosdk_webpay_select_pay_style_gp_btn_bg;
			break;
		}

    	return id;
    }

}
