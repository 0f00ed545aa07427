package com.caltanix.mosdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOUtil;

import java.util.HashMap;

public class MOWebForm extends MOForm
  implements MOConstants {
  public interface Listener {
    void onCreate(MOWebForm wb);
    void onBack(MOWebForm wb);
    void onClose(MOWebForm wb);
    void onDestroy(MOWebForm wb);
    void onMessage(MOWebForm wb, String msg);
  };

  // Member
  private Listener      mListener;
  private WebView       mWebView;
  private ImageButton mBack, mClose;
  private TextView  mTV;

  // Constructor
  @SuppressLint("SetJavaScriptEnabled")
  public MOWebForm(MOActivity activity, HashMap<String, Object> args)
  {
    super(activity);
    final Context context = getContext();
    int layout_id = MOUtil.getLayoutIdentifier(context, "mosdk_platform_web");
    setContentView(layout_id);

    Object obj = args.get("arg.listener");
    if (obj == null || !(obj instanceof Listener)) {
      MOLog.info("WebForm.<init>: invalid listener");
      return;
    }
    mListener = (Listener) obj;

    obj = args.get("arg.url");
    if (obj == null || !(obj instanceof String)) {
      MOLog.info("WebForm.<init>: invalid url");
      return;
    }
    String url = (String) obj;

    int id;
    // Back Button
    id = MOUtil.getIdentifier(context, "mosdk_id_back");
    mBack = (ImageButton) findViewById(id);
    mBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBack();
      }
    });

    // Close Button
    id = MOUtil.getIdentifier(context, "mosdk_id_close");
    mClose = (ImageButton) findViewById(id);
    mClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClose();
      }
    });


    id = MOUtil.getIdentifier(context, "mosdk_tb_title");
    final TextView aTV = mTV = (TextView) findViewById(id);

    // Web View
    id = MOUtil.getIdentifier(context, "mosdk_wv_web");
    mWebView = (WebView) findViewById(id);
    mWebView.setWebChromeClient(new WebChromeClient(){
      @Override
      public void onReceivedTitle(WebView view, String title){
        super.onReceivedTitle(view, title);
        aTV.setText(title);
      }
    });
    mWebView.setWebViewClient(new WebViewClient(){
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url){
        view.loadUrl(url);
        return true;
      }
    });
    // Setting
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    mWebView.addJavascriptInterface(this, "MOWebForm");

    // Create
    mListener.onCreate(this);

    // Load
    if (url != null && !url.isEmpty())
      load(url);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      if ((KeyEvent.KEYCODE_BACK == keyCode)) {
          onBack();
    	  return true;
      }

    return super.onKeyDown(keyCode, event);
   }
  @Override
  public void onBackPressed() {
	  onBack();
  }

  // Load
  @JavascriptInterface
  public void load(String url)
  {
    if (url == null || url.isEmpty())
      return;
    WebView wv = mWebView;
    wv.loadUrl(url);
  }

  // Javascript
  @JavascriptInterface
  public void javascript(String script)
  {
    WebView wv = mWebView;
    wv.loadUrl("javascript:" + script);
  }

  // Can Go Back
  @JavascriptInterface
  public boolean canGoBack() { return mWebView.canGoBack(); }

  // Go Back
  @JavascriptInterface
  public boolean goBack()
  {
    WebView wv = mWebView;
    boolean result = wv.canGoBack();
    if (result)
      wv.goBack();
    return result;
  }
  // Show Toast
  @JavascriptInterface
  public void showToast(String msg)
  {
    int length = Toast.LENGTH_LONG;
    Toast toast = Toast.makeText(getActivity(), msg, length);
    toast.show();
  }

  // On Back
  @JavascriptInterface
  public void onBack()
  {
    Listener  listener = mListener;
    if (listener == null)
      return;
    listener.onBack(this);
  }

  // On Close
  @JavascriptInterface
  public void onClose()
  {
    Listener  listener = mListener;
    if (listener == null)
      return;
    listener.onClose(this);
  }

  // On Message
  @JavascriptInterface
  public void onMessage(String msg)
  {
    Listener  listener = mListener;
    if (listener == null)
      return;
    listener.onMessage(this, msg);
  }

  // Show Back button
  @JavascriptInterface
  public void showBackButton(boolean show)
  {
    mBack.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  // Show Close button
  @JavascriptInterface
  public void showCloseButton(boolean show)
  {
    mClose.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  // Set Title
  @JavascriptInterface
  public void setTitle(String title)
  {
    if (title == null)
      title = "";
    mTV.setText(title);
  }
}
