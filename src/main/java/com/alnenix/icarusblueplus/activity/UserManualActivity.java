/*
 * Shows the user manual in a full-screen web view, with an up arrow that acts as back. Before
 * inflation the default locale is switched to MainActivity.Language_active when the two differ, so
 * the title and other strings appear in the app's chosen language.
 */
package com.alnenix.icarusblueplus.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;

import java.util.Locale;

/**
 * Shows the online user manual (R.string.user_manual_url). InformationFragment starts it only
 * when a network is available.
 */
public class UserManualActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate and setContentView so that resources loaded afterwards use
        // the new locale; when the language codes already match, nothing is changed.
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active)) {
            Locale locale = new Locale(MainActivity.Language_active);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.information_help_online_user_manual);

        WebView webView = findViewById(R.id.user_manual_webview);
        // Links stay inside this screen instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.user_manual_url));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like the back key and returns to whatever started this screen.
        onBackPressed();
        return true;
    }
}
