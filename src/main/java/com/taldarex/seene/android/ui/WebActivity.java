/*
 * Shows a URL from the intent in an in-app WebView. createIntent stores the URL under the path
 * extra, and getUrl reads it back. onCreate restores the saved page history if it can and
 * otherwise loads the URL. onSaveInstanceState writes that history, and the back key walks through
 * it before leaving the screen.
 */
package com.taldarex.seene.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;

/**
 * Shows a web page, such as the terms or the privacy policy, inside the app.
 */
public class WebActivity extends SeeneActivity {

    public static Intent createIntent(String url) {
        return new Intents.Builder("web.VIEW")
                .add("com.taldarex.seene.android.core.extra.EXTRA_PATH", url)
                .toIntent();
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);
        setTitle("");

        webView = (WebView) findViewById(R.id.wv_content);
        // Links stay inside this screen.
        webView.setWebViewClient(new WebViewClient());
        // restoreState returns null when the bundle holds no WebView state, so the URL is loaded
        // afresh on a first start or when restoring fails.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(getUrl());
        }
    }

    /**
     * Protected, so a subclass can supply the URL some other way.
     */
    protected String getUrl() {
        return getIntent().getStringExtra("com.taldarex.seene.android.core.extra.EXTRA_PATH");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the page history into the same bundle that restoreState in onCreate reads.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
