/*
 * Opens a full-screen in-app browser on a payment page and relays the page's purchase result into
 * the platform's event system. onCreate builds the page address from launch extras, falls back to
 * a fixed address when no app id is given, and attaches JS_attached_class under the name
 * androidwebview. The page first calls selectedProduct, which converts numeric channel and locale
 * codes and keeps an MOProduct. A later successful responseCallback wraps that product, with
 * channel, order id and context, in a billing-end event. The close button simply finishes the
 * activity.
 */
package com.caltanix.mosdk.webpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;

public class WebViewActivity extends Activity implements MOConstants{

    /**
     * Base query address; onCreate appends the app, locale, gamerole, gameserver and channel
     * parameters, each URL-encoded.
     */
    private final String LOBBY_URL = "https://pay.shop.example/store/app/getPayMethods.do?";
    private final String DEBUG_URL = "https://pay.shop.example/store/app/toBuy.do?app=200015&locale=en&name=%E9%98%BF%E6%8B%89%E4%B8%81&serverid=100";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Title removal has to come before setContentView, since requestWindowFeature throws once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mosdk_webpay_activity_web_view);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
        // Values read from the launch extras; they are used only to build the page address.
        String moAppId = bundle.getString("moappid");
        String locale = bundle.getString("language");
        String serverCode = bundle.getString("gameServer");
        String gameRole = bundle.getString("gameRole");
        String channel = bundle.getString("channel");
        
        String urlString = LOBBY_URL + "app=" + MOUtil.encodeURL(moAppId) + "&locale=" + MOUtil.encodeURL(locale) + "&gamerole=" + MOUtil.encodeURL(gameRole)
                + "&gameserver=" + MOUtil.encodeURL(serverCode) + "&channel=" + MOUtil.encodeURL(channel);

        Button closeBtn = (Button) this.findViewById(R.id.mosdk_webpay_id_btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });

        WebView webView = (WebView) this.findViewById(R.id.mosdk_webpay_id_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        JS_attached_class jsObject = new JS_attached_class(this);
        // Page JavaScript reaches the @JavascriptInterface methods through window.androidwebview.
        webView.addJavascriptInterface(jsObject, "androidwebview");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        
        // The encoded address built above is discarded when there is no app id, and the fixed
        // debug address is loaded instead.
        if(moAppId == null || moAppId.isEmpty()){
        	urlString = DEBUG_URL;
        }

        MOLog.info("webView.loadUrl(urlString)  " + urlString);
        webView.loadUrl(urlString);

        return;
	}
	
	/**
	 * Bridge object for the page. Its annotated methods run on a WebView background thread, not
	 * the UI thread, and selectProduct carries state from one call to the next.
	 */
	public class JS_attached_class 
	{
        private Context ctx = null; 
        private MOProduct selectProduct = null;

        public JS_attached_class(Activity instance) 
        { 
            ctx = instance; 
        } 

        @JavascriptInterface
        public void selectedProduct(String title, String id, String channel, String locale, String currency, String extra, String extra2, String extra3, String extra4, String price){
            // Unknown codes give null for channel or locale rather than failing, but a price that
            // is not a whole number makes Long.valueOf throw NumberFormatException. Example:
            // channel "2", locale "10", price "499" become "gp", "ja-JP", 499.
            String channelStr = getChannelSting(channel);
            String localeStr = getLoacleString(locale);
            long priceLong = Long.valueOf(price);
            MOProduct selectProduct = new MOProduct(id,channelStr,localeStr,currency,extra,extra2,extra3,extra4,priceLong,title);
            MOLog.info("mosdk: WebViewActivity->JS_attached_class -> selectedProduct = " + selectProduct.toString());
            // Replaces any earlier selection, so only the latest product is sent with a later
            // success callback.
            this.selectProduct = selectProduct;
        }

        @JavascriptInterface
        public void responseCallback(int code, String message, String productID, String channel_prefs, String orderId){
            // A non-zero code or a missing product id is only logged, and no event is fired.
            if(code != 0 || productID == null || productID.isEmpty()){
                MOLog.info("mosdk:webView responseCallback code " + code + " message:" + message);
                
            }
            else
            {
                MOLog.info("responseCallback" + code +message+ channel_prefs+orderId);
            	MOPlatform.instance();
                // productID is checked only for being non-empty and is not compared with the
                // stored product, so the event always carries whatever selectedProduct stored
                // last.
                if(this.selectProduct == null)
                {
                	MOLog.error("mosdk:webview responseCallback 非法商品 id = " + productID);
                	return;
                }
                // The event is raised on the platform singleton and carries the page's channel,
                // order id, the stored product and the activity as context.
                MOEvent event = new MOEvent(this,"event.platform.billing.end");
                event.put("arg.channel", channel_prefs);
                event.put("arg.order", orderId);
                event.put("arg.product", selectProduct);
                event.put("arg.context", ctx);
                MOPlatform.instance().trigger(event);
            }
        }
    }
	/**
	 * Maps the page's numeric channel code to a channel name, so "2" gives "gp"; any code outside
	 * "1" to "9" gives null.
	 */
	private String getChannelSting(String channelCode)
	{
		String channel = null;
		
		switch (channelCode) 
		{
		case "1":
			channel = "ios";
			break;
		case "2":
			channel = "gp";
			break;
		case "3":
			channel = "mycard";
			break;			
		case "4":
			channel = "test";
			break;
		case "5":
			channel = "onestore";
			break;
		case "6":
			channel = "mo";
			break;
		case "7":
			channel = "alipay";
			break;
		case "8":
			channel = "mol";
			break;
		case "9":
			channel = "paypal";
			break;
		}
		return channel;
	}
	/**
	 * Maps numeric locale codes "1" to "10" to locale tags, for example "3" to "zh-Hant"; other
	 * codes give null.
	 */
	private String getLoacleString(String localeCode) 
	{
		String locale = null;
		switch (localeCode) 
		{
		case "1":
			locale = "en";
			break;
		case "2":
			locale = "zh-Hans";
			break;
		case "3":
			locale = "zh-Hant";
			break;
		case "4":
			locale = "zh-CN";
			break;
		case "5":
			locale = "zh-HK";
			break;
		case "6":
			locale = "zh-MO";
			break;
		case "7":
			locale = "zh-TW";
			break;
		case "8":
			locale = "zh-SG";
			break;
		case "9":
			locale = "ko-KR";
			break;
		case "10":
			locale = "ja-JP";
			break;
		}

		return locale;
	}

}
