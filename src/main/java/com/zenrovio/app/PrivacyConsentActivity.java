/*
 * Shows the privacy consent screen. One link opens the full policy outside the app, and accepting
 * saves a flag in shared preferences and hands off to MainActivity.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

public class PrivacyConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_consent);

        TextView tvReadFullPolicy = findViewById(R.id.tvReadFullPolicy);
        MaterialButton btnAccept = findViewById(R.id.btnAccept);

        tvReadFullPolicy.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor-portal.example/privacy_policy.php"));
            startActivity(browserIntent);
        });

        btnAccept.setOnClickListener(v -> {
            // Save to SharedPreferences
            SharedPreferences preferences = getSharedPreferences("fixer_prefs", MODE_PRIVATE);
            // apply writes the flag asynchronously, so leaving the screen does not wait on disk.
            preferences.edit().putBoolean("privacy_accepted", true).apply();

            // Launch Main Activity
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the consent screen from the back stack, so pressing Back in
            // MainActivity does not return here.
            finish();
        });
    }
}
