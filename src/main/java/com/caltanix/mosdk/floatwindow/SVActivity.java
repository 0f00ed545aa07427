/*
 * Dialog that shows a WebView loading a URL taken from platform values, with margins chosen by
 * screen orientation. Its close button and its cancel path each re-enable the float window that
 * the item pick in Plugin disabled.
 */
package com.caltanix.mosdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.R;

public class SVActivity extends Dialog{
    /**
     * Used for resources, for the orientation check and for the enable calls on close.
     */
    private Activity activity;

    public SVActivity(Activity activity) {
        super(activity, R.style.mosdk_style_update_tipDialog);
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosdk_sv_activity_layout);

        Button close = (Button)findViewById(R.id.id_mosdk_fw_sv_close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so on this path the window is enabled
                // exactly once.
                MOPlatform.instance().enableFloatWondowToShow(activity);
                SVActivity.this.dismiss();
            }
        });
        // The back key or a touch outside cancels the dialog, which re-enables the window too.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MOPlatform.instance().enableFloatWondowToShow(activity);
            }
        });

        // Margins are density-independent values turned into pixels and rounded up: at density
        // 1.5, 25 becomes 37.5 and then 38, and 150 becomes 225.
        float density = activity.getResources().getDisplayMetrics().density;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // Landscape gets only a bottom margin, portrait gets 25 on the sides and 150 above and
        // below, and any other orientation keeps all four at zero.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            bottom = (int) Math.ceil(density * 25.0);
        } else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
            left = (int) Math.ceil(density * 25.0);
            top = (int) Math.ceil(density * 150.0);
            right = (int) Math.ceil(density * 25.0);
            bottom = (int) Math.ceil(density * 150.0);
        }
        WebView webView = (WebView)findViewById(R.id.id_mosdk_fw_sv_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Copies width and height from the inflated view's params into RelativeLayout params so
        // margins can be set on them.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(webView.getLayoutParams());
        lp.setMargins(left,top,right,bottom);
        webView.setLayoutParams(lp);
        //设置在webview内部加载不打开浏览器
        webView.setWebViewClient(new WebViewClient());
        String url = MOPlatform.instance().getValue("mosdk_fw_sv_wv_url");
        // Only a missing value falls back to the fixed default address; an empty string would be
        // loaded as is.
        if (null == url){
            url = "https://www.baidu.com";
        }
        webView.loadUrl(url);

    }
}
