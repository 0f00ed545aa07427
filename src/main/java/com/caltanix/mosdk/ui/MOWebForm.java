/*
 * Hosts a WebView in an MOForm dialog and links page scripts to the app through a JavaScript
 * object named "MOWebForm". The constructor reads the listener and start URL, wires the back and
 * close buttons and the page-title updates, calls Listener.onCreate, and then loads the URL. Links
 * to the start URL's host stay in the view, and others go to an ACTION_VIEW intent. The methods
 * marked @JavascriptInterface can be called by the page or by Java code; they post their view work
 * and listener calls to the UI thread through the activity.
 */
package com.caltanix.mosdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import java.util.concurrent.Callable;

public class MOWebForm extends MOForm
  implements MOConstants {
  /**
   * onCreate runs inside the constructor; onBack, onClose and onMessage are posted to the UI
   * thread.
   */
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
  private String    mHost;

  // Constructor
  @SuppressLint("SetJavaScriptEnabled")
  public MOWebForm(MOActivity activity, HashMap<String, Object> args)
  {
    super(activity);
    final Context context = getContext();
    int layout_id = MOUtil.getLayoutIdentifier(context, "mosdk_platform_web");
    setContentView(layout_id);

    // A missing or wrongly typed argument is logged and the constructor returns, leaving the
    // buttons, WebView and listener calls unset.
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
    // A final local, so the chrome client can use it; page titles and setTitle both write to this
    // view.
    final TextView titleView = mTV = (TextView) findViewById(id);

    // Web View
    id = MOUtil.getIdentifier(context, "mosdk_wv_web");
    mWebView = (WebView) findViewById(id);
    mWebView.setWebChromeClient(new WebChromeClient(){
      @Override
      public void onReceivedTitle(WebView view, String title){
        super.onReceivedTitle(view, title);
        titleView.setText(title);
      }
    });
    mWebView.setWebViewClient(new WebViewClient(){
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url){
        // The bridge is for the opening URL's host: links to other hosts open in the browser.
        if (TextUtils.equals(Uri.parse(url).getHost(), mHost))
          view.loadUrl(url);
        else
          context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Returning true stops the WebView's own navigation in every case; same-host links load
        // only through the explicit loadUrl.
        return true;
      }
    });
    // Setting
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Every @JavascriptInterface method of this form can be called by page script as
    // MOWebForm.name(...).
    mWebView.addJavascriptInterface(this, "MOWebForm");

    // Create
    mListener.onCreate(this);

    // Load
    if (url != null && !url.isEmpty()) {
      // The host is taken from the start URL only; later load() calls do not change which host
      // stays in the view.
      mHost = Uri.parse(url).getHost();
      load(url);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key is consumed and only reported; the form does not move the WebView back or
      // dismiss itself, so the listener decides.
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

  // Bridge methods are called on the bridge's thread: views are used on the UI thread only.

  // Load
  @JavascriptInterface
  public void load(final String url)
  {
    // A null or empty URL is ignored, so nothing is posted.
    if (url == null || url.isEmpty())
      return;
    final WebView wv = mWebView;
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        wv.loadUrl(url);
      }
    });
  }

  // Javascript
  @JavascriptInterface
  public void javascript(final String script)
  {
    final WebView wv = mWebView;
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The script is appended to the javascript: scheme and runs in the current page.
        wv.loadUrl("javascript:" + script);
      }
    });
  }

  // Can Go Back
  @JavascriptInterface
  public boolean canGoBack()
  {
    // The Boolean comes back from the callable that callOnUiThread runs on the UI thread and is
    // unboxed here.
    return getActivity().callOnUiThread(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return mWebView.canGoBack();
      }
    });
  }

  // Go Back
  @JavascriptInterface
  public boolean goBack()
  {
    final WebView wv = mWebView;
    return getActivity().callOnUiThread(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Returns false and does nothing when there is no history, so the caller can then close
        // instead.
        boolean result = wv.canGoBack();
        if (result)
          wv.goBack();
        return result;
      }
    });
  }
  // Show Toast
  @JavascriptInterface
  public void showToast(final String msg)
  {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.show();
      }
    });
  }

  // On Back
  @JavascriptInterface
  public void onBack()
  {
    // Reads the listener into a local and skips posting when it is null; the same pattern is used
    // in onClose and onMessage.
    final Listener  listener = mListener;
    if (listener == null)
      return;
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        listener.onBack(MOWebForm.this);
      }
    });
  }

  // On Close
  @JavascriptInterface
  public void onClose()
  {
    final Listener  listener = mListener;
    if (listener == null)
      return;
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        listener.onClose(MOWebForm.this);
      }
    });
  }

  // On Message
  @JavascriptInterface
  public void onMessage(final String msg)
  {
    final Listener  listener = mListener;
    if (listener == null)
      return;
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        listener.onMessage(MOWebForm.this, msg);
      }
    });
  }

  // Show Back button
  @JavascriptInterface
  public void showBackButton(final boolean show)
  {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // INVISIBLE hides the button but keeps its space, so the title does not shift.
        mBack.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
      }
    });
  }

  // Show Close button
  @JavascriptInterface
  public void showCloseButton(final boolean show)
  {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mClose.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
      }
    });
  }

  // Set Title
  @JavascriptInterface
  public void setTitle(String title)
  {
    // A null title becomes empty, so it clears the text view.
    if (title == null)
      title = "";
    final String text = title;
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mTV.setText(text);
      }
    });
  }
}
