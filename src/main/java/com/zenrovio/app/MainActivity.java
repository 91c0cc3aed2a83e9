package com.zenrovio.app;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written whole by its owner.
public class MainActivity extends AppCompatActivity {
    public com.google.android.material.bottomnavigation.BottomNavigationView getBottomNavigationView() { return null; }
}
