/*
 * onCreate reads the stored api_token once, prefixes it with Bearer, and starts the profile and
 * history requests side by side. Each request fills its own views when it answers, in either
 * order. shareCode depends on loadCode having stored a non-empty referral_code in referralCode;
 * until then it only says the code is not loaded. The history list starts empty and is replaced
 * wholesale by the server's list.
 */
package com.zenrovio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.adapters.ReferralHistoryAdapter;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.ProfileResponse;
import com.zenrovio.app.models.client.ReferralHistoryResponse;
import com.zenrovio.app.utils.ThemeHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The client's referral code (get_app_profile.php referral_code), shared through the system share
 * sheet, and the friends who joined with it (get_referral_history.php).
 */
public class ClientReferralActivity extends AppCompatActivity {

    private TextView tvReferralCode, tvReferralCount;
    private ReferralHistoryAdapter adapter;
    /**
     * Null until the profile answers with a non-empty code; shareCode checks it before building
     * the message.
     */
    private String referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_referral);
        ThemeHelper.applySystemBars(this);

        tvReferralCode = findViewById(R.id.tvReferralCode);
        tvReferralCount = findViewById(R.id.tvReferralCount);
        RecyclerView rvReferrals = findViewById(R.id.rvReferrals);
        rvReferrals.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReferralHistoryAdapter(new ArrayList<>());
        rvReferrals.setAdapter(adapter);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnShareGeneral).setOnClickListener(v -> shareCode());

        // With no stored token the header is just "Bearer "; the same string goes to both
        // requests.
        String token = "Bearer " + getSharedPreferences("client_prefs", Context.MODE_PRIVATE).getString("api_token", "");
        loadCode(token);
        loadHistory(token);
    }

    private void shareCode() {
        if (referralCode == null) {
            Toast.makeText(this, "Referral code not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SEND with text/plain, shown through a chooser, lets the user pick any app that
        // accepts shared text.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "Book trusted home services with Zenrovio. Use my code "
                + referralCode + " when you sign up.");
        startActivity(Intent.createChooser(send, "Share your code"));
    }

    private void loadCode(String token) {
        ClientApiClient.getApi(this).getProfile(token).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // A refused answer or an empty code leaves referralCode null and the code view
                // unchanged, with no message; only a network failure toasts.
                if (response.isSuccessful() && response.body() != null && response.body().success
                        && response.body().referralCode != null && !response.body().referralCode.isEmpty()) {
                    referralCode = response.body().referralCode;
                    tvReferralCode.setText(referralCode);
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                Toast.makeText(ClientReferralActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadHistory(String token) {
        ClientApiClient.getApi(this).getReferralHistory(token).enqueue(new Callback<ReferralHistoryResponse>() {
            @Override
            public void onResponse(Call<ReferralHistoryResponse> call, Response<ReferralHistoryResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().success
                        && response.body().history != null) {
                    // The count is the size of the returned list, so three entries read 3 friends
                    // joined.
                    adapter.updateData(response.body().history);
                    tvReferralCount.setText(response.body().history.size() + " friends joined");
                }
            }

            @Override
            public void onFailure(Call<ReferralHistoryResponse> call, Throwable t) {}
        });
    }
}
