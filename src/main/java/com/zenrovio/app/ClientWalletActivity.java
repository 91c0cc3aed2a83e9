package com.zenrovio.app;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written whole by its owner.
public class ClientWalletActivity extends AppCompatActivity {
}
