/*
 * Hosts a RecipeListFragment under a toolbar whose back button closes the screen and whose title
 * comes from the Intent, with a default when it is empty. The pagetype and categoryid extras are
 * copied into the fragment's mode and keyword. onCreate reuses a fragment restored by the fragment
 * manager; onStart creates one if there is none and adds it only when it is not yet attached.
 */
package com.belritro.recipe.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.belritro.recipe.R;

import common.DensityUtil;
import common.StringUtils;

public class RecipeListActivity extends BaseActivity {

    private int             pageType;
    private String          categoryId;
    private String          title;
    RecipeListFragment      fragment;
    TextView backButton;
    TextView titleView;

    private void initToolbar() {
        Drawable drawable = getResources().getDrawable(R.drawable.backicon);
        // The back icon is sized to 12 by 23 dp and drawn to the left of the back button's text.
        drawable.setBounds(0, 0, DensityUtil.dip2px(this, 12.0f), DensityUtil.dip2px(this, 23.0f));
        backButton.setCompoundDrawables(drawable, null, null, null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(StringUtils.isEmpty(title) ? "菜谱" : title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageType = getIntent().getIntExtra("pagetype", 0);

        categoryId = getIntent().getStringExtra("categoryid");

        title = getIntent().getStringExtra("title");

        // A fragment restored from saved state is taken back, and given its mode and keyword again
        // before it loads, so onStart adds no second one.
        fragment = (RecipeListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_id);
        if (fragment != null) {
            fragment.mode = pageType;
            fragment.keyword = categoryId;
        }

        setContentView(R.layout.fragment_content_layout);

        backButton = findViewById(R.id.leftbutton);
        titleView = findViewById(R.id.title);

        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (fragment == null) {
            fragment = new RecipeListFragment();
            fragment.mode = pageType;
            fragment.keyword = categoryId;
        }
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_id, fragment);
            // commitAllowingStateLoss lets the add go through even after state is saved, and
            // executePendingTransactions applies it before onStart returns.
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

}
