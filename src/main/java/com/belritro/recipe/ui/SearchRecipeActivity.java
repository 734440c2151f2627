/*
 * Offers a search box whose button opens RecipeListActivity for the typed keyword. The toolbar's
 * back button closes the screen, and the keyboard is shown as soon as the screen is created.
 */
package com.belritro.recipe.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belritro.recipe.R;

import app.util.InputUtil;
import app.util.ToastUtil;
import common.DensityUtil;
import common.StringUtils;

public class SearchRecipeActivity extends BaseActivity {

    TextView backButton;
    TextView titleView;
    EditText searchEdit;
    Button   searchButton;

    private void initToolbar() {
        Drawable drawable = getResources().getDrawable(R.drawable.backicon);
        // The back icon is sized to 12 by 23 dp and placed to the left of the back button's text.
        drawable.setBounds(0, 0, DensityUtil.dip2px(this, 12.0f), DensityUtil.dip2px(this, 23.0f));
        backButton.setCompoundDrawables(drawable, null, null, null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("搜索菜谱");
    }

    /**
     * An empty entry only shows the search hint as a toast. Otherwise the keyword is sent as both
     * the category id and the title, with page type 8, which RecipeListActivity passes on as the
     * fragment's mode and keyword.
     */
    private void doSearch() {
        String keyword = searchEdit.getText().toString();
        if (StringUtils.isEmpty(keyword)) {
            ToastUtil.showToastResource(this, R.string.search_hint);
        } else {
            Intent intent = new Intent(this, RecipeListActivity.class);
            intent.putExtra("pagetype", 8);
            intent.putExtra("categoryid", keyword);
            intent.putExtra("title", keyword);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_recipe_layout);

        backButton = findViewById(R.id.leftbutton);
        titleView = findViewById(R.id.title);
        searchEdit = findViewById(R.id.search_editview);
        searchButton = findViewById(R.id.search_btn);

        initToolbar();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });

        InputUtil.showSoftInput(searchEdit, this);
    }

}
