/*
 * Binds recipe summaries into cards for a staggered grid, each with a cover, title, main
 * ingredient and an optional delete button. Card height is picked at random once per summary and
 * then cached on it, so rebinding keeps the layout steady. When editable, covers are drawn from a
 * file in the recipe's folder, and a missing file is downloaded in the background and drawn into
 * its row only if that row still shows it. In edit mode each card's delete button removes the
 * recipe's files and the item.
 */
package com.belritro.recipe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belritro.recipe.R;

import java.io.File;

import common.DensityUtil;
import common.StringUtils;
import app.http.ApiClient;
import model.RecipeSummary;
import recycler.BaseRecyclerAdapter;
import app.util.FileUtils;

public class RecipeAdapter extends BaseRecyclerAdapter<RecipeSummary, RecyclerView.ViewHolder>{

    /**
     * Toggled by toggleEditMode; delete buttons show only while this and editable are both true.
     */
    private boolean editMode;
    private boolean editable;


    /**
     * The context is kept in this class's own field for use while binding; it must be a
     * BaseActivity, since onBindItem casts it to read screenWidth.
     */
    protected RecipeAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
        this.context = context;
    }

    public void toggleEditMode(){
        editMode = !editMode;
        // Rebinds every item so delete buttons appear or hide at once.
        notifyDataSetChanged();
    }


    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, RecipeSummary recipe, int position) {

        RecipeViewHolder viewHolder = (RecipeViewHolder)holder;


        // Column width is (screenWidth - 26dp) / 2, where 26dp matches the 9 + 4 + 4 + 9 dp of
        // margins the download grid adds; it is scaled by 1 + 0.15 / (r * 10 + 1) with r in [0,
        // 1), a factor between about 1.014 and 1.15. For example, a column width of 500px gives
        // 575px when r is 0.
        int maxHeight = (int)((((BaseActivity)context).screenWidth - DensityUtil.dpToPx(context, 26)) / 2 * (1+0.15/(Math.random()*10+1)));
        // The random height is stored only when none is set, so the same card keeps one height
        // across rebinds and scrolling.
        if (recipe.displayH <= 0){
            recipe.displayH = maxHeight;
        }
        // Set height of the cover view.
        viewHolder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, recipe.displayH));

        //in editable mode, show the locally stored cover and download it if missing.
        String coverUrl = StringUtils.isEmpty(recipe.fcover)?recipe.cover:recipe.fcover;
        if (editable){
            // The local name is taken from fcover, so the file path depends on that field even
            // when the download URL falls back to cover.
            String targetFilePath = FileUtils.getRecipeDir(context, recipe.id) + "/" + StringUtils.getFileName(recipe.fcover);
            File localFile = new File(targetFilePath);
            // The row remembers the file it shows, so a late download draws only into its own row.
            viewHolder.coverView.setTag(targetFilePath);
            if (!localFile.exists()) {
                // Downloads the missing cover in the background and, when done, decodes the saved
                // file straight into this holder's image view while it still shows this recipe.
                new AsyncTask<String, Integer, String>(){
                    @Override
                    protected String doInBackground(String... params) {
                        File downloadedFile = new ApiClient(context).downloadFile(params[0], targetFilePath);
                        if (downloadedFile != null && downloadedFile.exists()) {
                            return downloadedFile.getPath();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String savedPath) {
                        super.onPostExecute(savedPath);
                        // A null path means the download failed, and the row keeps whatever Glide
                        // drew.
                        if (savedPath == null || !targetFilePath.equals(viewHolder.coverView.getTag())) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(savedPath);
                        viewHolder.coverView.setImageBitmap(bitmap);
                    }

                }.execute(coverUrl);
            }

            // Glide is pointed at the local file even while a download is pending; the placeholder
            // shows until the task sets the decoded bitmap.
            coverUrl = "file://" + targetFilePath;
        }

        Glide.with(context)
                .load(coverUrl)
                .placeholder(R.mipmap.placeholder_image)
                .into(viewHolder.coverView);

        viewHolder.titleView.setText(recipe.title);
        viewHolder.ingredientView.setText(recipe.mainingredient);

        if (editMode && editable){
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            // The listener is set only while the button is visible, and it deletes the stored
            // files for this recipe's id before removing the item from the adapter.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除
                    FileUtils.deleteRecipeFiles(context, recipe.id);
                    removeItem(position);
                }
            });
        }else{
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        return new RecipeViewHolder(view);
    }

    private Context context;

    /**
     * Decides whether covers come from the recipe's local folder and whether edit mode may show
     * delete buttons.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public class RecipeViewHolder extends RecyclerView.ViewHolder{
        public ImageView coverView;
        public TextView titleView;
        public TextView ingredientView;

        public ImageView deleteButton;

        public RecipeViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.recipe_image);
            titleView = itemView.findViewById(R.id.recipe_name);
            ingredientView = itemView.findViewById(R.id.material_descr);

            deleteButton = itemView.findViewById(R.id.delete_btn);

        }
    }
}
