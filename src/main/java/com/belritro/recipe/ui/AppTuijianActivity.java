/*
 * Shows a screen with a title bar and a vertical list of recommended app entries. onCreate sets
 * the layout, then initViews wires the back button and title, then initRecyclerView builds the
 * adapter and appends the entries in display order.
 */
package com.belritro.recipe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritro.recipe.R;

public class AppTuijianActivity extends BaseActivity {

    TextView    leftButton;
    TextView    titleView;
    RecyclerView recyclerView;
    AppRecommendAdapter adapter;

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        // The adapter is given this activity as its context and is attached before any items are
        // added, so each addData call feeds a list that is already bound.
        adapter = new AppRecommendAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Each AppItem takes an icon resource id, a title, a description and a package name
        // string, in that order.
        adapter.addData(new AppRecommendAdapter.AppItem(R.mipmap.app_qoute_icon, "Famous Quote", "Create and share 500,000+ unique quote pictures and wallpapers", "com.belritro.famous.quotes"));
        adapter.addData(new AppRecommendAdapter.AppItem(R.mipmap.app_image_edit_icon, "Photo Editor Pro Beauty Filter Collage Maker", "Powerful photo editor for making beautiful pictures very simply.", "com.belritro.imageedit"));
        adapter.addData(new AppRecommendAdapter.AppItem(R.mipmap.app_diary_icon, "日记本", "日记本应用程序是一本带密码的日记。您可以使用它来记录每日生活日常和生活中喜怒哀乐以及个人观点，旅行游记，心情和任何私人时刻。", "com.belritro.diary.journal"));
        adapter.addData(new AppRecommendAdapter.AppItem(0, "", "", ""));
    }

    private void initViews() {
        leftButton = findViewById(R.id.leftbutton);
        titleView = findViewById(R.id.title);
        leftButton.setOnClickListener(view -> onBackClick(view));
        titleView.setText("精彩推荐");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and initRecyclerView, because their findViewById
        // calls would return null without it.
        setContentView(R.layout.activity_app_tuijian_layout);
        initViews();
        initRecyclerView();
    }

    /**
     * finish closes only this activity, returning to the screen below it in the back stack.
     */
    private void onBackClick(View view) {
        finish();
    }
}
