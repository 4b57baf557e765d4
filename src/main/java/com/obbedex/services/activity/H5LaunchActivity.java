/*
 * Opens a full-screen WebView that loads the url passed in its start intent.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one of the services' H5 pages.
 */
public class H5LaunchActivity extends Activity {
    /**
     * The extra key that start writes and onCreate reads back.
     */
    public static final String EXTRA_URL = "url";

    public static void start(Activity activity, String url) {
        // Building the intent here keeps the writer and the reader of the url on the same key.
        activity.startActivity(new Intent(activity, H5LaunchActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
