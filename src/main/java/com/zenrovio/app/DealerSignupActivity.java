/*
 * Collects a dealer's name, phone and PIN, checks them on the main thread, then posts them as JSON
 * from a background thread and hands each reply back to the main thread through a Handler on the
 * main looper, where all view updates happen. Sign-up and sign-in run strictly one after the
 * other: autoLogin is started only from the success branch of the sign-up reply. The button is
 * disabled while the sign-up request runs and re-enabled on success, server failure and exception
 * alike, so no second registration can be started in parallel.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.utils.ThemeHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Dealer registration screen. On success it signs in with the same phone and PIN, stores the
 * returned user and token in client_prefs and opens the client main screen.
 */
public class DealerSignupActivity extends AppCompatActivity {

    /**
     * The layouts carry the per-field error messages; the edit texts supply the values read in
     * submitSignup.
     */
    private TextInputLayout tilDealerName, tilDealerPhone, tilDealerPin;
    private TextInputEditText etDealerName, etDealerPhone, etDealerPin;
    private TextView tvDealerError, tvDealerSuccess, tvBackToLogin;
    private MaterialButton btnDealerSignup;

    /**
     * Relative endpoint paths joined to ApiClient.BASE_URL by plain string concatenation, with no
     * separator added.
     */
    private static final String SIGNUP_API = "api/signup.php";
    private static final String LOGIN_API = "api/signin.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever theme it applies is already
        // set when the layout is inflated.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_signup);

