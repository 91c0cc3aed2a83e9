package com.zenrovio.app.admin;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written whole by its owner.
public class NativeUserProfileActivity extends AppCompatActivity {
}
