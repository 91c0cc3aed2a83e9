package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.Collections;

import com.zenrovio.app.R;
import com.zenrovio.app.api.ApiClient;

/**
 * Hosts the server-rendered admin live map page in a WebView.
 */
public class AdminLiveMapFragment extends Fragment {

    private WebView webViewAdminMap;

    @android.annotation.SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_live_map, container, false);
        webViewAdminMap = view.findViewById(R.id.webViewAdminMap);
        
        // Enable JS, DOM storage and geolocation for the map page
        WebSettings webSettings = webViewAdminMap.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        
        webViewAdminMap.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Backend pages open inside this WebView; any other link goes to the browser.
                if (url.startsWith(ApiClient.BASE_URL)) return false;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });

        // Load auth parameters
        SharedPreferences prefs = requireContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);
        
        // The admin id goes as a query parameter and the token in the Authorization header, out of
        // the URL. hide_nav=1 is sent on every load.
        String url = ApiClient.BASE_URL + "admin_live_map.php?admin_id=" + adminId + "&hide_nav=1";
        webViewAdminMap.loadUrl(url, Collections.singletonMap("Authorization", "Bearer " + token));
        
        return view;
    }
}
