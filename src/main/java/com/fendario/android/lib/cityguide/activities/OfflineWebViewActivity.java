package com.fendario.android.lib.cityguide.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

/**
 * Shows a page the app carries (extra "text", HTML, such as an asset under html/) under the
 * title "header_title"; "hide_home_button" leaves out the header's home button.
 */
public class OfflineWebViewActivity extends CGActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_web_view);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header_layout);
        header.setTitle(getIntent().getStringExtra("header_title"));
        // The home button shows unless the caller sets the extra to true.
        if (!getIntent().getBooleanExtra("hide_home_button", false)) {
            header.showHomeButton(this);
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // The about page may carry a script (HomeActivity appends one in some markets).
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/html/", getIntent().getStringExtra("text"),
                "text/html", "UTF-8", null);
    }
}
