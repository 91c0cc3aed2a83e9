/*
 * Shows a searchable, category-filtered list of beauty services and opens a detail sheet from
 * which the user can start a booking. On view creation it fills the list from bundled local data,
 * builds category tabs and renders at once, then fetches services and categories from the backend
 * and merges them into the same master list before re-rendering. Every search keystroke, tab click
 * and completed fetch goes through filterAndShow, which rebuilds the visible list from
 * allServices, the selected slug and the search text. Cart quantities are read from the shared
 * CartManager singleton on setup, on each quantity change and on every resume.
 */
package com.zenrovio.app.fragments.client;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.zenrovio.app.BookingActivity;
import com.zenrovio.app.ClientMainActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.adapters.client.ServicesFullAdapter;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.CategoriesResponse;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.CartManager;
import com.zenrovio.app.utils.LocalServicesData;
import com.zenrovio.app.utils.ServiceImageHelper;
import com.zenrovio.app.utils.ThemeHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ClientBeauticianFragment — Full service detail listing for Beautician services,
 * scoped to beautician-related (beauty) categories only.
 */
public class ClientBeauticianFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private EditText etSearch;
    private LinearLayout categoryTabsContainer;
    private RecyclerView rvServices;
    private View loadingPlaceholder, emptyState;
    private TextView tvServicesCount, tabAll;

    /**
     * Master list that every filter pass reads; it starts as the local data and is updated in
     * place and extended by mergeOnlineServices.
     */
    private List<ServicesResponse.ServiceItem> allServices = new ArrayList<>();
    /**
     * A null or empty slug, or the slug "beautician-services", means no category filter in
     * filterAndShow.
     */
    private String selectedCategorySlug = null;
    private String preSelectedCategorySlug = null;
    private ServicesFullAdapter servicesAdapter;

    /**
     * Holds only the generated category tabs, not tabAll, so selectCategoryTab can restyle them by
     * reference; it is cleared whenever the tabs are rebuilt.
     */
    private List<TextView> categoryTabs = new ArrayList<>();

    private static final String COLOR_TAB_ACTIVE_TEXT = "#FFFFFF";
    private static final String COLOR_TAB_INACTIVE_TEXT = "#DB2777";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_beautician, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh cart state every time the user returns to this tab
        if (servicesAdapter != null) {
            // The cart can change while another tab is shown, so the adapter's quantity badges are
            // reloaded from CartManager on every resume; before onViewCreated has built the
            // adapter this is skipped.
            servicesAdapter.updateCartQuantities(CartManager.getInstance().getCartQuantities());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The slug is read before bindViews runs, because bindViews styles tabAll as active
            // only when no slug was preselected.
            preSelectedCategorySlug = args.getString("category_slug", null);
            if (preSelectedCategorySlug != null && !preSelectedCategorySlug.isEmpty()) {
                selectedCategorySlug = preSelectedCategorySlug;
            }
        }

        bindViews(view);
        applyDarkMode(view);
        setupSearch();

        // Show local data immediately so no flash
        allServices = LocalServicesData.getLocalServices();
        buildCategoryTabs(LocalServicesData.getBeauticianCategories());
        // Must run before filterAndShow, which calls setData on the adapter created here.
        setupServicesList();
        filterAndShow();

        // Then sync with backend in background
        loadAllData();
    }

    private void bindViews(View root) {
        swipeRefresh = root.findViewById(R.id.servicesSwipeRefresh);
        etSearch = root.findViewById(R.id.etServicesSearch);
        categoryTabsContainer = root.findViewById(R.id.categoryTabsContainer);
        rvServices = root.findViewById(R.id.rvServicesList);
        loadingPlaceholder = root.findViewById(R.id.servicesLoadingPlaceholder);
        emptyState = root.findViewById(R.id.servicesEmptyState);
        tvServicesCount = root.findViewById(R.id.tvServicesCount);
        tabAll = root.findViewById(R.id.tabAll);

        View btnBeauticianBack = root.findViewById(R.id.btnBeauticianBack);
        if (btnBeauticianBack != null) {
            btnBeauticianBack.setOnClickListener(v -> {
                // The back button only switches to the home tab when the host is
                // ClientMainActivity; in any other host the click does nothing.
                if (getActivity() instanceof ClientMainActivity) {
                    ((ClientMainActivity) getActivity()).switchToTab(R.id.nav_client_home);
                }
            });
        }

        if (tabAll != null) {
            // Passing null for both tab and slug selects the All filter.
            tabAll.setOnClickListener(v -> selectCategoryTab(null, null));
            boolean isDark = ThemeHelper.isDarkMode(getContext());
            updateTabStyle(tabAll, selectedCategorySlug == null, isDark);
        }

        if (swipeRefresh != null) {
            // A pull to refresh reruns the same backend fetch and merge as the initial load.
            swipeRefresh.setOnRefreshListener(this::loadAllData);
            swipeRefresh.setColorSchemeColors(0xFFDB2777, 0xFFEC4899);
        }
    }

    private void setupSearch() {
        if (etSearch == null) return;
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every text change, not after editing ends, so the list narrows
                // as the user types.
                filterAndShow();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void setupServicesList() {
        if (rvServices == null) return;

        rvServices.setLayoutManager(new LinearLayoutManager(getContext()));
        servicesAdapter = new ServicesFullAdapter(allServices, new ServicesFullAdapter.OnServiceAddListener() {
            @Override
            public void onServiceDetail(ServicesResponse.ServiceItem service) {
                showBookingDialog(service);
            }

            @Override
            public void onQuantityChanged(ServicesResponse.ServiceItem service, int quantity) {
                // The cart is updated first and the whole quantity map is then pushed back to the
                // adapter, so every row, not only the changed one, reflects the cart.
                com.zenrovio.app.utils.CartManager.getInstance().setQuantity(service, quantity);
                servicesAdapter.updateCartQuantities(
                    com.zenrovio.app.utils.CartManager.getInstance().getCartQuantities());
            }
        });

        // Set initial cart quantities so buttons reflect cart state on first load
        servicesAdapter.updateCartQuantities(
                com.zenrovio.app.utils.CartManager.getInstance().getCartQuantities());
        rvServices.setAdapter(servicesAdapter);
        rvServices.setNestedScrollingEnabled(false);
    }

    // ─── Data Loading ─────────────────────────────────────────────────────────
    private void loadAllData() {
        // With nothing to show yet the full placeholder hides the list; otherwise the existing
        // list stays visible and only the refresh spinner turns on.
        if (allServices.isEmpty()) {
            showLoading(true);
        } else {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
        }

        ClientApiClient.getApi(requireContext()).getServices().enqueue(new Callback<ServicesResponse>() {
            @Override
            public void onResponse(@NonNull Call<ServicesResponse> call, @NonNull Response<ServicesResponse> response) {
                // The callback can arrive after the fragment is detached, so UI work is skipped
                // when it is no longer added.
                if (!isAdded()) return;
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                showLoading(false);

                // A failed call, an error status, a null body or success set to false all leave
                // the current list and tabs unchanged.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    mergeOnlineServices(response.body().services);

                    List<CategoriesResponse.CategoryItem> onlineCats = response.body().categories;
                    if (onlineCats != null && !onlineCats.isEmpty()) {
                        // Filter to beautician categories if they come back from online API
                        List<CategoriesResponse.CategoryItem> beautyCats = new ArrayList<>();
                        for (CategoriesResponse.CategoryItem c : onlineCats) {
                            // Only beauty categories become tabs, and "beautician-services" is
                            // left out because filterAndShow treats that slug the same as All.
                            if (LocalServicesData.isBeauticianCategory(c.slug)
                                    && !c.slug.equals("beautician-services")) {
                                beautyCats.add(c);
                            }
                        }
                        if (!beautyCats.isEmpty()) {
                            // Clearing the container also removes tabAll, so it is added back
                            // first to keep All as the leftmost tab before the online tabs are
                            // appended.
                            categoryTabsContainer.removeAllViews();
                            categoryTabsContainer.addView(tabAll);
                            buildCategoryTabs(beautyCats);
                        }
                    }

                    // Rendering again applies the merged data with the current category and search
                    // text.
                    filterAndShow();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ServicesResponse> call, @NonNull Throwable t) {
                if (!isAdded()) return;
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                showLoading(false);
            }
        });
    }

    /**
     * Reconciles backend services into allServices in two passes: matching local entries are
     * updated in place, then unmatched backend entries in beauty categories are appended.
     */
    private void mergeOnlineServices(List<ServicesResponse.ServiceItem> onlineList) {
        if (onlineList == null || onlineList.isEmpty()) return;

        // Update matching local services with server IDs, prices and images
        for (ServicesResponse.ServiceItem localSvc : allServices) {
            for (ServicesResponse.ServiceItem onlineSvc : onlineList) {
                // A service matches when the ids are equal or, failing that, the names are equal
                // ignoring case; the break means only the first matching backend entry is applied
                // to each local service.
                if ((localSvc.id != null && localSvc.id.equals(onlineSvc.id)) ||
                        (localSvc.name != null && localSvc.name.equalsIgnoreCase(onlineSvc.name))) {
                    // Price, old price, id and image are copied as they are, so a local service
                    // matched by name takes on the server id and a null image from the server
                    // replaces the local one.
                    localSvc.price = onlineSvc.price;
                    localSvc.oldPrice = onlineSvc.oldPrice;
                    localSvc.id = onlineSvc.id;
                    localSvc.image = onlineSvc.image;
                    break;
                }
            }
        }

        // Append any beautician services from backend not covered locally
        for (ServicesResponse.ServiceItem onlineSvc : onlineList) {
            // Backend services outside beauty categories are never appended, though the first pass
            // can still update a local entry that matches one of them.
            if (!LocalServicesData.isBeauticianCategory(onlineSvc.category)) continue;
            boolean found = false;
            for (ServicesResponse.ServiceItem localSvc : allServices) {
                if ((localSvc.id != null && localSvc.id.equals(onlineSvc.id)) ||
                        (localSvc.name != null && localSvc.name.equalsIgnoreCase(onlineSvc.name))) {
                    found = true;
                    break;
                }
            }
            // The same id-or-name test as the first pass keeps an already matched service from
            // being added twice; appended items also take part in the checks for later backend
            // entries.
            if (!found) allServices.add(onlineSvc);
        }
    }

    // ─── Dialogs & Updates ──────────────────────────────────────────────────

    private void showBookingDialog(ServicesResponse.ServiceItem service) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_service_detail_sheet, null);
        dialog.setContentView(view);

        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            View bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Making the sheet container transparent lets the inflated layout's own background
                // show instead of the default sheet background.
                bottomSheet.setBackgroundResource(android.R.color.transparent);
            }
        });

        ImageView imgService = view.findViewById(R.id.imgSheetService);
        TextView tvCategory = view.findViewById(R.id.tvSheetCategory);
        TextView tvName = view.findViewById(R.id.tvSheetServiceName);
        TextView tvPrice = view.findViewById(R.id.tvSheetPrice);
        TextView tvOldPrice = view.findViewById(R.id.tvSheetOldPrice);
        TextView tvRating = view.findViewById(R.id.tvSheetRating);
        TextView tvReviews = view.findViewById(R.id.tvSheetReviews);
        TextView tvWarranty = view.findViewById(R.id.tvSheetWarranty);
        LinearLayout bulletContainer = view.findViewById(R.id.bulletPointsContainer);
        Button btnBookNow = view.findViewById(R.id.btnSheetBookNow);

        // Image
        String imageUrl;
        if (service.image != null && !service.image.isEmpty()) {
            // A server image path is joined to a fixed host, and a slash is added only when the
            // path lacks one: "uploads/a.jpg" and "/uploads/a.jpg" both give the host followed by
            // "/uploads/a.jpg".
            imageUrl = "https://app-host.example" + (service.image.startsWith("/") ? "" : "/") + service.image;
        } else {
            // With no server image, ServiceImageHelper builds the URL from id, name and category.
            imageUrl = ServiceImageHelper.getServiceImageUrl(service.id, service.name, service.category);
        }

        if (imgService != null) {
            // The corner radius is 12dp in pixels; at density 3.0 it is 36px.
            int radiusPx = (int) (12 * getResources().getDisplayMetrics().density);
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.bg_cat_beautician)
                    .error(R.drawable.bg_cat_beautician)
                    .transform(new CenterCrop(), new RoundedCorners(radiusPx))
                    .into(imgService);
        }

        // Texts
        if (tvCategory != null) {
            // Hyphens in the slug become spaces, so "hair-care" shows as "hair care"; a null
            // category shows "Beautician".
            String catName = service.category != null ? service.category.replace("-", " ") : "Beautician";
            tvCategory.setText(catName);
            tvCategory.setTextColor(Color.parseColor("#DB2777"));
        }
        if (tvName != null) tvName.setText(service.name);
        if (tvPrice != null) tvPrice.setText("Rs " + service.price);
        if (tvOldPrice != null) {
            // The struck-through old price is shown only when it is strictly higher than the
            // current price; an equal or lower value hides it.
            if (service.oldPrice > service.price) {
                tvOldPrice.setText("Rs " + service.oldPrice);
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setVisibility(View.VISIBLE);
            } else {
                tvOldPrice.setVisibility(View.GONE);
            }
        }

        // A null rating falls back to the fixed text "4.9".
        if (tvRating != null) tvRating.setText(service.rating != null ? service.rating : "4.9");
        if (tvReviews != null) tvReviews.setText("(" + service.reviews + " reviews)");

        if (tvWarranty != null) {
            String cat = service.category != null ? service.category.toLowerCase() : "";
            // The match ignores case, and a null category becomes an empty string, which never
            // contains "repair", so the warranty line stays hidden.
            if (cat.contains("repair")) {
                tvWarranty.setText("20 days warranty");
                tvWarranty.setVisibility(View.VISIBLE);
            } else {
                tvWarranty.setVisibility(View.GONE);
            }
        }

        // Bullet Points
        if (bulletContainer != null) {
            bulletContainer.removeAllViews();
            List<String> descList = service.descriptionList;
            if (descList == null || descList.isEmpty()) {
                // This path relies on getDescription returning non-null, since isEmpty is called
                // on it directly.
                String d = service.getDescription();
                if (!d.isEmpty()) {
                    // The description is split on the exact separator " • " with its spaces, so
                    // "Cleanse • Tone" gives two bullets, "Cleanse" and "Tone".
                    descList = Arrays.asList(d.split(" • "));
                }
            }

            // When there is neither a list nor a non-empty description, the container is left
            // empty.
            if (descList != null) {
                for (String bullet : descList) {
                    TextView tvBullet = new TextView(getContext());
                    tvBullet.setText("• " + bullet);
                    tvBullet.setTextColor(Color.parseColor("#4B5563"));
                    tvBullet.setTextSize(13f);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each bullet is spaced 6dp below the one before it, converted to whole
                    // pixels.
                    lp.topMargin = (int) (6 * getResources().getDisplayMetrics().density);
                    tvBullet.setLayoutParams(lp);
                    bulletContainer.addView(tvBullet);
                }
            }
        }

        // Book Now
        if (btnBookNow != null) {
            btnBookNow.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#DB2777")));
            btnBookNow.setOnClickListener(v -> {
                // The sheet is dismissed before the booking screen starts, so it is not still
                // showing when the user returns.
                dialog.dismiss();
                Intent intent = new Intent(requireActivity(), BookingActivity.class);
                intent.putExtra("service_id", service.id);
                intent.putExtra("service_name", service.name);
                intent.putExtra("service_price", service.price);
                intent.putExtra("service_category", service.category);
                if (service.image != null) {
                    // The raw image path is passed, not the full URL built above, and the extra is
                    // left out when the path is null.
                    intent.putExtra("service_image", service.image);
                }
                startActivity(intent);
            });
        }

        dialog.show();
    }

    /**
     * Rebuilds the visible list from allServices by applying, in order, the beauty-category check,
     * the selected slug and the search text, then either shows the result with its count or shows
     * the empty state.
     */
    private void filterAndShow() {
        if (allServices == null || allServices.isEmpty()) {
            showEmpty();
            return;
        }

        // The query is trimmed and lowercased, so "  Facial " becomes "facial" and matches a
        // service named "Gold Facial".
        String query = etSearch != null ? etSearch.getText().toString().trim().toLowerCase() : "";

        List<ServicesResponse.ServiceItem> filtered = new ArrayList<>();
        for (ServicesResponse.ServiceItem svc : allServices) {
            if (!LocalServicesData.isBeauticianCategory(svc.category)) continue;
            if (selectedCategorySlug != null && !selectedCategorySlug.isEmpty()
                    && !selectedCategorySlug.equals("beautician-services")
                    && !selectedCategorySlug.equals(svc.category)) continue;
            if (!query.isEmpty()) {
                // Search checks only the service name; a service with a null name is dropped
                // whenever a query is set.
                if (svc.name == null || !svc.name.toLowerCase().contains(query)) continue;
            }
            filtered.add(svc);
        }

        if (filtered.isEmpty()) {
            showEmpty();
        } else {
            // The adapter receives the filtered copy, so allServices itself is never narrowed by
            // filtering.
            servicesAdapter.setData(filtered);
            rvServices.setVisibility(View.VISIBLE);
            if (emptyState != null) emptyState.setVisibility(View.GONE);
            if (tvServicesCount != null) {
                tvServicesCount.setText(filtered.size() + " services");
            }
        }
    }

    /**
     * Appends a tab for each category after whatever the container already holds, so callers clear
     * it first when rebuilding; a tab starts active only when its slug equals the selected slug,
     * which is how a preselected slug from the arguments gets highlighted.
     */
    private void buildCategoryTabs(List<CategoriesResponse.CategoryItem> categories) {
        if (categoryTabsContainer == null || getContext() == null) return;

        categoryTabs.clear();
        boolean isDark = ThemeHelper.isDarkMode(getContext());

        for (CategoriesResponse.CategoryItem cat : categories) {
            String slug = cat.slug;
            // A category with a null name still gets a tab labelled "Category".
            String name = cat.name != null ? cat.name : "Category";

            TextView tab = makeCategoryTab(name);
            // The lambda captures this tab and its slug, so each click selects exactly the
            // category it was built for.
            tab.setOnClickListener(v -> selectCategoryTab(tab, slug));

            categoryTabsContainer.addView(tab);
            categoryTabs.add(tab);

            boolean isActive = (selectedCategorySlug != null && selectedCategorySlug.equals(slug));
            updateTabStyle(tab, isActive, isDark);
        }
    }

    /**
     * Creates one tab 36dp tall with an 8dp end margin and 18dp horizontal padding, styled as
     * inactive until buildCategoryTabs or a click marks it active.
     */
    private TextView makeCategoryTab(String label) {
        TextView tab = new TextView(requireContext());
        tab.setText(label);
        tab.setTextSize(13);
        tab.setGravity(Gravity.CENTER);

        // Scaled by the float density, so at density 2.75 the tab height is 99px.
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (36 * dp));
        lp.setMarginEnd((int) (8 * dp));
        tab.setLayoutParams(lp);
        tab.setPadding((int) (18 * dp), 0, (int) (18 * dp), 0);
        boolean isDark = ThemeHelper.isDarkMode(getContext());
        updateTabStyle(tab, false, isDark);
        return tab;
    }

    /**
     * Tabs are compared by reference, so only the clicked instance turns active; a null tab
     * activates only tabAll. The list is then filtered again with the current search text.
     */
    private void selectCategoryTab(TextView selectedTab, String slug) {
        selectedCategorySlug = slug;
        boolean isDark = ThemeHelper.isDarkMode(getContext());

        if (tabAll != null) updateTabStyle(tabAll, selectedTab == null, isDark);

        for (TextView tab : categoryTabs) {
            updateTabStyle(tab, tab == selectedTab, isDark);
        }

        filterAndShow();
    }

    private void showLoading(boolean show) {
        // Hiding the placeholder does not reveal the list or the empty state; filterAndShow or
        // showEmpty decides which of them is shown afterwards.
        if (loadingPlaceholder != null)
            loadingPlaceholder.setVisibility(show ? View.VISIBLE : View.GONE);
        if (rvServices != null && show) rvServices.setVisibility(View.GONE);
        if (emptyState != null && show) emptyState.setVisibility(View.GONE);
    }

    /**
     * The adapter keeps its previous data and the list is only hidden, so a later non-empty filter
     * replaces it through setData.
     */
    private void showEmpty() {
        if (emptyState != null) emptyState.setVisibility(View.VISIBLE);
        if (rvServices != null) rvServices.setVisibility(View.GONE);
        if (tvServicesCount != null) tvServicesCount.setText("0 services");
    }

    /**
     * An active tab uses the active drawable and a fixed text colour; an inactive tab uses the
     * inactive drawable with colours that depend on dark mode.
     */
    private void updateTabStyle(TextView tab, boolean isActive, boolean isDark) {
        if (isActive) {
            tab.setBackgroundResource(R.drawable.bg_beauty_tab_active);
            tab.setTextColor(android.graphics.Color.parseColor(COLOR_TAB_ACTIVE_TEXT));
        } else {
            tab.setBackgroundResource(R.drawable.bg_beauty_tab_inactive);
            tab.setTextColor(android.graphics.Color.parseColor(isDark ? "#F472B6" : COLOR_TAB_INACTIVE_TEXT));
            Drawable bg = tab.getBackground();
            if (bg instanceof GradientDrawable) {
                // mutate gives this tab its own copy of the drawable state, so recolouring it does
                // not change other views that load the same drawable resource.
                GradientDrawable gd = (GradientDrawable) bg.mutate();
                float d = getResources().getDisplayMetrics().density;
                if (isDark) {
                    gd.setColor(android.graphics.Color.parseColor("#3F1E2C"));
                    // The stroke width is 1dp truncated to whole pixels, so at density 0.75 it
                    // becomes 0px and no border is drawn.
                    gd.setStroke((int)(1 * d), android.graphics.Color.parseColor("#852252"));
                } else {
                    gd.setColor(android.graphics.Color.parseColor("#FDF2F8"));
                    gd.setStroke((int)(1 * d), android.graphics.Color.parseColor("#FBCFE8"));
                }
            }
        }
    }

    private void applyDarkMode(View view) {
    }
}
