package com.zenrovio.app;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A web panel of the backend (the dealer panel) in a WebView. The page at target_url is opened
 * with the web session cookie that the sign-in left in the CookieManager.
 */
public class AdminActivity extends AppCompatActivity {

    private WebView webViewAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        webViewAdmin = findViewById(R.id.webViewAdmin);
        WebSettings settings = webViewAdmin.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Links of the panel open inside the WebView, not in a browser.
        webViewAdmin.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("target_url");
        if (url == null) {
            finish();
            return;
        }
        webViewAdmin.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webViewAdmin != null && webViewAdmin.canGoBack()) {
            webViewAdmin.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
