package com.zenrovio.app.admin.fragments;

import androidx.fragment.app.Fragment;

// SKELETON: to be written whole by its owner.
public class AdminVerificationsFragment extends Fragment {
}
