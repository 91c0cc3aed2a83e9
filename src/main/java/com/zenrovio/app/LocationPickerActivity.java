package com.zenrovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the map picker (NativeMapActivity) and keeps its choice as the client's location in
 * client_prefs. With from_addresses the choice also goes back to the caller as address, latitude
 * and longitude; otherwise the client home opens.
 */
public class LocationPickerActivity extends AppCompatActivity {

    private static final int REQUEST_MAP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        Intent map = new Intent(this, NativeMapActivity.class);
        // The map opens at the saved location, when there is one.
        SharedPreferences prefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
        try {
            map.putExtra("lat", Double.parseDouble(prefs.getString("client_lat", "0")));
            map.putExtra("lng", Double.parseDouble(prefs.getString("client_lng", "0")));
        } catch (NumberFormatException ignored) {
        }
        startActivityForResult(map, REQUEST_MAP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MAP) return;
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("address") == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // NativeMapActivity answers with address, lat and lng.
        String address = data.getStringExtra("address");
        double lat = data.getDoubleExtra("lat", 0);
        double lng = data.getDoubleExtra("lng", 0);

        // Stored as Strings: QuickBookActivity and the home tab read them so.
        getSharedPreferences("client_prefs", MODE_PRIVATE).edit()
                .putString("client_address", address)
                .putString("client_area", address.split(",")[0].trim())
                .putString("client_lat", String.valueOf(lat))
                .putString("client_lng", String.valueOf(lng))
                .putBoolean("location_set", true)
                .apply();

        if (getIntent().getBooleanExtra("from_addresses", false)) {
            Intent result = new Intent();
            result.putExtra("address", address);
            result.putExtra("latitude", lat);
            result.putExtra("longitude", lng);
            setResult(RESULT_OK, result);
        } else {
            Intent home = new Intent(this, ClientMainActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
        }
        finish();
    }
}
