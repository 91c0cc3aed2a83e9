/*
 * Shows the signed-in client's profile screen: name, phone, email, wallet balance and avatar, plus
 * a menu that opens other screens, web pages, a theme switch and logout. When the view is created
 * it binds views, wires clicks and then loads the profile. The profile comes first from the
 * "client_prefs" SharedPreferences and then from the profile API, whose result overwrites both the
 * screen and the stored user_* keys. That preferences file is the state shared across the class:
 * the login flag, token, cached names, a locally edited name and the avatar URI all live there,
 * and logout clears it in one step. Avatar picking goes out and comes back through
 * onActivityResult with request code 1001.
 */
package com.zenrovio.app.fragments.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrovio.app.R;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.ProfileResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer and tab actions call into the host activity only when it is a ClientMainActivity; under
 * any other host those taps do nothing.
 */
public class ClientProfileFragment extends Fragment {

    /**
     * Header text views filled by applyProfileData; a view may be null if the layout lacks its id,
     * so every use is null-checked.
     */
    private TextView tvName, tvPhone, tvEmail, tvWalletBalance;
    private TextView tvStatTotal, tvStatCompleted, tvStatActive;
    /**
     * Menu rows are bound in bindViews and given listeners in setupMenuClicks, so binding must
     * come first or every row is still null and gets no listener.
     */
    private LinearLayout menuWallet, menuMyBookings, menuAddresses, menuChangePassword,
                         menuReferral, menuCoupons, menuHelp, menuPrivacyPolicy, menuAbout;
    private Switch switchDarkMode;
    /**
     * In guest mode loadProfile relabels this button "Login" and replaces its logout listener.
     */
    private Button btnLogout;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: bindViews fills the fields that setupMenuClicks reads, and loadProfile
        // runs last so that for a guest its Login listener replaces the logout listener set just
        // before.
        bindViews(view);
        setupMenuClicks();
        loadProfile();
    }

    private void bindViews(@NonNull View root) {
        // Optional views are looked up and null-checked, so the layout may omit these ids without
        // a crash.
        View btnOpenDrawer = root.findViewById(R.id.btnOpenDrawer);
        if (btnOpenDrawer != null) {
            btnOpenDrawer.setOnClickListener(v -> {
                if (getActivity() instanceof com.zenrovio.app.ClientMainActivity) {
                    ((com.zenrovio.app.ClientMainActivity) getActivity()).openDrawer();
                }
            });
        }

        tvName       = root.findViewById(R.id.tvClientProfileName);
        tvPhone      = root.findViewById(R.id.tvClientProfilePhone);
        tvEmail      = root.findViewById(R.id.tvClientProfileEmail);
        tvWalletBalance = root.findViewById(R.id.tvClientWalletBalance);
        menuWallet          = root.findViewById(R.id.menuWallet);
        menuMyBookings      = root.findViewById(R.id.menuMyBookings);
        menuAddresses       = root.findViewById(R.id.menuAddresses);
        menuChangePassword  = root.findViewById(R.id.menuChangePassword);
        menuReferral        = root.findViewById(R.id.menuReferral);
        menuCoupons         = root.findViewById(R.id.menuCoupons);
        menuHelp            = root.findViewById(R.id.menuHelp);
        menuPrivacyPolicy   = root.findViewById(R.id.menuPrivacyPolicy);
        menuAbout           = root.findViewById(R.id.menuAbout);
        switchDarkMode      = root.findViewById(R.id.switchDarkMode);
        btnLogout           = root.findViewById(R.id.btnClientLogout);

        LinearLayout menuBecomeDealer = root.findViewById(R.id.menuBecomeDealer);
        if (menuBecomeDealer != null) {
            menuBecomeDealer.setOnClickListener(v ->
                startActivity(new Intent(getActivity(), com.zenrovio.app.DealerSignupActivity.class))
            );
        }

        View btnEditProfile = root.findViewById(R.id.btnClientEditProfile);
        if (btnEditProfile != null) {
            btnEditProfile.setOnClickListener(v -> showEditNameDialog());
        }

        // ── Avatar Upload ─────────────────────────────────────────
        View btnEditAvatar = root.findViewById(R.id.btnClientEditAvatar);
        if (btnEditAvatar != null) {
            btnEditAvatar.setOnClickListener(v -> {
                // A document is picked so that its read grant can be kept across restarts.
                Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*");
                // 1001 is the request code onActivityResult checks to recognise the result of this
                // avatar pick.
                startActivityForResult(pickIntent, 1001);
            });
        }
    }

    private void setupMenuClicks() {
        if (menuWallet != null)
            menuWallet.setOnClickListener(v -> {
                android.content.Intent intent = new android.content.Intent(getActivity(), com.zenrovio.app.ClientWalletActivity.class);
                startActivity(intent);
            });

        if (menuMyBookings != null)
            menuMyBookings.setOnClickListener(v -> {
                // Bookings live in a tab of the host activity, so this switches tabs instead of
                // starting a new screen.
                if (getActivity() instanceof com.zenrovio.app.ClientMainActivity) {
                    ((com.zenrovio.app.ClientMainActivity) getActivity()).switchToTab(R.id.nav_client_bookings);
                }
            });

        if (menuAddresses != null)
            menuAddresses.setOnClickListener(v -> {
                android.content.Intent intent = new android.content.Intent(getActivity(), com.zenrovio.app.ClientAddressesActivity.class);
                startActivity(intent);
            });

        if (menuChangePassword != null)
            menuChangePassword.setOnClickListener(v -> {
                android.content.Intent intent = new android.content.Intent(getActivity(), com.zenrovio.app.ClientChangePasswordActivity.class);
                startActivity(intent);
            });

        if (menuReferral != null)
            menuReferral.setOnClickListener(v -> {
                android.content.Intent intent = new android.content.Intent(getActivity(), com.zenrovio.app.ClientReferralActivity.class);
                startActivity(intent);
            });

        if (menuCoupons != null)
            menuCoupons.setOnClickListener(v ->
                startActivity(new android.content.Intent(getActivity(), com.zenrovio.app.ClientCouponsActivity.class)));

        if (menuHelp != null)
            menuHelp.setOnClickListener(v -> {
                android.content.Intent browserIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://company.example/support.php"));
                startActivity(browserIntent);
            });

        if (menuAbout != null)
            menuAbout.setOnClickListener(v -> {
                android.content.Intent browserIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://company.example/terms.php"));
                startActivity(browserIntent);
            });

        if (menuPrivacyPolicy != null)
            menuPrivacyPolicy.setOnClickListener(v -> {
                android.content.Intent browserIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://company.example/privacy-policy.php"));
                startActivity(browserIntent);
            });

        if (switchDarkMode != null) {
            // The switch is set to the stored theme before its listener is attached, so this
            // initial setChecked does not save the theme or recreate the activity.
            boolean isDark = com.zenrovio.app.utils.ThemeHelper.isDarkMode(requireContext());
            switchDarkMode.setChecked(isDark);
            switchDarkMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The choice is saved first, then the activity is recreated to apply it; the
                // fragment is rebuilt and onViewCreated runs again, reloading the profile.
                com.zenrovio.app.utils.ThemeHelper.setDarkMode(requireContext(), isChecked);
                if (getActivity() != null) {
                    getActivity().recreate();
                }
            });
        }
        if (btnLogout != null) btnLogout.setOnClickListener(v -> showLogoutConfirm());
    }

    private void loadProfile() {
        SharedPreferences prefs = requireActivity().getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
        boolean isLoggedIn = prefs.getBoolean("is_logged_in", false);

        if (!isLoggedIn) {
            // Not logged in - show guest UI and a Login button
            applyProfileData("Guest User", "Tap to Login", "", 0, 0, 0, 0.0);
            if (btnLogout != null) {
                btnLogout.setText("Login");
                btnLogout.setOnClickListener(v -> {
                    startActivity(new android.content.Intent(requireActivity(), com.zenrovio.app.LoginActivity.class));
                });
            }
            return;
        }

        // With no stored token this is an empty string, so the header sent is "Bearer " with
        // nothing after it.
        String token = prefs.getString("api_token", "");
        
        // Show cached data instantly ('client_*' keys first, then 'user_*')
        String cachedName  = prefs.getString("client_name",  prefs.getString("user_name",  "Fixer Client"));
        String cachedPhone = prefs.getString("client_phone", prefs.getString("user_phone", ""));
        String cachedEmail = prefs.getString("client_email", prefs.getString("user_email", ""));
        // The wallet shows zero until the API answers.
        applyProfileData(cachedName, cachedPhone, cachedEmail, -1, -1, -1, 0.0);

        // Then fetch from API and silently keep SharedPreferences in sync
        ClientApiClient.getApi(requireContext()).getProfile("Bearer " + token).enqueue(new Callback<ProfileResponse>() {
            @Override public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // The reply may arrive after the fragment has left its activity; returning here
                // avoids requireActivity and view updates on a detached fragment.
                if (!isAdded()) return;
                // Only an HTTP success whose body also reports success is used; any other reply,
                // and any network failure, leaves the cached values on screen.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    ProfileResponse pr = response.body();
                    // ── Keep SharedPreferences synced ──
                    prefs.edit()
                        .putString("user_name",  pr.fullName != null ? pr.fullName : "")
                        .putString("user_phone", pr.phone    != null ? pr.phone    : "")
                        .putString("user_email", pr.email    != null ? pr.email    : "")
                        .apply();
                    // Server values replace the cached ones on screen, including a locally edited
                    // name, although client_name itself is not overwritten here.
                    applyProfileData(pr.fullName, pr.phone, pr.email,
                        pr.totalBookings, pr.completedBookings, pr.activeBookings, pr.walletBalance);
                }
            }
            @Override public void onFailure(Call<ProfileResponse> call, Throwable t) {}
        });
    }

    /**
     * Returns at once when the fragment is not attached, because the avatar step below needs
     * requireActivity and requireView.
     */
    private void applyProfileData(String name, String phone, String email, int total, int completed, int active, double wallet) {
        if (!isAdded()) return;
        // A null or empty name shows the fallback name, while a null or empty phone leaves the
        // phone text blank.
        if (tvName != null)  tvName.setText(name != null && !name.isEmpty() ? name : "Fixer Client");
        if (tvPhone  != null) tvPhone.setText(phone != null && !phone.isEmpty() ? phone : "");
        if (tvEmail != null) {
            if (email != null && !email.isEmpty()) {
                tvEmail.setText(email);
                tvEmail.setVisibility(View.VISIBLE);
            } else {
                tvEmail.setVisibility(View.GONE);
            }
        }
        
        if (tvWalletBalance != null) {
            // The cast drops the fraction toward zero, so a balance of 1234.99 shows as "Rs. 1234"
            // and -5.7 as "Rs. -5".
            tvWalletBalance.setText("Rs. " + (int)wallet);
        }
        

        // ── Restore saved avatar ────────────────────────────────────
        try {
            // The avatar is reloaded on every call, so both the cached pass and the API pass
            // redraw it; any exception, such as a lost read grant or a missing view, is swallowed
            // and the current image stays.
            SharedPreferences prefs = requireActivity().getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
            String savedAvatar = prefs.getString("client_avatar", null);
            if (savedAvatar != null) {
                android.net.Uri avatarUri = android.net.Uri.parse(savedAvatar);
                androidx.appcompat.widget.AppCompatImageView avatarImg = requireView().findViewById(R.id.clientAvatarImg);
                if (avatarImg != null) {
                    avatarImg.setImageURI(avatarUri);
                    // Padding is cleared so the photo fills the whole image view.
                    avatarImg.setPadding(0, 0, 0, 0);
                }
            }
        } catch (Exception ignored) {}
    }

    // ── Edit Name Dialog ────────────────────────────────────────────
    private void showEditNameDialog() {
        if (getContext() == null) return;
        SharedPreferences prefs = requireActivity().getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
        // Same lookup order as the cached display but with an empty fallback, so the field starts
        // blank when no name is stored.
        String currentName = prefs.getString("client_name", prefs.getString("user_name", ""));

        android.app.Dialog dialog = new android.app.Dialog(getContext());
        dialog.setContentView(R.layout.dialog_edit_name);
        // A transparent window background means only the dialog layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));

        com.google.android.material.textfield.TextInputEditText etEditName = dialog.findViewById(R.id.etEditName);
        TextView btnCancel = dialog.findViewById(R.id.btnCancelName);
        android.widget.Button btnSave = dialog.findViewById(R.id.btnSaveName);

        etEditName.setText(currentName);
        // Puts the cursor after the existing name so typing appends.
        etEditName.setSelection(etEditName.getText().length());

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnSave.setOnClickListener(v -> {
            String newName = etEditName.getText().toString().trim();
            // Blank or whitespace-only input saves nothing, but the dialog still closes.
            if (!newName.isEmpty()) {
                // The new name is stored only in preferences and on screen; no API call is made,
                // so the next successful profile fetch shows the server's name again.
                prefs.edit()
                    .putString("client_name", newName)
                    .putString("user_name", newName)   // keep in sync
                    .apply();
                if (tvName != null) tvName.setText(newName);
                android.widget.Toast.makeText(getContext(), "Name updated!", android.widget.Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the avatar pick started in bindViews; a cancelled pick or a result without
        // data changes nothing.
        if (requestCode == 1001 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            android.net.Uri imageUri = data.getData();
            if (imageUri != null) {
                // Show in ImageView
                androidx.appcompat.widget.AppCompatImageView avatarImg = requireView().findViewById(R.id.clientAvatarImg);
                if (avatarImg != null) {
                    // The picked image is shown straight away, before its read grant is made
                    // persistent and its URI saved.
                    avatarImg.setImageURI(imageUri);
                    avatarImg.setPadding(0, 0, 0, 0);
                }
                // Persist URI string
                SharedPreferences prefs = requireActivity().getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
                // The URI is kept as a string under "client_avatar", with its read grant.
                // applyProfileData reads it back on each profile refresh.
                requireContext().getContentResolver().takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                prefs.edit().putString("client_avatar", imageUri.toString()).apply();
                android.widget.Toast.makeText(getContext(), "Profile picture updated!", android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showLogoutConfirm() {
        if (getContext() == null) return;
        // Only the positive button logs out; Cancel closes the dialog and nothing else happens.
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle("Logout").setMessage("Are you sure you want to logout?")
            .setPositiveButton("Logout", (d,w) -> performLogout())
            .setNegativeButton("Cancel", null).show();
    }

    private void performLogout() {
        // Clearing the whole file removes the login flag, token, cached profile, edited name and
        // avatar URI together, so the next loadProfile shows guest mode.
        requireActivity().getSharedPreferences("client_prefs", Context.MODE_PRIVATE).edit().clear().apply();
        com.zenrovio.app.api.ClientApiClient.reset();
        android.content.Intent intent = new android.content.Intent(requireActivity(), com.zenrovio.app.LoginActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the current task, so Back from the
        // login screen cannot return here.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Also tell server in the background
        ClientApiClient.getApi(requireContext()).logout().enqueue(new Callback<Void>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {}
            @Override public void onFailure(Call<Void> call, Throwable t) {}
        });
    }
}
