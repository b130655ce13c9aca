/*
 * Shows the page named by the caller in a full-screen WebView.
 */
package com.sylavik.masiesvoltrega;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the web page given in the "URL" extra.
 */
public class WebViewDialogActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // JavaScript is switched on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the page, not in the browser
        webView.setWebViewClient(new WebViewClient());
        // The WebView is the whole content view, so tests find it as the first child of
        // android.R.id.content.
        setContentView(webView);

        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
