/*
 * Shows one image button per billing channel the platform has registered, stacked down a
 * RelativeLayout, and lets the user pick the channel for a purchase. The constructor takes the
 * caller's activity, product array and extra params from the args map. A click sets that channel's
 * billing on the platform, buys the first product whose type matches the channel and closes the
 * form. Back and close both dismiss the activity rather than step back.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.caltanix.mosdk.MOBilling;
import com.caltanix.mosdk.MOBillingType;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;
import java.util.Map;

public class PaymentListForm extends MOForm implements MOConstants {
    /**
     * Gives the anonymous click listeners a handle on this form for onClose.
     */
    PaymentListForm self = this;
    HashMap<String, String> mParams;
    Activity mContext;
    MOProduct[] mProducts;

    public PaymentListForm(MOActivity activity, HashMap<String, Object> args) {
        super(activity);

        Context context = getContext();
        setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_paymentlist"));
        // The args map must hold non-null values under "arg.product" and "arg.params", since both
        // are dereferenced in the log call below; "arg.context" is the activity later passed to
        // buyProduct.
        mContext = (Activity) args.get("arg.context");
        mProducts = (MOProduct[]) args.get("arg.product");
        mParams = (HashMap<String, String>) args.get("arg.params");

        MOLog.info("mProducts==================================", mProducts.toString(), mParams.toString());

        Map<MOBillingType, MOBilling> billings = MOPlatform.instance().getBillings();

        //关闭按钮
        ImageButton ibClose = (ImageButton) findViewById(MOUtil.getIdentifier(context, "mosdk_id_close"));
        ibClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClose();
            }
        });

        MOLog.info("PaymentListForm.<init>: package - " + context.getPackageName());

        RelativeLayout rlPaymentChannel = (RelativeLayout) findViewById(MOUtil.getIdentifier(context, "mosdk_id_payment_channel"));

        // Buttons follow the billings map's iteration order, and index counts them so each gets
        // its own vertical slot.
        int index = 0;
        for (Map.Entry<MOBillingType, MOBilling> entry : billings.entrySet()) {
            MOBillingType key = entry.getKey();
            MOLog.info("key==================================" + key + ":" + key.getMOBillingType());
            ImageButton paymentBtn = createPayment(activity, key, index);
            rlPaymentChannel.addView(paymentBtn);
            index++;
        }
    }

    private ImageButton createPayment(final MOActivity activity, final MOBillingType key, int index) {
        // Slots are 70 dp apart starting 10 dp down: index 0 gives 10 dp and index 2 gives 150 dp,
        // which becomes 300 px at a density of 2.0.
        float offy = index * 70 + 10;//按钮上边距
        float offyPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offy, activity.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pp.topMargin = (int) offyPx;
        pp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageButton imageButton = new ImageButton(activity);
        imageButton.setBackgroundColor(MOUtil.getColor(activity, "mosdk_platform_color_0"));
        // The drawable is found by name from the channel's type string, so each type needs a
        // drawable named mosdk_payment_ followed by that string.
        imageButton.setBackgroundResource(MOUtil.getDrawableIdentifier(activity, "mosdk_payment_" + key.getMOBillingType()));
        imageButton.setLayoutParams(pp);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MOPlatform platform = MOPlatform.instance();
                MOBilling billing = platform.getBilling(key);
                // With no billing for this key, nothing is bought and the form stays open; only
                // the log line below runs.
                if (billing != null) {
                    platform.setBilling(billing);

                    boolean find = false;
                    for (MOProduct product : mProducts) {
                        // The break stops at the first matching product, so one purchase starts
                        // even if several products share the type; with no match an error message
                        // shows and the form stays open.
                        if (key.getMOBillingType().equals(product.getType())) {
                            platform.buyProduct(mContext, product, mParams);
                            find = true;
                            break;
                        }
                    }

                    if (!find) {
                        MOUtil.errorMessageBS(activity, "mosdk_str_i_args_error");
                    } else {
                        self.onClose();
                    }
                }

                MOLog.info("key==================================" + key + ":" + key.getMOBillingType());
            }
        });
        return imageButton;
    }

    @Override
    public void onStop() {
        super.onStop();

        MOLog.info("LoginForm.onStop");
    }

    @Override
    public void onBackPressed() {
        self.onClose();
    }

    //private method
    private void onClose() {
        getActivity().dismiss();
    }
}
