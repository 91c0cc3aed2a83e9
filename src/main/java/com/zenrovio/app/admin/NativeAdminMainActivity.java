/*
 * Hosts the admin screens in a single fragment container under a navigation drawer. Drawer choices
 * go through handleNavigation to loadFragment, which empties the back stack and replaces the
 * container. A search result is pushed with a back-stack entry, so Back returns to the screen
 * beneath it. Today's dashboard opens as a bottom sheet whose listener updates the drawer entry's
 * count. Logout removes the sign-in keys from fixer_prefs before restarting at the login screen.
 */
package com.zenrovio.app.admin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zenrovio.app.LoginActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.admin.fragments.AdminDashboardFragment;
import com.zenrovio.app.admin.fragments.AdminEarningsFragment;
import com.zenrovio.app.admin.fragments.AdminLiveMapFragment;
import com.zenrovio.app.admin.fragments.AdminMarketingFragment;
import com.zenrovio.app.admin.fragments.AdminOrdersFragment;
import com.zenrovio.app.admin.fragments.AdminRequestsFragment;
import com.zenrovio.app.admin.fragments.AdminSearchFragment;
import com.zenrovio.app.admin.fragments.AdminServicesFragment;
import com.zenrovio.app.admin.fragments.AdminSettingsFragment;
import com.zenrovio.app.admin.fragments.AdminVerificationsFragment;
import com.zenrovio.app.admin.fragments.TodayDashboardBottomSheet;
import com.zenrovio.app.utils.PdfExporter;
import com.google.android.material.navigation.NavigationView;

/**
 * The admin console: a drawer over the admin screens, all shown in R.id.fragment_container, with
 * search and PDF export in the toolbar menu. The dashboard comes first; its cards swap their own
 * screens into the same container.
 */
public class NativeAdminMainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_admin_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The drawer closes before the choice is handled. The boolean returned decides whether the
        // tapped item is shown as checked.
        navigationView.setNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            return handleNavigation(item);
        });
        // The header text is read from fixer_prefs once, when the activity is created.
        updateDrawerHeader();

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            loadFragment(new AdminDashboardFragment(), "Dashboard");
        }
    }

    private boolean handleNavigation(MenuItem item) {
        int id = item.getItemId();
        // Each screen entry builds a new fragment instance, so picking the current entry again
        // rebuilds it. The toolbar title is taken from the menu item's own title.
        if (id == R.id.nav_dashboard) {
            loadFragment(new AdminDashboardFragment(), item.getTitle());
        } else if (id == R.id.nav_orders) {
            loadFragment(new AdminOrdersFragment(), item.getTitle());
        } else if (id == R.id.nav_verifications) {
            loadFragment(new AdminVerificationsFragment(), item.getTitle());
        } else if (id == R.id.nav_requests) {
            loadFragment(new AdminRequestsFragment(), item.getTitle());
        } else if (id == R.id.nav_live_map) {
            loadFragment(new AdminLiveMapFragment(), item.getTitle());
        } else if (id == R.id.nav_earnings) {
            loadFragment(new AdminEarningsFragment(), item.getTitle());
        } else if (id == R.id.nav_marketing) {
            loadFragment(new AdminMarketingFragment(), item.getTitle());
        } else if (id == R.id.nav_services) {
            loadFragment(new AdminServicesFragment(), item.getTitle());
        } else if (id == R.id.nav_settings) {
            loadFragment(new AdminSettingsFragment(), item.getTitle());
        } else if (id == R.id.nav_today) {
            showTodayDashboard();
            // The sheet opens over the current screen, so the checked item stays where it was.
            return false;
        } else if (id == R.id.nav_logout) {
            // Returns false so the logout item is not shown as checked while the activity closes.
            logout();
            return false;
        } else {
            // Ids not handled above are not marked as selected.
            return false;
        }
        return true;
    }

    /**
     * Drawer screens replace each other without a back stack; only the dashboard cards and search
     * push theirs.
     */
    private void loadFragment(Fragment fragment, CharSequence title) {
        // Popping with a null name and the inclusive flag removes every back-stack entry. After a
        // drawer switch, Back can no longer bring up a screen pushed earlier by a dashboard card
        // or by search.
        getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    private void showTodayDashboard() {
        TodayDashboardBottomSheet sheet = new TodayDashboardBottomSheet();
        // The sheet reports its unread count through this listener, and the activity rewrites the
        // drawer entry's title from it.
        sheet.setListener(this::updateTodayCount);
        sheet.show(getSupportFragmentManager(), "today_dashboard");
    }

    /** Shows the number of today's unread items beside the drawer entry. */
    private void updateTodayCount(int count) {
        MenuItem today = navigationView.getMenu().findItem(R.id.nav_today);
        String title = "Today's Dashboard";
        // A count of 3 gives "Today's Dashboard (3)"; a count of zero or below restores the plain
        // title.
        today.setTitle(count > 0 ? title + " (" + count + ")" : title);
    }

    private void updateDrawerHeader() {
        // Only the first header view is used; a layout without a header leaves it untouched.
        View header = navigationView.getHeaderView(0);
        if (header == null) return;
        SharedPreferences prefs = getSharedPreferences("fixer_prefs", MODE_PRIVATE);
        TextView tvName = header.findViewById(R.id.tvAdminName);
        TextView tvEmail = header.findViewById(R.id.tvAdminEmail);
        tvName.setText("Admin");
        // The email field shows the stored user_phone value, or empty text when none is saved.
        tvEmail.setText(prefs.getString("user_phone", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The listener acts only when a query is submitted, not on each keystroke.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Orders, vendors, clients");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is trimmed before it reaches the search fragment, and the action view
                // collapses once the search opens.
                openSearch(query.trim());
                searchItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export_pdf) {
            PdfExporter.generateReport(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike loadFragment, this adds a back-stack entry and leaves the toolbar title as it is, so
     * Back returns to the screen that was showing. The query is passed in the fragment's arguments
     * under "query".
     */
    private void openSearch(String query) {
        AdminSearchFragment fragment = new AdminSearchFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Ends the admin session: the sign-in keys leave fixer_prefs (the app's other settings there
     * stay), so the next start goes to the login screen.
     */
    private void logout() {
        // apply writes to disk in the background, but later reads of these preferences in the same
        // process already see the removals.
        getSharedPreferences("fixer_prefs", MODE_PRIVATE).edit()
                .remove("is_logged_in").remove("is_admin").remove("is_dealer")
                .remove("api_token").remove("vendor_id").remove("user_id").remove("user_phone")
                .apply();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from the
        // login screen can't return to the admin console.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does Back pop a pushed
        // screen or leave the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
