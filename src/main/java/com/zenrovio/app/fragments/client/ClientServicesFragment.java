/*
 * Shows a searchable, category-filtered list of bookable services. It fills the list from
 * LocalServicesData at once, then merges in whatever the services API returns. onViewCreated reads
 * the arguments before binding views, because bindViews uses the pre-selected category to choose
 * between a category page (category name as title, back button, tabs row hidden) and a tab page
 * (All Services title with a tabs row). Search text changes, tab clicks and API replies all lead
 * to filterAndShow, which rebuilds the visible list from allServices and selectedCategorySlug.
 * Tapping a service opens a detail bottom sheet that launches BookingActivity, while quantity
 * changes go to the CartManager singleton and are read back into the adapter.
 */
package com.zenrovio.app.fragments.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zenrovio.app.BookingActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.adapters.client.ServicesFullAdapter;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.CategoriesResponse;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.LocalServicesData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All Services Fragment
 * Shows the requested category name in header.
 * No tabs shown when arriving from a specific category click.
 * Uses RecyclerView for the services list.
 */
public class ClientServicesFragment extends Fragment {

    // UI
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Search box; every text change re-runs filterAndShow, and it may be prefilled from the
     * search_query argument.
     */
    private EditText etSearch;
    /**
     * Holds the All tab plus the generated category tabs; when the API returns categories it is
     * emptied and rebuilt with the All tab first.
     */
    private LinearLayout categoryTabsContainer;
    private RecyclerView rvServices;
    /**
     * Made visible only by showLoading(true), which loadAllData calls only while no services are
     * held.
     */
    private View loadingPlaceholder;
    private View emptyState;
    private TextView tvServicesCount;
    /**
     * Fixed All tab from the layout; it is kept out of categoryTabs, so selectCategoryTab resets
     * it separately.
     */
    private TextView tabAll;

    // Data
    private ServicesFullAdapter servicesAdapter;
    /**
     * Master list that every filter reads from; it is replaced by the local list in onViewCreated
     * and then grown and updated in place by mergeOnlineServices, but never filtered itself.
     */
    private List<ServicesResponse.ServiceItem> allServices = new ArrayList<>();

    // State
    private String selectedCategorySlug = null;     // currently active filter
    /**
     * Non-empty only when opened from a category click; it decides the title, back button and
     * tabs-row visibility, while selectedCategorySlug, copied from it, is what filterAndShow
     * actually compares.
     */
    private String preSelectedCategorySlug = null;  // from the fragment arguments
    private String preSelectedCategoryName = null;  // display name for header

    /**
     * Hex strings parsed with Color.parseColor each time a tab's text colour is set;
     * makeCategoryTab also uses the inactive value for every newly built tab.
     */
    private static final String COLOR_TAB_ACTIVE_TEXT   = "#16A34A";
    private static final String COLOR_TAB_INACTIVE_TEXT = "#4B5563";

