/*
 * Checks the three password fields locally, then sends the current and new password with the
 * client's bearer token from client_prefs. The button stays disabled until the call answers. A
 * success closes the screen; a server refusal appears inline and a network failure as a toast.
 */
package com.zenrovio.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.StatusResponse;
import com.zenrovio.app.utils.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Current, new and confirmed password; the server checks the current one (change_password.php).
 * A mismatched confirmation is caught here and nothing is sent.
 */
public class ClientChangePasswordActivity extends AppCompatActivity {

    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;
    private TextView tvNewPasswordError;
    private Button btnUpdatePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_change_password);
        ThemeHelper.applySystemBars(this);

        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        tvNewPasswordError = findViewById(R.id.tvNewPasswordError);
        btnUpdatePassword = findViewById(R.id.btnUpdatePassword);

        findViewById(R.id.btnPasswordBack).setOnClickListener(v -> finish());
        btnUpdatePassword.setOnClickListener(v -> submit());
    }

    /**
     * Errors appear inline under the new-password field rather than as a toast.
     */
    private void showError(String message) {
        tvNewPasswordError.setText(message);
        tvNewPasswordError.setVisibility(View.VISIBLE);
    }

    private void submit() {
        // The passwords are not trimmed, so leading and trailing spaces count.
        String current = etCurrentPassword.getText().toString();
        String next = etNewPassword.getText().toString();
        String confirm = etConfirmPassword.getText().toString();
        // Hides the previous error before each attempt.
        tvNewPasswordError.setVisibility(View.GONE);
        if (current.isEmpty() || next.isEmpty() || confirm.isEmpty()) {
            showError("Please fill in all fields");
            return;
        }
        if (!next.equals(confirm)) {
            showError("Passwords do not match");
            return;
        }

        // Disabling blocks duplicate submits. Both callbacks enable the button again.
        btnUpdatePassword.setEnabled(false);
        String token = getSharedPreferences("client_prefs", Context.MODE_PRIVATE).getString("api_token", "");
        ClientApiClient.getApi(this).changePassword("Bearer " + token, current, next).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Re-enabled before the result is checked, so a failed attempt can be retried.
                btnUpdatePassword.setEnabled(true);
                StatusResponse body = response.body();
                if (response.isSuccessful() && body != null && body.success) {
                    Toast.makeText(ClientChangePasswordActivity.this, "Password updated", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The server's reason, e.g. a wrong current password.
                    showError(body != null && body.error != null ? body.error : "Could not update password");
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                btnUpdatePassword.setEnabled(true);
                // Network failures use a toast, and the inline error stays hidden.
                Toast.makeText(ClientChangePasswordActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
