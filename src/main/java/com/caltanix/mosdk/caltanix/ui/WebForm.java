/*
 * Hosts a web page in a WebView and exposes this form to the page's JavaScript as "MOWebView".
 * Through it the page can load URLs, run script, go back, show toasts, toggle the back and close
 * buttons, set the title, and leave or dismiss the form. The constructor needs "arg.url" and
 * "arg.closable" and records the first URL's host, which decides whether later links stay in the
 * view or go to the system browser. Bridge methods move their view work to the UI thread through
 * MOActivity.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class WebForm extends MOForm implements MOConstants {

    private TextView mTV;
    private WebView mWebView;
    private ImageButton mBack;
    private ImageButton mClose;
    private boolean mCanClose;
    /**
     * Host of the opening URL, set just before the first load so the WebViewClient below can
     * compare every later link against it.
     */
    private String mHost;

    @SuppressLint("SetJavaScriptEnabled")
    public WebForm(MOActivity activity, HashMap<String, Object> args) {

        super(activity);

        Context context = getContext();
        setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_web"));

        Object obj = args.get("arg.url");
        // A missing or non-String URL, or a missing or non-Boolean "arg.closable" below, ends the
        // constructor once the layout is set, leaving the buttons and web view unwired.
        if (obj == null || !(obj instanceof String)) {
            MOLog.info("WebForm.<init>: invalid url");
            return;
        }

        String url = (String) obj;
        obj = args.get("arg.closable");
        if (obj == null || !(obj instanceof Boolean)) {
            MOLog.info("WebForm.<init>: invalid closable");
            return;
        }

        final TextView tv;
        // Fixed for the life of the form. onClose checks it, while showCloseButton from the page
        // changes only the button's visibility, not this flag.
        mCanClose = (boolean) (obj);
        boolean canBack = activity.canBack();

        mBack = findViewById(MOUtil.getIdentifier(context, "btnBack"));
        // The back button starts visible only when the activity has a state to go back to.
        mBack.setVisibility(canBack ? View.VISIBLE : View.INVISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onBack();
            }
        });

        mClose = findViewById(MOUtil.getIdentifier(context, "btnClose"));
        mClose.setVisibility(mCanClose ? View.VISIBLE : View.INVISIBLE);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onClose();
            }
        });

        mTV = findViewById(MOUtil.getIdentifier(context, "tvTitle"));
        tv = mTV;

        mWebView = findViewById(MOUtil.getIdentifier(context, "wvWeb"));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);
                // Each page's title replaces the header text; setTitle from the page writes the
                // same TextView, so whichever call comes later wins.
                tv.setText(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only the opening URL's host stays in this view, which carries the MOWebView
                // bridge; a link to any other host opens in the system browser.
                if (TextUtils.equals(mHost, Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Always true: same-host links are loaded explicitly and other hosts leave the
                // view, so the WebView never follows a link on its own.
                return true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Every method marked @JavascriptInterface on this form becomes callable from page script
        // under the name MOWebView.
        mWebView.addJavascriptInterface(this, "MOWebView");

        // url is already known to be non-null; an empty string skips the load and leaves mHost
        // null.
        if (url != null && !url.isEmpty()) {
            mHost = Uri.parse(url).getHost();
            load(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // The back key is consumed when the web history stepped back; otherwise it falls
                // through to super.
                if (goBack()) {
                    return true;
                }
            }
            break;
            default: {
            }
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // Only steps back in the web history; on the first page a back press does nothing, since
        // super is not called.
        if (goBack()) {
            return;
        }
    }

    // Bridge calls arrive on the bridge's thread: the view work runs on the UI thread (at once
    // when already there).
    @JavascriptInterface
    public void load(final String url) {

        if (url == null || url.isEmpty()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void javascript(final String command) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the command in the current page by loading it as a javascript: URL; for
                // example "init()" becomes "javascript:init()".
                mWebView.loadUrl("javascript:" + command);
            }
        });
    }

    @JavascriptInterface
    public boolean canGoBack() {

        // Reads the WebView on the UI thread, where its state must be queried, and returns that
        // result to the caller.
        return getActivity().callOnUiThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mWebView.canGoBack();
            }
        });
    }

    @JavascriptInterface
    public boolean goBack() {

        final WebView wv = mWebView;

        return getActivity().callOnUiThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks and steps back in one UI-thread task, and returns true only when a page
                // was popped.
                if (wv.canGoBack()) {
                    wv.goBack();
                    return true;
                }

                return false;
            }
        });
    }

    @JavascriptInterface
    public void showToast(final String message) {

        final MOActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @JavascriptInterface
    public void onBack() {

        final MOActivity activity = getActivity();

        // canBack is checked on the calling thread before the back is posted, so a form with
        // nothing to go back to ignores the call.
        if (!activity.canBack()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.back();
            }
        });
    }

    @JavascriptInterface
    public void onClose() {

        // Page requests to dismiss are ignored unless the form was opened with "arg.closable" set
        // to true.
        if (!mCanClose) {
            return;
        }

        final MOActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void showBackButton(final boolean show) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBack.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void showCloseButton(final boolean show) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mClose.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void setTitle(String title) {

        // A null title becomes an empty string, so the header is cleared.
        if (title == null) {
            title = "";
        }

        final String text = title;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTV.setText(text);
            }
        });
    }
}
