/*
 * Lets the user pick a location on a map page and returns the pick to the screen that launched it.
 * A local HTML map runs inside a WebView. Native code steers the map by calling the page's moveTo
 * script with coordinates from the intent extras, from an address search or from the device
 * location. The page reports each pick back through the WebAppInterface bridge, which updates the
 * selection fields and views on the UI thread. Confirming sends the stored address and coordinates
 * back as the activity result.
 */
package com.zenrovio.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class NativeMapActivity extends AppCompatActivity {

    /**
     * Links the permission request in checkLocationPermission to its answer in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    private TextView tvAddress;
    private EditText etSearchAddress;
    private MaterialButton btnConfirmLocation;
    private FloatingActionButton btnMyLocation;
    private ImageButton btnBack;
    private WebView webViewMap;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * The selection stays at 0.0 and empty until the page reports a pick through the bridge, and
     * confirmLocation treats that state as "no selection yet".
     */
    private double selectedLat = 0.0;
    private double selectedLng = 0.0;
    private String selectedAddress = "";

    /**
     * Used to move work onto the UI thread, both from the JavaScript bridge and from the geocoding
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so onDestroy can cancel the single-fix request made in fetchCurrentLocation.
     */
    private com.google.android.gms.location.LocationCallback locationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_map);

        tvAddress = findViewById(R.id.tvAddress);
        etSearchAddress = findViewById(R.id.etSearchAddress);
        btnConfirmLocation = findViewById(R.id.btnConfirmLocation);
        btnMyLocation = findViewById(R.id.btnMyLocation);
        btnBack = findViewById(R.id.btnBack);
        webViewMap = findViewById(R.id.webViewMap);

        btnBack.setOnClickListener(v -> finish());

        btnConfirmLocation.setOnClickListener(v -> confirmLocation());
        btnMyLocation.setOnClickListener(v -> fetchCurrentLocation());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        setupWebView();
        setupSearch();

        // Either fetches the position at once or asks for permission, and the answer to that
        // request arrives in onRequestPermissionsResult.
        checkLocationPermission();
    }

    private void setupWebView() {
        WebSettings webSettings = webViewMap.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Exposes WebAppInterface to the page's script as the global object Android, which only
        // works because JavaScript is enabled above.
        webViewMap.addJavascriptInterface(new WebAppInterface(), "Android");

        webViewMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When page loads, move to initial coordinates if provided
                double initialLat = getIntent().getDoubleExtra("lat", 0);
                double initialLng = getIntent().getDoubleExtra("lng", 0);
                // Missing extras default to 0, so the map is recentred only when both coordinates
                // were passed and are nonzero. For example, lat 24.86 with no lng leaves the map
                // where the page put it.
                if (initialLat != 0 && initialLng != 0) {
                    moveMapTo(initialLat, initialLng);
                }
            }
        });
        webViewMap.setWebChromeClient(new WebChromeClient());

        // Load local HTML file from assets
        webViewMap.loadUrl("file:///android_asset/map_picker.html");
    }

    public class WebAppInterface {
        @JavascriptInterface
        public void onLocationSelected(double lat, double lng, String address) {
            // The coordinates, the address and the views are all set on the main thread, so a
            // confirm never pairs new coordinates with the previous address.
            mainHandler.post(() -> {
                selectedLat = lat;
                selectedLng = lng;
                if (address != null && !address.isEmpty()) {
                    selectedAddress = address;
                } else {
                    selectedAddress = "Unknown Location";
                }
                tvAddress.setText(selectedAddress);
                // Skipping the search box while it has focus stops a map update from overwriting
                // what the user is typing.
                if (!etSearchAddress.hasFocus()) {
                    etSearchAddress.setText(selectedAddress);
                }
            });
        }
    }

    private void setupSearch() {
        etSearchAddress.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts either the keyboard's search action or a hardware Enter key press. Returning
            // true consumes the event, and returning false lets other editor actions go through.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || 
               (event != null && event.getAction() == KeyEvent.ACTION_DOWN && 
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                
                String query = etSearchAddress.getText().toString().trim();
                searchAddress(query);
                
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etSearchAddress.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        });
    }

    private void searchAddress(String locationName) {
        // The query is trimmed before it arrives here, so blank or whitespace-only input does
        // nothing.
        if (locationName.isEmpty()) return;
        
        Geocoder geocoder = new Geocoder(NativeMapActivity.this, Locale.getDefault());
        // The lookup may go to the network, so it runs off the main thread and posts its result.
        new Thread(() -> {
            try {
                // Asks for at most one match, and only that first result is used.
                List<android.location.Address> addresses = geocoder.getFromLocationName(locationName, 1);
                mainHandler.post(() -> {
                    if (addresses != null && !addresses.isEmpty()) {
                        android.location.Address loc = addresses.get(0);
                        double lat = loc.getLatitude();
                        double lng = loc.getLongitude();
                        // Only recentres the map; selectedLat and selectedLng change only through
                        // onLocationSelected.
                        moveMapTo(lat, lng);
                    } else {
                        Toast.makeText(NativeMapActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // The failure is shown to the user as a toast posted to the UI thread.
                mainHandler.post(() -> Toast.makeText(NativeMapActivity.this, "Search failed: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    private void moveMapTo(double lat, double lng) {
        // Concatenating the doubles gives a call such as "moveTo(24.8607, 67.0011);". Every caller
        // reaches this method on the UI thread, which evaluateJavascript requires.
        String javascript = "moveTo(" + lat + ", " + lng + ");";
        webViewMap.evaluateJavascript(javascript, null);
    }

    private void checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            fetchCurrentLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission is requested. An empty
        // result array, as from a cancelled dialog, falls into the denial branch.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchCurrentLocation();
        } else {
            Toast.makeText(NativeMapActivity.this, "Location permission denied. Please search manually.", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchCurrentLocation() {
        // Covers the button path: without permission it asks again instead of calling the location
        // API, and a grant re-enters this method from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            checkLocationPermission();
            return;
        }

        // The cached fix can be null, for example when location was recently off. Because the
        // listener is tied to the activity, it is dropped when the activity stops.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                moveMapTo(location.getLatitude(), location.getLongitude());
            } else {
                // If last location is null, request a fresh active update
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The request ends by itself after one update. It is delivered on the main looper,
                // so moveMapTo runs on the UI thread.
                locationRequest.setNumUpdates(1);

                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback = new com.google.android.gms.location.LocationCallback() {
                    @Override
                    public void onLocationResult(com.google.android.gms.location.LocationResult locationResult) {
                        Location currentLoc = locationResult.getLastLocation();
                        if (currentLoc != null) {
                            moveMapTo(currentLoc.getLatitude(), currentLoc.getLongitude());
                        }
                    }
                }, Looper.getMainLooper());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fresh fix that has not come yet is no longer wanted.
        if (locationCallback != null) fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    private void confirmLocation() {
        // The bridge replaces an empty address with "Unknown Location", so this check mostly waits
        // for the first pick. The result carries the address, lat and lng extras back to the
        // launching screen.
        if (selectedLat != 0.0 && !selectedAddress.isEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("address", selectedAddress);
            resultIntent.putExtra("lat", selectedLat);
            resultIntent.putExtra("lng", selectedLng);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            Toast.makeText(NativeMapActivity.this, "Please wait for map to load", Toast.LENGTH_SHORT).show();
        }
    }
}
