/*
 * Lists the recipes saved on the device in a two-column staggered grid and lets the user open or
 * delete them. After the view is built, loadRecipes scans the download folder on a background
 * thread, parses each recipe folder's content file into a summary, and hands the list to
 * showRecipes on the main thread. showRecipes and the edit button's handler share the same rule:
 * with no items, the empty view shows and the grid and right button are hidden. Tapping an item
 * reads its content file again and opens the detail screen with the parsed recipe.
 */
package com.belritro.recipe.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.belritro.recipe.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import common.DensityUtil;
import app.http.JsonUtil;
import app.widget.RecipeScrollListener;
import model.Recipe;
import model.RecipeSummary;
import recycler.BaseRecyclerAdapter;
import app.util.FileUtils;
import app.util.ToastUtil;

public class DownloadFragment extends BaseFragment {

    /**
     * Set in onViewCreated; showRecipes and the click handlers assume that has already happened.
     */
    private RecyclerView recyclerView;
    private RecipeAdapter adapter;
    private TextView emptyView;


    /**
     * Data is replaced only when the new count differs from what the adapter holds, so a list of
     * the same size leaves the adapter's items as they are.
     */
    private void showRecipes(ArrayList<RecipeSummary> recipes){


        if (recipes.size() != adapter.getItemCount()){
            adapter.clear();
            adapter.setData(recipes);
        }

        if (recipes.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // getView can be null once the view is torn down, so the right button is touched only
            // when a root exists.
            View v = getView();
            if (v != null) {
                v.findViewById(R.id.rightbutton).setVisibility(View.GONE);
            }
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            View v = getView();
            if (v != null) {
                v.findViewById(R.id.rightbutton).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the scan off the main thread because it lists folders and reads and parses one file per
     * recipe.
     */
    public void loadRecipes(){

        new AsyncTask<Void, Integer, ArrayList<RecipeSummary>>(){

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected ArrayList<RecipeSummary> doInBackground(Void... voids) {

                // 遍历文件夹，读取下载的文件
                String downloadDir = FileUtils.getDownloadDir(activity);

                File parentDir = new File(downloadDir);

                // Creates the folder on first use so that listing it returns an empty array rather
                // than failing on a missing path.
                if (!parentDir.exists()){
                    parentDir.mkdirs();
                }
                ArrayList<RecipeSummary> recipeList = new ArrayList<>();
                File[] recipeFolders = parentDir.listFiles();
                // listFiles returns null when the path cannot be listed; that case and an empty
                // folder both give an empty list.
                if (recipeFolders != null && recipeFolders.length > 0){
                    //sort by modified date, newest first.
                    if (recipeFolders.length > 1){
                        // For example, folders modified at times 300, 100 and 200 end up in the
                        // order 300, 200, 100.
                        Arrays.sort(recipeFolders, (File first, File second) -> compareByModified(first, second));
                    }


                    for (File child : recipeFolders) {
                        //read the content of the recipe.
                        String contentFilePath = child.getPath() + "/content";
                        File recipeContentFile = new File(contentFilePath);
                        Recipe recipe = null;
                        // Folders with no content file, or whose read throws, leave recipe null
                        // and are skipped.
                        if (recipeContentFile.exists()) {
                            try {
                                String recipeInfoJson = common.FileUtils.readText(recipeContentFile);
                                recipe = JsonUtil.fromJson(recipeInfoJson, Recipe.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (recipe != null){
                            RecipeSummary recipeSummary = new RecipeSummary();
                            recipeSummary.id = recipe.id;
                            // The summary's cover comes from FileUtils.getCoverPicUrl rather than
                            // a field of the recipe, so it may point at a local copy.
                            recipeSummary.fcover = FileUtils.getCoverPicUrl(recipe);
                            recipeSummary.title = recipe.title;
                            recipeSummary.mainingredient = recipe.mainingredient;

                            recipeList.add(recipeSummary);
                        }
                    }

                }

                return recipeList;
            }

            // Returns -1 when first is newer, so it sorts first. For example, times 200 and 100 give
            // -1, and equal times give 0.
            private int compareByModified(File first, File second ) {

                if(first == null && second == null ) {
                    return 0;
                }

                if(first.lastModified() == second.lastModified()){
                    return 0;
                }

                return first.lastModified() < second.lastModified()? 1 : -1;
            }

            @Override
            protected void onPostExecute(ArrayList<RecipeSummary> recipes) {

                // The fragment may have been detached while the task ran; with no activity,
                // nothing is drawn.
                if (getActivity() == null){
                    return;
                }

                showRecipes(recipes);

            }
        }.execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because onViewCreated has already run, so the adapter and views that
        // showRecipes uses exist.
        loadRecipes();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params come from the inflated XML alone,
        // not from the container.
        View view = inflater.inflate(R.layout.download_layout, null);
        view.findViewById(R.id.leftbutton).setVisibility(View.GONE);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText("下载");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recipe_list_recyclerview);
        emptyView = view.findViewById(R.id.download_empty_view);

        // The adapter is given the activity as its context; RecipeAdapter casts that context to
        // BaseActivity when it sizes covers.
        adapter = new RecipeAdapter(activity, R.layout.recipe_list_item_layout);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));


        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Full-span items keep the rect unchanged; other items get margins based on their
                // column.
                boolean fullSpan = ((StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams()).isFullSpan();
                int spanIndex = ((StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex();
                if (!fullSpan){
                    // Column 0 gets 9dp on the left and 4dp on the right, column 1 the reverse, so
                    // both outer edges are 9dp and the middle gap is 4 + 4 = 8dp.
                    outRect.left = spanIndex == 0?DensityUtil.dpToPx(activity, 9): DensityUtil.dpToPx(activity, 4);
                    outRect.right = spanIndex == 0?DensityUtil.dpToPx(activity, 4):DensityUtil.dpToPx(activity, 9);
                    outRect.top = DensityUtil.dpToPx(activity, 4);
                    outRect.bottom = DensityUtil.dpToPx(activity, 4);
                }
            }
        });


        RecipeScrollListener scrollListener = new RecipeScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Span indices can change as a staggered grid relayouts, so offsets are recomputed
                // once the listener reports an offset of zero.
                if (getScrollOffset() == 0){
                    DownloadFragment.this.recyclerView.invalidateItemDecorations();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, RecipeDetailActivity.class);
                intent.putExtra("recipeid", adapter.getItem(position).id);

                // The recipe is read again from disk by id instead of taken from the summary,
                // because the detail screen needs the full parsed recipe.
                String recipeContentFilePath = FileUtils.getRecipeDir(activity, adapter.getItem(position).id) + "/content";
                File recipeContentFile = new File(recipeContentFilePath);
                Recipe recipe = null;
                if (recipeContentFile.exists()){
                    try {
                        String recipeJson = common.FileUtils.readText(recipeContentFile);
                        recipe = JsonUtil.fromJson(recipeJson, Recipe.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The detail screen starts only with a parsed recipe; a missing or unreadable file
                // shows a toast instead.
                if (recipe != null) {
                    intent.putExtra("recipedata", recipe);
                    activity.startActivity(intent);
                }else{
                    ToastUtil.showToastMessage(activity,"菜谱丢失，请重新下载！");

                }

            }
        });

        // Makes the adapter show locally stored covers and allows its delete buttons in edit mode.
        adapter.setEditable(true);
        TextView rightButton = view.findViewById(R.id.rightbutton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("编辑");

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleEditMode();
                // The label flips between its two values on each tap, staying in step with the
                // adapter's edit mode.
                rightButton.setText(rightButton.getText().toString().equals("编辑")?"完成":"编辑");

                // Deleting in edit mode can empty the list, so the same empty-view rule as in
                // showRecipes is applied again here.
                if (adapter.getItemCount() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    View root = getView();
                    if (root != null) {
                        root.findViewById(R.id.rightbutton).setVisibility(View.GONE);
                    }
                }else{
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    View root = getView();
                    if (root != null) {
                        root.findViewById(R.id.rightbutton).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }


}