    // We keep a list of created category tabs so we can reset them all
    private List<TextView> categoryTabs = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_services, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore cart quantities when the fragment becomes visible again
        if (servicesAdapter != null) {
            // The cart lives in the CartManager singleton, so quantities changed on other screens
            // while this one was hidden are pushed into the adapter when it comes back; the null
            // check covers a setupServicesList that returned early without a list view.
            servicesAdapter.updateCartQuantities(com.zenrovio.app.utils.CartManager.getInstance().getCartQuantities());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read the pre-selected category from the arguments
        Bundle args = getArguments();
        if (args != null) {
            // The filter is copied from the slug only when it is non-empty, so an empty
            // category_slug behaves like no argument and the All view is shown.
            preSelectedCategorySlug = args.getString("category_slug", null);
            preSelectedCategoryName = args.getString("category_name", null);
            // Auto-select the tab corresponding to the clicked category
            if (preSelectedCategorySlug != null && !preSelectedCategorySlug.isEmpty()) {
                selectedCategorySlug = preSelectedCategorySlug;
            }
        }

        // bindViews must run after the arguments are read, since it reads the preSelected fields
        // to build the header; setupSearch follows so etSearch is already bound when the watcher
        // is attached.
        bindViews(view);
        setupSearch();
        
        // Open the keyboard automatically when requested
        if (args != null && args.getBoolean("focus_search", false) && etSearch != null) {
            etSearch.requestFocus();
            // The keyboard is requested 200 ms later through postDelayed rather than at once, so
            // the call comes after the new view has had a chance to be laid out and to take focus.
            etSearch.postDelayed(() -> {
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                        etSearch.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(etSearch, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
            }, 200);
        }
        
        // Prefill the search query if one was passed
        if (args != null && args.containsKey("search_query") && etSearch != null) {
            String q = args.getString("search_query", "");
            // setText fires the watcher while allServices is still the empty initial list, so that
            // filterAndShow call only shows the empty state; the query really takes effect in the
            // filterAndShow call below, after local data is loaded.
            etSearch.setText(q);
        }

        // Local data is shown before the network call so the list is not blank while waiting;
        // loadAllData then skips its loading placeholder because allServices is no longer empty.
        allServices = LocalServicesData.getLocalServices();
        // Tabs are built from local categories first; an API reply that carries categories
        // replaces them.
        buildCategoryTabs(LocalServicesData.getLocalCategories());

        // The adapter must exist before filterAndShow, which hands the filtered list to
        // servicesAdapter.setData.
        setupServicesList();
        filterAndShow();   // show services immediately from local cache

        // Also fetch from API in background for any new/updated entries
        loadAllData();
    }

    // ─── bind views ────────────────────────────────────────────────────────────

    private void bindViews(View root) {
        swipeRefresh = root.findViewById(R.id.servicesSwipeRefresh);
        etSearch = root.findViewById(R.id.etServicesSearch);
        categoryTabsContainer = root.findViewById(R.id.categoryTabsContainer);
        rvServices = root.findViewById(R.id.rvServicesList);
        loadingPlaceholder = root.findViewById(R.id.servicesLoadingPlaceholder);
        emptyState = root.findViewById(R.id.servicesEmptyState);
        tvServicesCount = root.findViewById(R.id.tvServicesCount);
        tabAll = root.findViewById(R.id.tabAll);

        // Header: set title + back button visibility
        TextView tvTitle = root.findViewById(R.id.tvServicesTitle);
        View btnBack = root.findViewById(R.id.btnServicesBack);
        View tabsScroll = root.findViewById(R.id.categoryTabsScroll);

        // Show category name if arriving from category click
        if (tvTitle != null) {
            if (preSelectedCategoryName != null && !preSelectedCategoryName.isEmpty()) {
                tvTitle.setText(preSelectedCategoryName);
            } else {
                tvTitle.setText("All Services");
            }
        }

        // Show back button ONLY if coming from a category click
        if (btnBack != null) {
            if (preSelectedCategorySlug != null && !preSelectedCategorySlug.isEmpty()) {
                btnBack.setVisibility(View.VISIBLE);
                // Back switches the host activity to its home tab instead of popping a back stack;
                // under any other host activity the click does nothing.
                btnBack.setOnClickListener(v -> {
                    // Go back to Home tab
                    if (getActivity() instanceof com.zenrovio.app.ClientMainActivity) {
                        ((com.zenrovio.app.ClientMainActivity) getActivity()).switchToTab(R.id.nav_client_home);
                    }
                });
            } else {
                // Tab mode — no back button needed
                btnBack.setVisibility(View.GONE);
            }
        }

        // Hide category tabs row when arriving from specific category
        if (tabsScroll != null) {
            if (preSelectedCategorySlug != null && !preSelectedCategorySlug.isEmpty()) {
                // In category mode the tabs row is hidden, so the pre-selected filter can only be
                // left through the back button.
                tabsScroll.setVisibility(View.GONE);
            } else {
                tabsScroll.setVisibility(View.VISIBLE);
            }
        }

        if (tabAll != null) {
            // Tapping All passes a null tab and slug, which clears the category filter.
            tabAll.setOnClickListener(v -> selectCategoryTab(null, null));
            // Category pre-selected — All tab is NOT active
            if (preSelectedCategorySlug != null && !preSelectedCategorySlug.isEmpty()) {
                // In category mode the All tab is drawn inactive so it does not look selected
                // while a category filter applies; buildCategoryTabs then highlights the matching
                // category tab.
                tabAll.setBackgroundResource(R.drawable.bg_category_tab_inactive);
                tabAll.setTextColor(android.graphics.Color.parseColor(COLOR_TAB_INACTIVE_TEXT));
            }
        }

        if (swipeRefresh != null) {
            // Pull-to-refresh re-runs the API fetch; both callback branches stop the spinner.
            swipeRefresh.setOnRefreshListener(this::loadAllData);
            swipeRefresh.setColorSchemeColors(0xFF007AFF, 0xFF34C759);
        }
    }

    // ─── Setup ─────────────────────────────────────────────────────────────────

    private void setupSearch() {
        if (etSearch == null) return;
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search filters the in-memory list on every keystroke; no network call is made
                // for it.
                filterAndShow();
            }
        });
    }

    private void setupServicesList() {
        if (rvServices == null) return;
        rvServices.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is seeded with allServices, but filterAndShow replaces its data with the
        // filtered list through setData.
        servicesAdapter = new ServicesFullAdapter(allServices, new ServicesFullAdapter.OnServiceAddListener() {
            @Override
            public void onServiceDetail(ServicesResponse.ServiceItem service) {
                showBookingDialog(service);
            }

            @Override
            public void onQuantityChanged(ServicesResponse.ServiceItem service, int qty) {
                // The quantity is written to the singleton first and then the whole quantity map
                // is pushed back, so the adapter always mirrors CartManager rather than its own
                // count.
                com.zenrovio.app.utils.CartManager.getInstance().setQuantity(service, qty);
                servicesAdapter.updateCartQuantities(
                        com.zenrovio.app.utils.CartManager.getInstance().getCartQuantities());
            }
        });
        // Restore cart quantities so adapter shows correct state on load
        servicesAdapter.updateCartQuantities(com.zenrovio.app.utils.CartManager.getInstance().getCartQuantities());
        // A fixed size plus a cache of 20 item views cuts re-layout and rebinding while scrolling.
        rvServices.setHasFixedSize(true);
        rvServices.setItemViewCacheSize(20);
        rvServices.setAdapter(servicesAdapter);
        rvServices.setNestedScrollingEnabled(false);
    }

    // ─── Data loading ──────────────────────────────────────────────────────────

    private void loadAllData() {
        // The placeholder appears only when there is nothing to show yet, so a refresh over local
        // data keeps the list on screen.
        if (allServices.isEmpty()) showLoading(true);

        ClientApiClient.getApi(requireContext()).getServices()
                .enqueue(new Callback<ServicesResponse>() {
                    @Override
                    public void onResponse(Call<ServicesResponse> call, Response<ServicesResponse> response) {
                        // The reply can arrive after the fragment is detached; returning early
                        // avoids touching views or the context of a fragment that is no longer
                        // added.
                        if (!isAdded()) return;
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                        showLoading(false);

                        // Only an HTTP success whose body has success set to true is merged; any
                        // other reply leaves the local list as it is and shows the empty state
                        // only when nothing is held.
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            // Merge: update prices, ids and images of local services and add new ones
                            mergeOnlineServices(response.body().services);

                            // If the API returns categories, rebuild the tabs from them,
                            // otherwise we stick to local categories.
                            if (response.body().categories != null && !response.body().categories.isEmpty()) {
                                categoryTabsContainer.removeAllViews();
                                // tabAll is re-added after removeAllViews so it stays the first
                                // child; buildCategoryTabs then clears categoryTabs and appends
                                // the new tabs, highlighting any tab whose slug equals the current
                                // filter.
                                categoryTabsContainer.addView(tabAll);
                                buildCategoryTabs(response.body().categories);
                            }
                            filterAndShow();
                        } else if (allServices.isEmpty()) {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onFailure(Call<ServicesResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                        showLoading(false);
                        // On network failure the list already on screen stays, and a toast says
                        // that offline services are being shown.
                        if (allServices.isEmpty()) showEmpty();
                        else Toast.makeText(getContext(), "Showing offline services", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Merges API services into allServices in two passes. Pass one gives each local item the
     * price, oldPrice, id and image of the first online item with an equal id or a name equal
     * ignoring case. Pass two appends each online item with no such match. Example: local {id
     * null, name "AC Repair", price 1500} and online {id "7", name "ac repair", price 1800} leave
     * the local item with id "7" and price 1800, and nothing is appended. Items change in place,
     * so any holder of these objects sees the new values.
     */
    private void mergeOnlineServices(@Nullable List<ServicesResponse.ServiceItem> onlineList) {
        if (onlineList == null || onlineList.isEmpty()) return;
        
        // 1. Update existing local services with new prices/id
        for (ServicesResponse.ServiceItem localSvc : allServices) {
            for (ServicesResponse.ServiceItem onlineSvc : onlineList) {
                if ((localSvc.id != null && localSvc.id.equals(onlineSvc.id)) || 
                    (localSvc.name != null && localSvc.name.equalsIgnoreCase(onlineSvc.name))) {
                    localSvc.price = onlineSvc.price;
                    localSvc.oldPrice = onlineSvc.oldPrice;
                    // The id is copied too, so an item first matched by name also matches by id on
                    // later merges and in pass two.
                    localSvc.id = onlineSvc.id;
                    localSvc.image = onlineSvc.image;
                    break;
                }
            }
        }
        
        // 2. Add new services from online that are NOT in local list
        for (ServicesResponse.ServiceItem onlineSvc : onlineList) {
            // Online items appended earlier in this loop are already in allServices, so a second
            // online entry with the same id or name is not added twice.
            boolean found = false;
            for (ServicesResponse.ServiceItem localSvc : allServices) {
                if ((localSvc.id != null && localSvc.id.equals(onlineSvc.id)) || 
                    (localSvc.name != null && localSvc.name.equalsIgnoreCase(onlineSvc.name))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                allServices.add(onlineSvc);
            }
        }
    }

    /**
     * Builds and shows the detail bottom sheet for one service; each view lookup is null-checked,
     * so a layout without one of these ids simply skips that field.
     */
    private void showBookingDialog(ServicesResponse.ServiceItem service) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(requireContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_service_detail_sheet, null);
        dialog.setContentView(view);

        // Make BottomSheet background transparent to show rounded corners on the layout
        dialog.setOnShowListener(dialogInterface -> {
            com.google.android.material.bottomsheet.BottomSheetDialog sheet = (com.google.android.material.bottomsheet.BottomSheetDialog) dialogInterface;
            // design_bottom_sheet is the Material container around the content view; clearing its
            // background lets the layout's own rounded background show.
            View bottomSheet = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
            }
        });

        // Populate data from dialog_service_detail_sheet.xml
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

        // 1. Image (rounded corners)
        String imageUrl;
        if (service.image != null && !service.image.isEmpty()) {
            // A relative image path is joined to a fixed host with exactly one slash: "img/a.png"
            // and "/img/a.png" both end in "/img/a.png". Without an image path, ServiceImageHelper
            // derives a URL from id, name and category.
            imageUrl = "https://services-host.example" + (service.image.startsWith("/") ? "" : "/") + service.image;
        } else {
            imageUrl = com.zenrovio.app.utils.ServiceImageHelper.getServiceImageUrl(service.id, service.name, service.category);
        }

        if (imgService != null) {
            // 12 dp converted to pixels, e.g. 24 px at density 2; CenterCrop runs before
            // RoundedCorners, so the corners are cut on the cropped bitmap.
            int radiusPx = (int) (12 * getResources().getDisplayMetrics().density);
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.bg_service_image_rounded)
                    .error(R.drawable.bg_service_image_rounded)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radiusPx))
                    .into(imgService);
        }

        // 2. Text Data
        if (tvCategory != null) 
            tvCategory.setText(service.category != null ? service.category.replace("-", " ") : "Service");
        if (tvName != null) tvName.setText(service.name);
        // Prices are shown as the raw number after the text "Rs", with no grouping or decimals
        // added.
        if (tvPrice != null) tvPrice.setText("Rs " + service.price);

        if (tvOldPrice != null) {
            // The old price is shown struck through only when strictly higher than the current
            // price: 2000 over 1500 shows, 1500 over 1500 is hidden.
            if (service.oldPrice > service.price) {
                tvOldPrice.setText("Rs " + service.oldPrice);
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setVisibility(View.VISIBLE);
            } else {
                tvOldPrice.setVisibility(View.GONE);
            }
        }

        // The rating string is shown as given, with a fixed fallback when it is null.
        if (tvRating != null) tvRating.setText(service.rating != null ? service.rating : "4.8");
        if (tvReviews != null) tvReviews.setText("(" + service.reviews + " reviews)");

        // 3. Warranty (Dynamic: 20 days for Repair)
        if (tvWarranty != null) {
            String cat = service.category != null ? service.category.toLowerCase() : "";
            // The warranty line appears when the lower-cased category contains "repair", e.g.
            // "ac-repair" or "Repair-Plumbing"; other categories hide it.
            if (cat.contains("repair")) {
                tvWarranty.setText("20 days warranty");
                tvWarranty.setVisibility(View.VISIBLE);
            } else {
                tvWarranty.setVisibility(View.GONE);
            }
        }

        // 4. Bullet Points (Dynamic generation)
        if (bulletContainer != null) {
            bulletContainer.removeAllViews();
            java.util.List<String> descList = service.descriptionList;
            if (descList == null || descList.isEmpty()) {
                String d = service.getDescription();
                if (!d.isEmpty()) {
                    // Without a list, the description is split on " • " with its spaces: "Gas
                    // check • Cleaning" gives two rows, "• Gas check" and "• Cleaning". An empty
                    // description leaves descList null or empty, and no bullets are drawn.
                    descList = java.util.Arrays.asList(d.split(" • "));
                }
            }
            
            if (descList != null) {
                for (String bullet : descList) {
                    TextView tvBullet = new TextView(getContext());
                    tvBullet.setText("• " + bullet);
                    tvBullet.setTextColor(android.graphics.Color.parseColor("#4B5563"));
                    tvBullet.setTextSize(13);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each bullet gets a 6 dp top margin, converted with the display density for
                    // every row.
                    lp.topMargin = (int) (6 * getResources().getDisplayMetrics().density);
                    tvBullet.setLayoutParams(lp);
                    bulletContainer.addView(tvBullet);
                }
            }
        }

        if (btnBookNow != null) {
            btnBookNow.setOnClickListener(v -> {
                // The sheet is dismissed before BookingActivity starts; the extras always carry
                // id, name, price and category, but service_image only when the service has an
                // image, so the receiver must treat it as optional.
                dialog.dismiss();
                Intent intent = new Intent(requireActivity(), BookingActivity.class);
                intent.putExtra("service_id", service.id);
                intent.putExtra("service_name", service.name);
                intent.putExtra("service_price", service.price);
                intent.putExtra("service_category", service.category);
                if (service.image != null) intent.putExtra("service_image", service.image);
                startActivity(intent);
            });
        }

        dialog.show();
    }

    // ── Local search, filtered by the selected category ─────────────────────
    private void filterAndShow() {
        // An empty master list shows the empty state and returns before the adapter is touched.
        if (allServices == null || allServices.isEmpty()) {
            showEmpty();
            return;
        }
        // The query is trimmed and lower-cased, e.g. "  AC " becomes "ac", and is then matched as
        // a substring of the lower-cased name; a blank query matches every service.
        String query = etSearch != null ? etSearch.getText().toString().trim().toLowerCase() : "";
        List<ServicesResponse.ServiceItem> filtered = new ArrayList<>();
        // The filters run in order: beautician categories are always dropped; a non-empty selected
        // slug must equal the service category exactly, case-sensitive; then the name must contain
        // the query, so a service without a name fails any non-blank query.
        for (ServicesResponse.ServiceItem svc : allServices) {
            // --- BEAUTICIAN/HOME FILTER ---
            if (LocalServicesData.isBeauticianCategory(svc.category)) continue;
            // Category filter (if tab selected)
            if (selectedCategorySlug != null && !selectedCategorySlug.isEmpty()
                    && !selectedCategorySlug.equals(svc.category)) continue;
            // Search filter
            if (!query.isEmpty() && (svc.name == null || !svc.name.toLowerCase().contains(query))) continue;
            filtered.add(svc);
        }

        // No match shows the empty state but leaves the adapter's previous data and the count text
        // unchanged.
        if (filtered.isEmpty()) {
            showEmpty();
        } else {
            servicesAdapter.setData(filtered);
            rvServices.setVisibility(View.VISIBLE);
            if (emptyState != null) emptyState.setVisibility(View.GONE);
            // The count reflects the filtered list only, e.g. "3 services".
            if (tvServicesCount != null) tvServicesCount.setText(filtered.size() + " services");
        }
    }

    private void buildCategoryTabs(List<CategoriesResponse.CategoryItem> categories) {
        // Tabs are appended after whatever children the container already holds; with no container
        // or context the method returns before clearing categoryTabs.
        if (categoryTabsContainer == null || getContext() == null) return;
        // Cleared so selectCategoryTab resets only the tabs from the latest build.
        categoryTabs.clear();
        for (CategoriesResponse.CategoryItem cat : categories) {
            String slug = cat.slug;
            
            // --- BEAUTICIAN/HOME FILTER ---
            if (LocalServicesData.isBeauticianCategory(slug)) continue;

            // A category without a name still gets a tab, labelled "Category".
            String name = cat.name != null ? cat.name : "Category";
            TextView tab = makeCategoryTab(name);
            // Each listener captures its own tab and slug, so a click passes exactly that pair to
            // selectCategoryTab.
            tab.setOnClickListener(v -> selectCategoryTab(tab, slug));
            categoryTabsContainer.addView(tab);
            categoryTabs.add(tab);

            // Auto-select the tab matching the selected category
            if (selectedCategorySlug != null && selectedCategorySlug.equals(slug)) {
                tab.setBackgroundResource(R.drawable.bg_category_tab_active);
                tab.setTextColor(android.graphics.Color.parseColor(COLOR_TAB_ACTIVE_TEXT));
            }
        }
    }

    private TextView makeCategoryTab(String label) {
        // Builds an unattached inactive tab, 13 sp centred text with its width wrapping the label,
        // 8 dp end margin and 18 dp side padding; the caller adds it to the container.
        TextView tab = new TextView(requireContext());
        tab.setText(label);
        tab.setTextColor(android.graphics.Color.parseColor(COLOR_TAB_INACTIVE_TEXT));
        tab.setTextSize(13);
        tab.setGravity(android.view.Gravity.CENTER);
        // Scaled by the float density: at density 2.75 the tab is 99 px tall.
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (36 * dp));
        lp.setMarginEnd((int) (8 * dp));
        tab.setLayoutParams(lp);
        tab.setPadding((int) (18 * dp), 0, (int) (18 * dp), 0);
        tab.setBackgroundResource(R.drawable.bg_category_tab_inactive);
        return tab;
    }

    /**
     * Selects a category tab and filters the list; a null tab selects "All".
     * The authorized installer category opens its own brand dialog instead.
     */
    private void selectCategoryTab(TextView selectedTab, String slug) {
        // Special Case: Authorized Installer Free
        if ("authorized-installer-free".equals(slug)) {
            // This slug opens the brand sheet and returns before selectedCategorySlug or any tab
            // style changes, so the list keeps its previous filter and highlight.
            showAuthorizedInstallerDialog();
            return;
        }

        // A null slug makes filterAndShow skip the category check.
        selectedCategorySlug = slug;     // null = all

        // Reset All tab
        if (tabAll != null) {
            tabAll.setBackgroundResource(R.drawable.bg_category_tab_inactive);
            tabAll.setTextColor(android.graphics.Color.parseColor(COLOR_TAB_INACTIVE_TEXT));
        }
        // Reset all category tabs
        for (TextView t : categoryTabs) {
            // Every tab is reset before one is highlighted, so at most one of All and the category
            // tabs appears active afterwards.
            t.setBackgroundResource(R.drawable.bg_category_tab_inactive);
            t.setTextColor(android.graphics.Color.parseColor(COLOR_TAB_INACTIVE_TEXT));
        }
        // Highlight selected
        if (selectedTab != null) {
            selectedTab.setBackgroundResource(R.drawable.bg_category_tab_active);
            selectedTab.setTextColor(android.graphics.Color.parseColor(COLOR_TAB_ACTIVE_TEXT));
        } else if (tabAll != null) {
            // "All" tab
            tabAll.setBackgroundResource(R.drawable.bg_category_tab_active);
            tabAll.setTextColor(android.graphics.Color.parseColor(COLOR_TAB_ACTIVE_TEXT));
        }

        filterAndShow();
    }

    // ─── State helpers ─────────────────────────────────────────────────────────

    private void showLoading(boolean show) {
        // Hiding the loader does not bring the list back; filterAndShow or showEmpty decide what
        // shows once loading ends.
        if (loadingPlaceholder != null)
            loadingPlaceholder.setVisibility(show ? View.VISIBLE : View.GONE);
        if (rvServices != null && show) rvServices.setVisibility(View.GONE);
        if (emptyState != null && show) emptyState.setVisibility(View.GONE);
    }

    private void showEmpty() {
        // The count text is left as it was, so it can still show the last non-empty count.
        if (emptyState != null) emptyState.setVisibility(View.VISIBLE);
        if (rvServices != null) rvServices.setVisibility(View.GONE);
    }

    /**
     * Builds the brand picker sheet in code: a scroll view over a vertical column with a title, a
     * subtitle and one row per entry in brands, each row holding an icon, the name and a Policy
     * button. Paddings and sizes here are raw pixels, not scaled by density.
     */
    private void showAuthorizedInstallerDialog() {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = 
            new com.google.android.material.bottomsheet.BottomSheetDialog(requireContext());
        
        android.widget.ScrollView scrollView = new android.widget.ScrollView(requireContext());
        android.widget.LinearLayout container = new android.widget.LinearLayout(requireContext());
        container.setOrientation(android.widget.LinearLayout.VERTICAL);
        container.setPadding(40, 60, 40, 60);
        container.setBackgroundColor(android.graphics.Color.WHITE);

        TextView title = new TextView(requireContext());
        title.setText("Authorized Installer Free");
        title.setTextSize(20);
        title.setTextColor(android.graphics.Color.BLACK);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setGravity(android.view.Gravity.CENTER);
        container.addView(title);

        TextView subtitle = new TextView(requireContext());
        subtitle.setText("Select your AC brand for free installation");
        subtitle.setTextSize(14);
        subtitle.setTextColor(android.graphics.Color.parseColor("#666666"));
        subtitle.setGravity(android.view.Gravity.CENTER);
        subtitle.setPadding(0, 10, 0, 40);
        container.addView(subtitle);

        // Brands list
        String[] brands = {"Haier", "TCL", "Orient", "Dawlance", "Gree", "Midea"};
        // icons is indexed in parallel with brands, so it needs an entry for each brand; all six
        // currently use the same AC drawable.
        int[] icons = {
            R.drawable.ic_cat_ac, R.drawable.ic_cat_ac, R.drawable.ic_cat_ac,
            R.drawable.ic_cat_ac, R.drawable.ic_cat_ac, R.drawable.ic_cat_ac
        };

        for (int i = 0; i < brands.length; i++) {
            // Copied to a final local so the two click lambdas capture this iteration's brand.
            final String brandName = brands[i];
            android.widget.LinearLayout brandRow = new android.widget.LinearLayout(requireContext());
            brandRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            brandRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
            brandRow.setPadding(20, 20, 20, 20);
            android.widget.LinearLayout.LayoutParams rowParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(0, 0, 0, 20);
            brandRow.setLayoutParams(rowParams);
            brandRow.setBackgroundResource(R.drawable.bg_search_outline);

            ImageView icon = new ImageView(requireContext());
            icon.setImageResource(icons[i]);
            android.widget.LinearLayout.LayoutParams iconParams = new android.widget.LinearLayout.LayoutParams(120, 120);
            icon.setLayoutParams(iconParams);

            TextView name = new TextView(requireContext());
            name.setText(brandName);
            name.setTextSize(16);
            name.setTextColor(android.graphics.Color.BLACK);
            name.setPadding(30, 0, 0, 0);
            // Zero width with weight 1 makes the name take all the space between icon and button,
            // pushing Policy to the end of the row.
            name.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, 
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            Button btnPolicy = new Button(requireContext());
            btnPolicy.setText("Policy");
            btnPolicy.setTextSize(12);
            btnPolicy.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            btnPolicy.setTextColor(android.graphics.Color.parseColor("#007AFF"));
            // Policy opens an AlertDialog over the sheet without dismissing it; the button handles
            // its own click, so the row's booking action does not fire.
            btnPolicy.setOnClickListener(v -> {
                new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    .setTitle(brandName + " Policy")
                    .setMessage(brandName + " offers completely free installation when you book through Acme Services. Warranty will be claimed via Acme Services.")
                    .setPositiveButton("OK", null)
                    .show();
            });

            brandRow.addView(icon);
            brandRow.addView(name);
            brandRow.addView(btnPolicy);

            brandRow.setOnClickListener(v -> {
                dialog.dismiss();
                // REDIRECT TO BOOKING ACTIVITY
                Intent intent = new Intent(requireActivity(), com.zenrovio.app.BookingActivity.class);
                // A row tap books a free installation: a brand row labelled Foo sends service_id
                // "auth_foo", price 0 as an int extra, and the same category slug that opened this
                // sheet.
                intent.putExtra("service_id", "auth_" + brandName.toLowerCase());
                intent.putExtra("service_name", brandName + " Free Installation");
                intent.putExtra("service_price", 0);
                intent.putExtra("service_category", "authorized-installer-free");
                startActivity(intent);
            });

            container.addView(brandRow);
        }

        // The content view is set only after every row has been added to the column.
        scrollView.addView(container);
        dialog.setContentView(scrollView);

        // Transparent background for rounded corners
        dialog.setOnShowListener(sheet -> {
            // Uses the dialog captured from the enclosing method rather than the listener
            // argument; both refer to this sheet.
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
            }
        });

        dialog.show();
    }

}
