/*
 * Base activity that records screen size and system bar heights when it is created, and keeps the
 * application and an ApiClient. The paused flag tracks whether the activity is between onPause and
 * onResume. Subclasses read these fields, so they hold values only after super.onCreate has run.
 */
package com.belritro.recipe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.belritro.recipe.MyApplication;

import app.http.ApiClient;
import app.util.SystemBars;

public class BaseActivity extends AppCompatActivity {
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    public int navBarHeight;
    protected MyApplication app;
    public ApiClient requestManager;
    public boolean paused = false;

    /**
     * Created when the class is initialised, so it is bound to the looper of the thread that does
     * that; every subclass shares this one handler.
     */
    public static Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        statusBarHeight = SystemBars.getStatusBarHeight(this);
        navBarHeight = SystemBars.getNavigationBarHeight(this);
        requestManager = new ApiClient(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
