/*
 * Builds the client home screen: a location label, a search box, header buttons, category and
 * article cards, and pull-to-refresh. onViewCreated binds the views first and then wires each
 * part, since every setup method reads the fields that bindViews fills. Search and card taps do no
 * work here and instead hand off to ClientMainActivity, which switches to the services tab with a
 * query or a category slug and label. Category images load from a remote base URL through Glide,
 * and two of the cards are made square after the first layout pass.
 */
package com.zenrovio.app.fragments.client;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zenrovio.app.ClientMainActivity;
import com.zenrovio.app.R;

/**
 * ClientHomeFragment.java
 *
 * Premium client Home screen.
 */
public class ClientHomeFragment extends Fragment {

    /**
     * Each view field may be null if the layout does not contain it, and every use below checks
     * for that first.
     */
    private EditText             etClientSearchInput;
    private View                 btnClientSearch;
    private View                 btnClientNotifHeader;
    private View                 btnClientCart;
    private SwipeRefreshLayout   swipeRefresh;

    private View cardCatAcServices, cardCatPlumber, cardCatElectrician;
    private View cardCatAppliances, cardCatBeautician, cardCatInstallations;
    /**
     * The four article cards open services just like the category cards, reusing the same click
     * helper.
     */
    private View articleCard1, articleCard2, articleCard3, articleCard4;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Must run first, because every later setup step reads the fields it fills.
        bindViews(view);
        // The location text is only restored here and again on pull-to-refresh; it is not
        // refreshed when the fragment resumes.
        setupLocation();
        setupSearchBar();
        setupHeaderIcons();
        setupCategoryCards();
        // Runs inside onViewCreated, when getView already returns the new view, so its lookups
        // succeed.
        loadCategoryImages();
        setupSwipeRefresh();

        
        // Force the view to measure and then set height for Plumber and Electrician cards
        makeSquareCards();
    }

    //  View binding
    private void bindViews(View root) {
        swipeRefresh        = root.findViewById(R.id.clientHomeSwipe);
        btnClientSearch     = root.findViewById(R.id.btnClientSearch);
        etClientSearchInput = root.findViewById(R.id.etClientSearchInput);
        btnClientNotifHeader= root.findViewById(R.id.btnClientNotifHeader);
        btnClientCart       = root.findViewById(R.id.btnClientCart);

        // Category cards
        cardCatAcServices   = root.findViewById(R.id.cardCatAcServices);
        cardCatPlumber      = root.findViewById(R.id.cardCatPlumber);
        cardCatElectrician  = root.findViewById(R.id.cardCatElectrician);
        cardCatAppliances   = root.findViewById(R.id.cardCatAppliances);
        cardCatBeautician   = root.findViewById(R.id.cardCatBeautician);
        cardCatInstallations= root.findViewById(R.id.cardCatInstallations);

        // Article cards
        articleCard1        = root.findViewById(R.id.articleCard1);
        articleCard2        = root.findViewById(R.id.articleCard2);
        articleCard3        = root.findViewById(R.id.articleCard3);
        articleCard4        = root.findViewById(R.id.articleCard4);
    }

    //  Location restore
    private void setupLocation() {
        // Without a Context there is no preferences access, so the label keeps whatever text it
        // already has.
        if (getContext() == null) return;
        
        android.content.SharedPreferences prefs = 
                getContext().getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
        // The empty default means that when no area was saved, the label keeps its layout text.
        String area = prefs.getString("client_area", "");
        if (!area.isEmpty()) {
            // requireView is safe to call here because this runs from onViewCreated or from the
            // refresh listener, both of which exist only while the view does.
            TextView tvLocation = requireView().findViewById(R.id.tvClientLocation);
            if (tvLocation != null) {
                tvLocation.setText(area);
            }
        }
    }

    //  Header icon click listeners
    private void setupHeaderIcons() {
        // The cart button has no screen of its own; it switches the main activity to the bookings
        // tab.
        if (btnClientCart != null) {
            btnClientCart.setOnClickListener(v -> {
                if (getActivity() instanceof ClientMainActivity) {
                    ((ClientMainActivity) getActivity())
                            .switchToTab(R.id.nav_client_bookings);
                }
            });
        }
        if (btnClientNotifHeader != null) {
            btnClientNotifHeader.setOnClickListener(v -> {
                if (getActivity() instanceof ClientMainActivity) {
                    // Only shows a toast, and only when the host is ClientMainActivity.
                    Toast.makeText(getContext(), "Notifications", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //  Search bar
    private void setupSearchBar() {
        if (etClientSearchInput != null) {
            // Search on keyboard action
            etClientSearchInput.setOnEditorActionListener((v, actionId, event) -> {
                // Only the keyboard's search action runs a search. Returning false for any other
                // action lets the default editor handling go ahead.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(etClientSearchInput.getText().toString());
                    return true;
                }
                return false;
            });

            // Tapping search icon focuses the input
            if (btnClientSearch != null) {
                btnClientSearch.setOnClickListener(v -> {
                    // When the text field exists, the search icon only focuses it; the search
                    // itself runs from the keyboard action.
                    etClientSearchInput.requestFocus();
                });
            }
        } else if (btnClientSearch != null) {
            // With no text field in the layout, the icon opens the services tab with an empty
            // query.
            btnClientSearch.setOnClickListener(v -> performSearch(""));
        }
    }

    /**
     * Does nothing when the host is not ClientMainActivity, so a search from any other host is
     * dropped silently.
     */
    private void performSearch(String query) {
        if (getActivity() instanceof ClientMainActivity) {
            ClientMainActivity activity = (ClientMainActivity) getActivity();
            
            Bundle args = new Bundle();
            // The services tab receives the query under the "search_query" key.
            args.putString("search_query", query);

            // Switch navigation to Services tab with the search query
            activity.switchToTabWithArgs(R.id.nav_client_services, args);
        }
    }

    //  Category card clicks  — navigate to services tab by category slug
    private void setupCategoryCards() {
        // Each card passes a slug and a display label. The slug selects the category on the
        // services tab and the label is shown to the user.
        setCardClick(cardCatAcServices,    "ac-services",           "AC Services");
        setCardClick(cardCatPlumber,       "plumber",               "Plumber");
        setCardClick(cardCatElectrician,   "electrician",           "Electrician");
        setCardClick(cardCatAppliances,    "home-appliances",       "Home Appliances");
        setCardClick(cardCatBeautician,    "beautician-services",   "Beautician");
        // The null check here is redundant, because setCardClick already returns early on a null
        // card.
        if (cardCatInstallations != null)
            setCardClick(cardCatInstallations, "installations", "Installations");

        // Article cards navigate to their related service
        setCardClick(articleCard1,         "ac-services",           "AC Services");
        setCardClick(articleCard2,         "plumber",               "Plumber");
        setCardClick(articleCard3,         "beautician-services",   "Beautician");
        setCardClick(articleCard4,         "electrician",           "Electrician");
    }

    // Load exact web category icons into the home grid
    private void loadCategoryImages() {
        // Needs both the Context and the view, because the images are looked up from getView and
        // the Glide requests are tied to this fragment.
        if (getContext() == null || getView() == null) return;
        // Each image path below is appended to this base to form the full image address.
        String baseUrl = "https://app-host.example/";

        // Beautician: Use makeup.jpg
        ImageView imgBeautician = getView().findViewById(R.id.imgCatBeautician);
        if (imgBeautician != null) {
            // Glide.with(this) ties the request to the fragment's lifecycle, so a load still
            // running when the fragment is destroyed is cancelled. centerCrop fills the image view
            // and crops any overflow.
            Glide.with(this)
                .load(baseUrl + "assets/icons/beautician-makeup.jpg")
                .centerCrop()
                .into(imgBeautician);
        }

        // AC Services
        ImageView imgAc = getView().findViewById(R.id.imgCatAcServices);
        if (imgAc != null) {
            Glide.with(this)
                .load(baseUrl + "assets/app_images/cat_web_ac_services.png")
                .centerCrop()
                .into(imgAc);
        }

        // Plumber
        ImageView imgPlumber = getView().findViewById(R.id.imgCatPlumber);
        if (imgPlumber != null) {
            Glide.with(this)
                .load(baseUrl + "assets/app_images/cat_web_plumber.png")
                .centerCrop()
                .into(imgPlumber);
        }

        // Electrician
        ImageView imgElectrician = getView().findViewById(R.id.imgCatElectrician);
        if (imgElectrician != null) {
            Glide.with(this)
                .load(baseUrl + "assets/app_images/cat_web_electrician.png")
                .centerCrop()
                .into(imgElectrician);
        }

        // Installations
        ImageView imgInstallations = getView().findViewById(R.id.imgCatInstallations);
        if (imgInstallations != null) {
            Glide.with(this)
                .load(baseUrl + "assets/app_images/cat_web_installations.png")
                .centerCrop()
                .into(imgInstallations);
        }

        // Home Appliances
        ImageView imgAppliances = getView().findViewById(R.id.imgCatAppliances);
        if (imgAppliances != null) {
            Glide.with(this)
                .load(baseUrl + "assets/app_images/cat_web_appliances.png")
                .centerCrop()
                .into(imgAppliances);
        }
    }

    /**
     * Attaches a click handler that plays a scale animation and then asks the activity to open the
     * services tab for this slug and label. A null card is skipped.
     */
    private void setCardClick(View card, String slug, String categoryName) {
        if (card == null) return;
        card.setOnClickListener(v -> {
            // Scale animation
            android.view.animation.Animation anim =
                    AnimationUtils.loadAnimation(
                            v.getContext(), R.anim.anim_scale_click);
            v.startAnimation(anim);
            // Navigate to services tab after small delay
            v.postDelayed(() -> {
                // The host is checked when the delayed step runs, not when the tap happens, since
                // the fragment may have been detached during the 130 ms wait.
                if (getActivity() instanceof ClientMainActivity) {
                    ((ClientMainActivity) getActivity())
                            .switchToServicesWithCategory(slug, categoryName);
                }
            }, 130);
        });
    }

    /**
     * Forces the Plumber and Electrician cards to be square.
     * It waits for the Plumber card to be laid out and applies its width as the height of both.
     */
    private void makeSquareCards() {
        // Both cards must be present; otherwise neither one is resized.
        if (cardCatPlumber == null || cardCatElectrician == null) return;

        // Waits for the first layout pass, because before it the measured width is still 0.
        cardCatPlumber.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove listener to prevent multiple triggers
                cardCatPlumber.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                
                // The Plumber card's width sets the size of both cards, so the Electrician card
                // matches it even if its own width differs.
                int width = cardCatPlumber.getMeasuredWidth();
                // The listener is already removed, so if the width is still 0 here the cards are
                // never resized.
                if (width > 0) {
                    ViewGroup.LayoutParams lp1 = cardCatPlumber.getLayoutParams();
                    // Setting the height equal to the width makes the card square; a measured
                    // width of 320 px gives a height of 320 px. setLayoutParams then triggers a
                    // new layout, and removing the listener first keeps that layout from running
                    // this handler again.
                    lp1.height = width;
                    cardCatPlumber.setLayoutParams(lp1);
                    
                    if (cardCatElectrician != null) {
                        ViewGroup.LayoutParams lp2 = cardCatElectrician.getLayoutParams();
                        lp2.height = width;
                        cardCatElectrician.setLayoutParams(lp2);
                    }
                }
            }
        });
    }

    //  Pull-to-refresh: simply update location text
    private void setupSwipeRefresh() {
        if (swipeRefresh != null) {
            // A refresh only re-reads the saved area and stops the spinner at once; the cards and
            // images are not reloaded.
            swipeRefresh.setOnRefreshListener(() -> {
                setupLocation();
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            });
            swipeRefresh.setColorSchemeColors(0xFF007AFF, 0xFF34C759);
        }
    }


}
