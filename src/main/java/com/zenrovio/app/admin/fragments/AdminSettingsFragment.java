/*
 * Admin settings screen with commission and tax fields, a save button and a choice between English
 * and Urdu. onCreateView fills the fields with fixed defaults through loadSettings, selects the
 * radio button that matches the language stored by LocaleHelper, and restarts the host activity
 * when the choice changes. saveSettings disables the button while an "update" request to the admin
 * API is in flight and enables it again in either callback.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrovio.app.R;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.StandardResponse;
import com.zenrovio.app.utils.LocaleHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminSettingsFragment extends Fragment {

    private TextInputEditText etCommission, etTax;
    private MaterialButton btnSave;
    private RadioGroup rgLanguage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_settings, container, false);

        etCommission = view.findViewById(R.id.etCommission);
        etTax = view.findViewById(R.id.etTax);
        btnSave = view.findViewById(R.id.btnSaveSettings);
        rgLanguage = view.findViewById(R.id.rgLanguage);

        // —
        btnSave.setOnClickListener(v -> saveSettings());

        loadSettings();

        // Language Setup
        String currentLang = LocaleHelper.getLanguage(getContext());
        // Any stored language other than "ur", including none at all, selects English.
        if ("ur".equals(currentLang)) {
            rgLanguage.check(R.id.rbUrdu);
        } else {
            rgLanguage.check(R.id.rbEnglish);
        }

        // The listener is attached only after the first check call, so selecting the button that
        // matches the current language does not trigger a restart.
        rgLanguage.setOnCheckedChangeListener((group, checkedId) -> {
            String newLang = (checkedId == R.id.rbUrdu) ? "ur" : "en";
            // Compares against the language read when the view was created; choosing the language
            // already in use does nothing.
            if (!newLang.equals(currentLang)) {
                LocaleHelper.setLocale(getContext(), newLang);
                Toast.makeText(getContext(), "Language changed. Restarting...", Toast.LENGTH_SHORT).show();
                // Restart the activity so the new locale takes effect
                if (getActivity() != null) {
                    // The activity's own intent is reused, and the activity is finished and
                    // started again so its resources reload under the new locale.
                    Intent intent = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    private void loadSettings() {
        // Fixed default values
        etCommission.setText("15");
        etTax.setText("0");
    }

    private void saveSettings() {
        // Disabling the button stops repeat submissions while the request is pending; both
        // callbacks restore it and its label.
        btnSave.setEnabled(false);
        btnSave.setText("Saving...");

        SharedPreferences prefs = requireActivity().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);

        ApiClient.getAdminApi(getContext()).manageSettings(token, adminId, "update").enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                // Skips the button update when the reply arrives after the fragment has been
                // detached.
                if (!isAdded()) return;
                btnSave.setEnabled(true);
                btnSave.setText("Save Settings");
                
                // The toasts below need a context, so the method returns early when there is none.
                if (getContext() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    Toast.makeText(getContext(), "Settings Saved Natively", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Failed to save settings", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                if (!isAdded()) return;
                btnSave.setEnabled(true);
                btnSave.setText("Save Settings");
                Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
