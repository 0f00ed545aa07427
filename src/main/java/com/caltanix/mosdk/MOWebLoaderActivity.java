/*
 * Shows a web page in a WebView: takes the URL from the "urlforload" extra, falls back to a fixed
 * default page when it is absent or empty, and loads it with JavaScript on.
 */
package com.caltanix.mosdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MOWebLoaderActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosdk_web_loader_layout);

        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        String urlforload = args.getString("urlforload");

        if (urlforload == null || urlforload.isEmpty()){
            urlforload = "https://www.baidu.com";
        }

        WebView view = (WebView) this.findViewById(R.id.mosdk_id_web_loader_activity);
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        view.setWebViewClient(new WebViewClient());
        view.loadUrl(urlforload);
    }
}
