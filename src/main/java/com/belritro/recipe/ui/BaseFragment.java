package com.belritro.recipe.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.http.ApiClient;

/**
 * Base of the tab and list fragments: keeps the BaseActivity it is attached to and that
 * activity's ApiClient.
 */
public class BaseFragment extends Fragment {
    protected BaseActivity activity;
    protected ApiClient requestManager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        requestManager = activity.requestManager;
    }
}
