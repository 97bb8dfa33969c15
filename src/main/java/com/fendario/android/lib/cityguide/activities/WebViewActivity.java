/*
 * Opens a single page. onCreate sets the header from the extras, then loads the URL once.
 */
package com.fendario.android.lib.cityguide.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

/**
 * Shows a web page (extra "url") in the app, under the title "header_title"; links stay here.
 */
public class WebViewActivity extends CGActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header_layout);
        header.setTitle(getIntent().getStringExtra("header_title"));
        header.showHomeButton(this);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes tapped links load inside this WebView. Without it, they
        // would be handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
