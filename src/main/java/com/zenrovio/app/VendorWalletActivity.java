/*
 * Lets a signed-in vendor see the cached wallet balance and request a top-up by entering an amount
 * and a transaction ID. onCreate reads the user ID and balance from the fixer preference file,
 * binds the views, then wires the listeners. submitTopupRequest validates the input and posts it
 * through ApiClient. The submit button stays disabled until the call's callback runs.
 */
package com.zenrovio.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.StatusResponse;
import com.zenrovio.app.utils.ThemeHelper;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VendorWalletActivity extends AppCompatActivity {

    private TextView tvWalletBalance;
    private EditText etTopupAmount, etTopupTid;
    private MaterialButton btnSubmitTopup;
    /**
     * Read once in onCreate. It is -1 when no user_id is stored, and that value is sent as-is.
     */
    private int vendorId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_wallet);

        SharedPreferences prefs = getSharedPreferences("fixer_prefs", MODE_PRIVATE);
        vendorId = prefs.getInt("user_id", -1);
        // The balance is stored as a string, falls back to "0", and is shown unchanged. This
        // screen does not refresh it.
        String currentBalance = prefs.getString("wallet_balance", "0");

        initViews();

        // Display wallet balance
        tvWalletBalance.setText("Rs. " + currentBalance);

        setupListeners();
    }

    private void initViews() {
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        etTopupAmount = findViewById(R.id.etTopupAmount);
        etTopupTid = findViewById(R.id.etTopupTid);
        btnSubmitTopup = findViewById(R.id.btnSubmitTopup);

        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation arrow simply closes the screen.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupListeners() {
        // Copy account number
        findViewById(R.id.btnCopyAccount).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies a fixed account number for manual payment. The toast appears only when the
            // clipboard service was obtained.
            ClipData clip = ClipData.newPlainText("JazzCash Account", "03001234567");
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Account number copied", Toast.LENGTH_SHORT).show();
            }
        });

        btnSubmitTopup.setOnClickListener(v -> submitTopupRequest());
    }

    private void submitTopupRequest() {
        String amountStr = etTopupAmount.getText().toString().trim();
        String tidStr = etTopupTid.getText().toString().trim();

        // Both fields are trimmed first, so input made only of whitespace counts as empty.
        if (amountStr.isEmpty() || tidStr.isEmpty()) {
            Toast.makeText(this, "Please enter both amount and TID", Toast.LENGTH_SHORT).show();
            return;
        }

        int amount;
        try {
            // parseInt accepts a sign, so values such as -50 or 0 pass. Decimals such as 10.5,
            // other text and values beyond int range show the toast instead.
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button prevents duplicate submissions until a callback re-enables it.
        btnSubmitTopup.setEnabled(false);
        btnSubmitTopup.setText("Submitting...");

        Map<String, Object> body = new HashMap<>();
        body.put("user_id", vendorId);
        body.put("amount", amount);
        body.put("tid", tidStr);

        ApiClient.getApi(this).submitWalletTopup(body).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Retrofit on Android delivers callbacks on the main thread, so the button is
                // reset here directly, on every outcome.
                btnSubmitTopup.setEnabled(true);
                btnSubmitTopup.setText("Submit for Verification");

                if (response.isSuccessful() && response.body() != null) {
                    // On a 2xx response, success closes the screen. A false success flag shows the
                    // server's message instead.
                    if (response.body().success) {
                        Toast.makeText(VendorWalletActivity.this, "Top-up submitted. Waiting for admin approval.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(VendorWalletActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Covers non-2xx codes and an empty body.
                    Toast.makeText(VendorWalletActivity.this, "Failed to submit. Try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                btnSubmitTopup.setEnabled(true);
                btnSubmitTopup.setText("Submit for Verification");
                Toast.makeText(VendorWalletActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