        initViews();
    }

    private void initViews() {
        tilDealerName = findViewById(R.id.tilDealerName);
        tilDealerPhone = findViewById(R.id.tilDealerPhone);
        tilDealerPin = findViewById(R.id.tilDealerPin);
        
        etDealerName = findViewById(R.id.etDealerName);
        etDealerPhone = findViewById(R.id.etDealerPhone);
        etDealerPin = findViewById(R.id.etDealerPin);
        
        tvDealerError = findViewById(R.id.tvDealerError);
        tvDealerSuccess = findViewById(R.id.tvDealerSuccess);
        btnDealerSignup = findViewById(R.id.btnDealerSignup);
        tvBackToLogin = findViewById(R.id.tvBackToLogin);

        btnDealerSignup.setOnClickListener(v -> submitSignup());
        // Finishing after starting the login screen keeps this form off the back stack, so Back
        // from login does not return here.
        tvBackToLogin.setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }

    private void submitSignup() {
        // getText can return null, so each value falls back to an empty string, which the checks
        // below reject; trimming means a field of only spaces also counts as empty.
        String name = etDealerName.getText() != null ? etDealerName.getText().toString().trim() : "";
        String phone = etDealerPhone.getText() != null ? etDealerPhone.getText().toString().trim() : "";
        String pin = etDealerPin.getText() != null ? etDealerPin.getText().toString().trim() : "";

        // Earlier errors and banners are cleared first, so only the result of this attempt is
        // shown.
        tilDealerName.setError(null);
        tilDealerPhone.setError(null);
        tilDealerPin.setError(null);
        tvDealerError.setVisibility(View.GONE);
        tvDealerSuccess.setVisibility(View.GONE);

        // Checks stop at the first failing field, so at most one field error is shown per tap.
        if (name.isEmpty()) {
            tilDealerName.setError("Name is required");
            return;
        }
        // Only the trimmed length is checked, not the characters: for example "0300123456" (10
        // chars) passes and "030012345" (9) fails.
        if (phone.isEmpty() || phone.length() < 10) {
            tilDealerPhone.setError("Enter valid phone number");
            return;
        }
        // matches needs the whole string to be 4 to 16 digits: "1234" passes, while "123", "12a4"
        // and a 17-digit PIN fail.
        if (pin.isEmpty() || !pin.matches("\\d{4,16}")) {
            tilDealerPin.setError("4-16 digits PIN required");
            return;
        }

        btnDealerSignup.setEnabled(false);
        btnDealerSignup.setText("Registering...");

        // Android does not allow network calls on the main thread; name, phone and pin are
        // captured by the lambda as they were validated.
        new Thread(() -> {
            try {
                URL url = new URL(ApiClient.BASE_URL + SIGNUP_API);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                // Sending "dealer" role to signup.php
                JSONObject payload = new JSONObject();
                payload.put("name", name);
                payload.put("phone", phone);
                // The PIN goes under the key "password", the same key autoLogin sends to the
                // sign-in endpoint.
                payload.put("password", pin);
                payload.put("role", "dealer"); 

                // The body has to be written before getResponseCode; try-with-resources closes the
                // stream once written.
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = payload.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                int code = conn.getResponseCode();
                // Non-2xx replies are read from the error stream so the server's JSON error text
                // can be shown; if there is no error body, getErrorStream returns null and the
                // reader constructor throws, which lands in the catch below.
                BufferedReader br = new BufferedReader(new InputStreamReader(code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream(), StandardCharsets.UTF_8));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) response.append(line);
                br.close();

                // A body that is not a JSON object throws here and is reported through the catch
                // as a network error.
                JSONObject res = new JSONObject(response.toString());
                // The outcome comes from the body's "success" flag, not the HTTP status; a missing
                // flag counts as failure.
                boolean success = res.optBoolean("success", false);

                new Handler(Looper.getMainLooper()).post(() -> {
                    btnDealerSignup.setEnabled(true);
                    btnDealerSignup.setText("Register as Dealer");
                    if (success) {
                        tvDealerSuccess.setText("Dealer registered successfully! Logging in...");
                        tvDealerSuccess.setVisibility(View.VISIBLE);
                        // Signs in with the same trimmed phone and PIN that were just registered.
                        autoLogin(phone, pin);
                    } else {
                        String errMsg = res.optString("error", "Signup failed");
                        tvDealerError.setText(errMsg);
                        tvDealerError.setVisibility(View.VISIBLE);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    btnDealerSignup.setEnabled(true);
                    btnDealerSignup.setText("Register as Dealer");
                    tvDealerError.setText("Network error: " + e.getMessage());
                    tvDealerError.setVisibility(View.VISIBLE);
                });
            }
        }).start();
    }

    /**
     * Signs in with the new credentials, stores the session, and opens the client main screen as a
     * fresh task; every failure sends the user to the manual login screen instead.
     */
    private void autoLogin(String phone, String pass) {
        new Thread(() -> {
            try {
                URL url = new URL(ApiClient.BASE_URL + LOGIN_API);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                // No role is sent here; dealer, admin and vendor flags are taken from the returned
                // user object.
                JSONObject payload = new JSONObject();
                payload.put("phone", phone);
                payload.put("password", pass);

                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = payload.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                int code = conn.getResponseCode();
                BufferedReader br = new BufferedReader(new InputStreamReader(code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream(), StandardCharsets.UTF_8));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) response.append(line);
                br.close();

                JSONObject res = new JSONObject(response.toString());
                boolean success = res.optBoolean("success", false);

                new Handler(Looper.getMainLooper()).post(() -> {
                    // When success is true but no "user" object comes back, neither branch runs,
                    // so the screen stays showing the success message.
                    if (success) {
                        JSONObject user = res.optJSONObject("user");
                        if (user != null) {
                            SharedPreferences prefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
                            // apply writes to disk in the background but updates the in-memory
                            // preferences at once, so ClientMainActivity started just below can
                            // already read them; a missing token or field is stored as an empty
                            // string and a missing flag as false.
                            prefs.edit()
                                .putBoolean("is_logged_in", true)
                                .putString("api_token", res.optString("token"))
                                .putString("user_id", user.optString("id"))
                                .putString("client_name", user.optString("name"))
                                .putString("client_phone", user.optString("phone"))
                                .putBoolean("is_dealer", user.optBoolean("is_dealer", false))
                                .putBoolean("is_admin", user.optBoolean("is_admin", false))
                                .putBoolean("is_vendor", user.optBoolean("is_vendor", false))
                                .apply();
                            
                            Intent intent = new Intent(this, ClientMainActivity.class);
                            // Together these flags clear the existing task, so Back from the main
                            // screen does not lead to this form or the login screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(this, "Auto-login failed. Please login manually.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    }
                });
            } catch (Exception e) {
                // The dealer is registered, so a failed sign-in falls back to the manual login
                // screen as above.
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(this, "Auto-login failed. Please login manually.", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                });
            }
        }).start();
    }
}
