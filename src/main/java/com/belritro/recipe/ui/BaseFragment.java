/*
 * Stores the hosting activity in onAttach and copies its ApiClient in onActivityCreated, so
 * subclasses may use activity from attach on but requestManager only from onActivityCreated on.
 */
package com.belritro.recipe.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
        // Unchecked cast: hosting this fragment in an activity that is not a BaseActivity throws
        // ClassCastException here.
        activity = (BaseActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken here, not in onAttach: a restored fragment attaches inside the activity's
        // super.onCreate, before BaseActivity.onCreate has set the ApiClient.
        requestManager = activity.requestManager;
    }
}
