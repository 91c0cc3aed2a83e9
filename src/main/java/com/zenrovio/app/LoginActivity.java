/*
 * attemptLogin checks that both trimmed fields are filled, locks the button and posts them. A
 * successful answer with a user runs saveSession, sendFcmToken and routeByRole in that order;
 * anything else shows errorOf's text under the form. saveSession picks the preference file by the
 * role flags. routeByRole picks the next screen by the same flags, plus stored consent, active
 * order and location state. open clears the task before starting that screen, so Back does not
 * return to this form.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.zenrovio.app.admin.NativeAdminMainActivity;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.StatusResponse;
import com.zenrovio.app.models.client.ClientLoginResponse;
import com.zenrovio.app.utils.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Phone and password sign-in for every role through api/signin.php. A client's session goes to
 * client_prefs, an admin's, dealer's or vendor's to fixer_prefs, and the user then lands where
 * SplashActivity sends that saved session. A vendor who has not accepted the privacy policy sees
 * PrivacyConsentActivity first.
 */
public class LoginActivity extends AppCompatActivity {

    private TextInputLayout tilPhone, tilPassword;
    private TextInputEditText etPhone, etPassword;
    private TextView tvLoginError;
    private MaterialButton btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tilPhone = findViewById(R.id.tilPhone);
        tilPassword = findViewById(R.id.tilPassword);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        tvLoginError = findViewById(R.id.tvLoginError);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(v -> attemptLogin());
        // Guests browse the client app; it asks them to log in where a session is needed.
        findViewById(R.id.btnGuest).setOnClickListener(v -> open(new Intent(this, ClientMainActivity.class)));
    }

    private void attemptLogin() {
        // Both fields are trimmed, the password included, so leading or trailing spaces never
        // reach the server.
        String phone = etPhone.getText() != null ? etPhone.getText().toString().trim() : "";
        String password = etPassword.getText() != null ? etPassword.getText().toString().trim() : "";

        tilPhone.setError(null);
        tilPassword.setError(null);
        tvLoginError.setVisibility(View.GONE);

        // Phone is checked first and each check returns, so at most one field error shows at a
        // time.
        if (phone.isEmpty()) {
            tilPhone.setError("Phone number is required");
            return;
        }
        if (password.isEmpty()) {
            tilPassword.setError("Password is required");
            return;
        }

        // The button stays disabled while the request is out, so a second tap cannot send another
        // sign-in; both callbacks enable it again.
        btnLogin.setEnabled(false);
        btnLogin.setText("Signing in...");

        ClientApiClient.getApi(this).clientLogin(phone, password).enqueue(new Callback<ClientLoginResponse>() {
            @Override
            public void onResponse(Call<ClientLoginResponse> call, Response<ClientLoginResponse> response) {
                btnLogin.setEnabled(true);
                btnLogin.setText("Login");
                ClientLoginResponse body = response.body();
                // A success flag without a user counts as a failure, since saveSession and
                // routeByRole both dereference user.
                if (response.isSuccessful() && body != null && body.success && body.user != null) {
                    saveSession(body);
                    sendFcmToken();
                    routeByRole(body.user);
                } else {
                    showError(errorOf(response));
                }
            }

            @Override
            public void onFailure(Call<ClientLoginResponse> call, Throwable t) {
                btnLogin.setEnabled(true);
                btnLogin.setText("Login");
                showError("Network error. Please try again.");
            }
        });
    }

    /** The server's error text from the body or, for a refused sign-in, from the error body. */
    private String errorOf(Response<ClientLoginResponse> response) {
        ClientLoginResponse res = response.body();
        try {
            // Only when Retrofit gave no body, as for a non-2xx answer, is the raw error body
            // parsed into the same shape. Any read or parse failure leaves res null, and the
            // generic message is used.
            if (res == null && response.errorBody() != null) {
                res = new Gson().fromJson(response.errorBody().string(), ClientLoginResponse.class);
            }
        } catch (Exception ignored) {
        }
        return res != null && res.error != null ? res.error : "Login failed. Please try again.";
    }

    private void showError(String message) {
        tvLoginError.setText(message);
        tvLoginError.setVisibility(View.VISIBLE);
    }

    private void saveSession(ClientLoginResponse res) {
        ClientLoginResponse.ClientUser user = res.user;
        // Any of the three staff flags sends the session to fixer_prefs, and a user with none is
        // treated as a client. vendor_id and user_id both take user.id, and is_vendor itself is
        // not stored.
        if (user.isAdmin || user.isVendor || user.isDealer) {
            getSharedPreferences("fixer_prefs", MODE_PRIVATE).edit()
                    .putBoolean("is_logged_in", true)
                    .putBoolean("is_admin", user.isAdmin)
                    .putBoolean("is_dealer", user.isDealer)
                    .putInt("vendor_id", user.id)
                    .putInt("user_id", user.id)
                    .putString("api_token", res.token)
                    .putString("user_phone", user.phone)
                    .apply();
        } else {
            // The client session keeps the token, name and phone but no user id.
            getSharedPreferences("client_prefs", MODE_PRIVATE).edit()
                    .putBoolean("is_logged_in", true)
                    .putString("api_token", res.token)
                    .putString("client_name", user.name)
                    .putString("client_phone", user.phone)
                    .apply();
        }
    }

    /** A push token that FCMService stored before the sign-in now belongs to this user. */
    private void sendFcmToken() {
        String token = getSharedPreferences("fcm_prefs", MODE_PRIVATE).getString("fcm_token", null);
        // With no stored token, or an empty one, nothing is sent. The request's answer and failure
        // are both ignored, and routing does not wait for it.
        if (token == null || token.isEmpty()) return;
        ClientApiClient.getApi(this).updateFcmToken(token).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
            }
        });
    }

    /** Same order and targets as SplashActivity's routing of a saved session. */
    private void routeByRole(ClientLoginResponse.ClientUser user) {
        // Flags are tested in the order admin, dealer, vendor, so a user marked both admin and
        // vendor opens the admin screen.
        if (user.isAdmin) {
            open(new Intent(this, NativeAdminMainActivity.class));
        } else if (user.isDealer) {
            Intent intent = new Intent(this, AdminActivity.class);
            // The dealer screen is AdminActivity loading dealer.php under ApiClient.BASE_URL, with
            // role dealer.
            intent.putExtra("target_url", ApiClient.BASE_URL + "dealer.php");
            intent.putExtra("role", "dealer");
            open(intent);
        } else if (user.isVendor) {
            SharedPreferences prefs = getSharedPreferences("fixer_prefs", MODE_PRIVATE);
            int activeOrderId = prefs.getInt("active_order_id", -1);
            // Consent is checked before a stored active order. active_order_id defaults to -1, so
            // only a positive id resumes OrderExecutionActivity.
            if (!prefs.getBoolean("privacy_accepted", false)) {
                open(new Intent(this, PrivacyConsentActivity.class));
            } else if (activeOrderId > 0) {
                open(new Intent(this, OrderExecutionActivity.class).putExtra("extra_order_id", activeOrderId));
            } else {
                open(new Intent(this, MainActivity.class));
            }
        } else {
            // A client who has never picked a location goes to LocationPickerActivity first.
            boolean locationSet = getSharedPreferences("client_prefs", MODE_PRIVATE).getBoolean("location_set", false);
            open(new Intent(this, locationSet ? ClientMainActivity.class : LocationPickerActivity.class));
        }
    }

    private void open(Intent intent) {
        // NEW_TASK together with CLEAR_TASK removes this activity and everything beneath it from
        // the back stack; finish also ends this instance at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
