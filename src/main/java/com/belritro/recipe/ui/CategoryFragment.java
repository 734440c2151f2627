/*
 * Builds a two-pane category browser, with a column of top-level categories on the left and a
 * three-column grid of their subcategories on the right. After the activity is created, categories
 * are read from CategoryDao and one left row is inflated for each category. Clicking a left row
 * highlights it and rebuilds the right grid through showSubCategories. Clicking a grid cell starts
 * RecipeListActivity with a page type chosen from the left row's position. The categories list is
 * shared state: its indices are the left-row positions that the click handlers capture.
 */
package com.belritro.recipe.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.belritro.recipe.R;

import java.util.ArrayList;

import recycler.BaseRecyclerAdapter;
import common.DensityUtil;
import database.CategoryDao;
import model.Category;

public class CategoryFragment extends BaseFragment {
    View searchView;
    LinearLayout leftList;
    RecyclerView rightList;
    ArrayList<Category> categories = new ArrayList<>();
    CategoryDao repository;

    /**
     * Binds Category items into the right grid cells, showing only the name.
     */
    public class RightCategoryAdapter extends BaseRecyclerAdapter<Category, RecyclerView.ViewHolder> {

        protected RightCategoryAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, Category categoryModel, int position) {
            ((TextView) holder.itemView.findViewById(R.id.category_right_item_text)).setText(categoryModel.name);
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(CategoryFragment.this.activity, 50)));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(View view, int viewType) {
            // The holder needs no extra fields because onBindItem looks up its views from itemView
            // on each bind.
            return new RecyclerView.ViewHolder(view) {

            };
        }
    }

    private void loadCategories() {
        // This synthetic entry, id -1, is always at index 0. showSubCategories recognises it by
        // that id and fills it with level-0 categories. A re-created view starts the list again.
        categories.clear();
        Category model = new Category();
        model.level = 0;
        model.id = -1;
        model.name = "热门";
        categories.add(model);
        categories.addAll(repository.getCategoriesByLevel(1));
    }

    /**
     * position is an index into categories and is captured by the click listener below, so the
     * page type depends on the left row, not on the grid item.
     */
    private void showSubCategories(int position) {
        Category categoryModel = categories.get(position);
        ArrayList<Category> items = new ArrayList<>();
        // The synthetic entry shows the level-0 categories, except those named "最新" and "最热".
        if (categoryModel.id == -1) {
            ArrayList<Category> hotCategories = repository.getCategoriesByLevel(0);
            items.addAll(hotCategories);
            // The loop runs backwards so that a removal never shifts an entry that is still to be
            // checked.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).name.equals("最新") || items.get(i).name.equals("最热")) {
                    items.remove(i);
                }
            }
        } else if ("食材".equals(categoryModel.name)) {
            ArrayList<Category> categoryModels = repository.getCategoriesByParent(categoryModel.id);
            for (int i = 0; i < categoryModels.size(); i++) {
                ArrayList<Category> subCategoryModels = repository.getCategoriesByParent(categoryModels.get(i).id);
                for (int j = 0; j < subCategoryModels.size(); j++) {
                    items.addAll(repository.getCategoriesByParent(subCategoryModels.get(j).id));
                }
            }
        } else {
            items.addAll(repository.getCategoriesByParent(categoryModel.id));
        }

        // A new adapter and layout manager are made on every left-row click, replacing the
        // previous grid.
        RightCategoryAdapter adapter = new RightCategoryAdapter(activity, R.layout.category_right_item_layout);
        rightList.setAdapter(adapter);
        rightList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int itemPosition) {
                Intent intent = null;
                // Position 0 is the synthetic entry, and positions 1 to 11 follow the order of the
                // level-1 categories from the database. For example, left row 3 with any cell
                // sends page type 5 with that cell's cid; left row 0 sends type 4 for cell 2 and
                // type 3 for cell 5. Left row 0 with a cell above 5, or any row beyond 11, matches
                // no branch, so nothing starts.
                if (position == 1 || position == 2 || position == 4 || position == 5
                        || position == 6 || position == 7 || position == 8 || position == 9
                        || position == 0 && itemPosition < 5) {
                    intent = new Intent(CategoryFragment.this.activity, RecipeListActivity.class);
                    intent.putExtra("pagetype", 4);
                    // The cid is passed as a string, built by appending an empty string.
                    intent.putExtra("categoryid", items.get(itemPosition).cid + "");
                    intent.putExtra("title", items.get(itemPosition).name);
                } else if (position == 0 && itemPosition == 5) {
                    intent = new Intent(CategoryFragment.this.activity, RecipeListActivity.class);
                    intent.putExtra("pagetype", 3);
                    intent.putExtra("title", items.get(itemPosition).name);
                } else if (position == 3) {
                    intent = new Intent(CategoryFragment.this.activity, RecipeListActivity.class);
                    intent.putExtra("pagetype", 5);
                    intent.putExtra("categoryid", items.get(itemPosition).cid + "");
                    intent.putExtra("title", items.get(itemPosition).name);
                } else if (position == 10) {
                    intent = new Intent(CategoryFragment.this.activity, RecipeListActivity.class);
                    intent.putExtra("pagetype", 6);
                    intent.putExtra("categoryid", items.get(itemPosition).cid + "");
                    intent.putExtra("title", items.get(itemPosition).name);
                } else if (position == 11) {
                    intent = new Intent(CategoryFragment.this.activity, RecipeListActivity.class);
                    intent.putExtra("pagetype", 7);
                    intent.putExtra("categoryid", items.get(itemPosition).cid + "");
                    intent.putExtra("title", items.get(itemPosition).name);
                }
                if (intent != null) {
                    CategoryFragment.this.activity.startActivity(intent);
                }
            }
        });

        adapter.clear();
        adapter.addAll(items);
    }

    /**
     * The selected row gets a white background and a color_0099ff marker line. Every other row has
     * both its background and its line set to color_f5f5f5, so the line matches the background.
     */
    private void highlightLeft(int position) {
        for (int i = 0; i < leftList.getChildCount(); i++) {
            if (i == position) {
                leftList.getChildAt(i).findViewById(R.id.category_left_item_line)
                        .setBackgroundColor(getResources().getColor(R.color.color_0099ff));
                leftList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                leftList.getChildAt(i).findViewById(R.id.category_left_item_line)
                        .setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
                leftList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
            }
        }
    }

    private void buildLeftList() {
        for (int i = 0; i < categories.size(); i++) {
            View view = activity.getLayoutInflater().inflate(R.layout.category_left_item_layout, null);

            TextView textView = view.findViewById(R.id.category_left_item_text);
            textView.setText(categories.get(i).name);
            // The height is 50 dp in pixels.
            leftList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(activity, 50));
            // Copied into a local so that each listener keeps its own index; the loop variable
            // itself cannot be captured.
            int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightLeft(position);
                    showSubCategories(position);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.category_layout, null);
        searchView = rootView.findViewById(R.id.search_layout);
        leftList = rootView.findViewById(R.id.left_category_layout);
        rightList = rootView.findViewById(R.id.right_category_layout);
        // Integer division splits the width 1:3. On a 1080 px screen the left pane is 270 px and
        // the right is 810 px; on a 1081 px screen the spare pixel is left unused.
        leftList.getLayoutParams().width = (activity.screenWidth / 4) * 1;
        rightList.getLayoutParams().width = (activity.screenWidth / 4) * 3;
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The DAO must exist before loadCategories reads from it.
        repository = new CategoryDao(activity);
        //load
        loadCategories();
        //update ui
        buildLeftList();
        // This simulated click selects the first row and fills the grid. It needs at least one
        // row, which the synthetic entry provides.
        leftList.getChildAt(0).performClick();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchRecipeActivity.class);
                startActivity(intent);
            }
        });
    }
}
