/*
 * onCreate binds the balance view and the back button, then loadBalance reads api_token from
 * client_prefs and sends it as a Bearer header to the profile endpoint. It writes the balance with
 * a Rs. prefix. A refused answer and a network failure each only toast, leaving the balance view
 * as the layout set it.
 */
package com.zenrovio.app;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.ProfileResponse;
import com.zenrovio.app.utils.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in client's wallet balance, as get_app_profile.php reports it. */
public class ClientWalletActivity extends AppCompatActivity {

    private TextView tvWalletBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_wallet);
        ThemeHelper.applySystemBars(this);

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        loadBalance();
    }

    private void loadBalance() {
        // Read on each load; with no stored token the header becomes just "Bearer ".
        String token = getSharedPreferences("client_prefs", Context.MODE_PRIVATE).getString("api_token", "");
        ClientApiClient.getApi(this).getProfile("Bearer " + token).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    // Whole rupees, as the profile screen shows them.
                    tvWalletBalance.setText("Rs. " + (int) response.body().walletBalance);
                } else {
                    Toast.makeText(ClientWalletActivity.this, "Failed to load wallet", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                Toast.makeText(ClientWalletActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
