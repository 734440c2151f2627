/*
 * Shows one recipe in a scrolling detail screen and lets the user save it for offline use.
 * onCreate either takes a Recipe passed in the Intent, setting fromLocal so images are read from
 * the recipe's saved directory when present, or fetches it by id through loadRecipe. Both paths
 * end in bindRecipe, which fills the header image, title, description and tool rows, then calls
 * fillMaterials and fillSteps. initViews must run first because the binders use its views and the
 * header size it computes. The download button saves the recipe's files on a background AsyncTask,
 * guarded by the downloading flag.
 */
package com.belritro.recipe.ui;

import permission.PermissionHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belritro.recipe.R;
import com.belritro.recipe.libaray.imagewatch.ImageWatchActivity;
import com.belritro.recipe.widget.RecipeDetailScrollView;
import com.belritro.recipe.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.attrs.Analytics;
import app.http.ResponseCallback;
import app.result.RecipeByIdResult;
import app.util.FileUtils;
import app.util.ProgressDialogUtil;
import app.util.SystemBars;
import app.util.ToastUtil;
import dialog.MessageDialog;
import image.loader.ImageLoadListener;
import image.loader.ImageLoader;
import model.IngredientMap;
import model.Recipe;
import common.DensityUtil;
import common.StringUtils;
import api.RecipeRequest;

/**
 * One onClick method serves the description, back and download views and tells them apart by view
 * id.
 */
public class RecipeDetailActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout                bannerLayout;
    ImageView                     backButton;
    ImageView                     downloadButton;
    View                          collectDivider;
    RecipeDetailScrollView        scrollView;
    ImageView                     topImage;
    LinearLayout                  contentLayout;
    TextView                      titleView;
    TextView                      descrView;
    LinearLayout                  toolsLayout;
    LinearLayout                  materialLayout;
    LinearLayout                  stepsLayout;
    LinearLayout                  tipsLayout;
    TextView                      tipsView;
    /**
     * Header image size in pixels: the full screen width and half the screen height, for example
     * 1080 by 960 on a 1080x1920 screen. It is kept so the scroll view can be given the same size
     * once the cover loads.
     */
    int                           imageWidth, imageHeight;
    private String                recipeId;
    Recipe                        recipe;
    HashMap<String, String>       ingredientMap;
    /**
     * True when the Recipe arrived in the Intent rather than from the network. Only then are image
     * files looked up in the recipe directory before the remote URLs are used.
     */
    boolean                       fromLocal;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread, so a second
     * confirm tap during a save only shows a toast.
     */
    boolean                       downloading;

    private PermissionHelper permissionHelper;

    private void initViews() {
        bannerLayout = findViewById(R.id.recipe_detail_port_banner_layout);
        backButton = findViewById(R.id.recipe_detail_port_banner_back);
        downloadButton = findViewById(R.id.recipe_detail_port_banner_download);
        collectDivider = findViewById(R.id.recipe_detail_port_collect_divider);
        scrollView = findViewById(R.id.recipe_detail_port_scrollview);
        topImage = findViewById(R.id.recipe_detail_port_top_image);
        contentLayout = findViewById(R.id.recipe_detail_port_content_layout);
        titleView = findViewById(R.id.recipe_detail_port_title);
        descrView = findViewById(R.id.recipe_detail_new_descr);
        toolsLayout = findViewById(R.id.recipe_detail_port_tools_layout);
        materialLayout = findViewById(R.id.recipe_detail_port_material_layout);
        stepsLayout = findViewById(R.id.recipe_detail_port_steps_layout);
        tipsLayout = findViewById(R.id.recipe_detail_port_tips_layout);
        tipsView = findViewById(R.id.recipe_detail_port_tips_text);

        // Width and height are written to the layout params and cached in the fields in the same
        // statement, so the header takes the top half of the screen.
        imageWidth = topImage.getLayoutParams().width = screenWidth;
        imageHeight = topImage.getLayoutParams().height = (int) (screenHeight * 0.5f);
        topImage.getLayoutParams().width = imageWidth;
        topImage.getLayoutParams().height = imageHeight;

        descrView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        topImage.setOnClickListener(this);

        // Loads a banner ad with a default request each time the views are set up.
        AdView adView = findViewById(R.id.recipe_detail_port_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Merges all ingredients into one name-to-amount map and lays them out two per row in
     * materialLayout. The three flat maps are used when ingredient1 is set; otherwise each group's
     * map is merged, and groups without one are skipped. A name that appears twice keeps the last
     * amount merged. Rows follow HashMap iteration order, not the recipe's order.
     */
    private void fillMaterials() {
        ingredientMap = new HashMap<String, String>();
        if (recipe.ingredient1 != null) {
            ingredientMap.putAll(recipe.ingredient1);
            ingredientMap.putAll(recipe.ingredient2);
            ingredientMap.putAll(recipe.ingredient3);
        } else if (recipe.ingredientgroups != null
                && recipe.ingredientgroups.ingredient_groups != null) {
            ArrayList<IngredientMap> groups = recipe.ingredientgroups.ingredient_groups;
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).ingredient != null) {
                    ingredientMap.putAll(groups.get(i).ingredient);
                }
            }
        }
        // One iterator is shared across all rows, and each row takes at most two entries, so every
        // entry is shown once and none is repeated.
        Iterator iterator = ingredientMap.entrySet().iterator();
        // each row shows two ingredients side by side
        for (int i = 0; i < ingredientMap.size(); i = i + 2) {
            View itemView = getLayoutInflater().inflate(
                    R.layout.recipe_detail_port_ancillary_item, null);
            LinearLayout leftColumn = itemView
                    .findViewById(R.id.recipe_detail_port_ancillary_item_layout1);
            LinearLayout rightColumn = itemView
                    .findViewById(R.id.recipe_detail_port_ancillary_item_layout2);
            // Each column is half of the screen width minus 20dp on both sides. If dip2px(20)
            // gives 60 on a 1080-pixel screen, each column is (1080 - 120) / 2 = 480.
            leftColumn.getLayoutParams().width = (screenWidth - DensityUtil.dip2px(this, 20.0f) * 2) / 2;
            rightColumn.getLayoutParams().width = (screenWidth - DensityUtil.dip2px(this, 20.0f) * 2) / 2;
            TextView leftLabelView = leftColumn
                    .findViewById(R.id.recipe_detail_port_ancillary_item_text11);
            TextView leftValueView = leftColumn
                    .findViewById(R.id.recipe_detail_port_ancillary_item_text12);
            TextView rightLabelView = rightColumn
                    .findViewById(R.id.recipe_detail_port_ancillary_item_text21);
            TextView rightValueView = rightColumn
                    .findViewById(R.id.recipe_detail_port_ancillary_item_text22);
            if (i < ingredientMap.size()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                leftLabelView.setText(key);
                leftValueView.setText(value);
            }
            // With an odd count, the last row leaves the right column blank. Five entries give
            // rows at i = 0, 2 and 4, and at i = 4 only the left check passes.
            if (i + 1 < ingredientMap.size()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                rightLabelView.setText(key);
                rightValueView.setText(value);
            }
            materialLayout.addView(itemView);
        }
    }

    /**
     * Builds one view per step with its number, note text and optional image, and fills two
     * parallel URL lists for the full-screen viewer. Both lists get an entry for every step, even
     * when it is empty, so a step's index in them matches its child index in stepsLayout and the
     * position sent to the viewer. Old step views are removed first, so a second call does not add
     * the steps twice.
     */
    private void fillSteps() {
        int size = recipe.steps.size();
        String url;
        stepsLayout.removeAllViews();
        final ArrayList<String> smallImageUrls = new ArrayList<String>();
        final ArrayList<String> imageUrls = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            View stepItemView = getLayoutInflater().inflate(R.layout.recipe_detail_port_step_item,
                    null);
            stepItemView.setTag(i);
            // The thumbnail URL falls back through p800_pic, pic, c640_pic, wap_pic and then
            // bigpic, and the first non-empty one is used.
            String smallImageUrl = recipe.steps.get(i).get("p800_pic");
            if (StringUtils.isEmpty(smallImageUrl)) smallImageUrl = recipe.steps.get(i).get("pic");
            if (StringUtils.isEmpty(smallImageUrl)) smallImageUrl = recipe.steps.get(i).get("c640_pic");
            if (StringUtils.isEmpty(smallImageUrl)) smallImageUrl = recipe.steps.get(i).get("wap_pic");
            if (StringUtils.isEmpty(smallImageUrl)) smallImageUrl = recipe.steps.get(i).get("bigpic");
            // The full-size URL uses bigpic when it is set and otherwise reuses the thumbnail URL.
            String imageUrl = smallImageUrl;
            if (!StringUtils.isEmpty(recipe.steps.get(i).get("bigpic"))) imageUrl = recipe.steps.get(i)
                    .get("bigpic");
            smallImageUrls.add(smallImageUrl);
            imageUrls.add(imageUrl);
            final RoundImageView roundImageView = stepItemView
                    .findViewById(R.id.recipe_detail_port_step_item_image);
            TextView stepDescrView = stepItemView
                    .findViewById(R.id.recipe_detail_port_step_item_descr);
            TextView stepNumView = stepItemView
                    .findViewById(R.id.recipe_detail_port_step_item_step_num);
            if (!StringUtils.isEmpty(smallImageUrl)) {
                roundImageView.setVisibility(View.VISIBLE);
                String localUrl = null;
                // A saved copy is looked up in the recipe directory under the URL turned into a
                // file name. If that file is missing, the remote URL is loaded instead.
                if (fromLocal) {
                    url = FileUtils.getRecipeDir(this, recipeId) + "/"
                            + StringUtils.toFileName(smallImageUrl);
                    if (new File(url).exists()) {
                        localUrl = "file://" + url;
                    }
                }
                ImageLoader.request(this).setTarget(roundImageView)
                        .setUrl(StringUtils.isEmpty(localUrl) ? smallImageUrl : localUrl)
                        .setPlaceholderResId(R.mipmap.placeholder_image).enableFade()
                        .setListener(new ImageLoadListener() {

                            @Override
                            public void onLoaded(ImageView imageView, Bitmap bitmap, String url,
                                    boolean isLoadFromCache) {
                                // Sizes the view to the bitmap's aspect ratio at the screen width
                                // less 50dp, capped at a square. With dstWidth 930, an 800x1200
                                // bitmap gives 1395, which is cut to 930, while an 800x600 bitmap
                                // gives 697.
                                if (bitmap == null) return;
                                roundImageView.setRoundRadius(DensityUtil.dip2px(RecipeDetailActivity.this, 5.0f));
                                int dstWidth = screenWidth
                                        - DensityUtil.dip2px(RecipeDetailActivity.this, 50.0f);
                                float ratio = bitmap.getHeight() / (float) bitmap.getWidth();
                                roundImageView.getLayoutParams().height = (int) (ratio * dstWidth);
                                if (roundImageView.getLayoutParams().height > dstWidth) {
                                    roundImageView.getLayoutParams().height = dstWidth;
                                }
                                roundImageView.requestLayout();
                            }

                        }).load();
                // The tag holds the exact URL that was requested, so the click handler asks the
                // cache for that same key.
                roundImageView.setTag(StringUtils.isEmpty(localUrl) ? smallImageUrl : localUrl);
            } else {
                roundImageView.setVisibility(View.GONE);
            }
            stepDescrView.setText(StringUtils.formatText(recipe.steps.get(i).get("note")));
            // The italic span starts at index 2, the space after the two-character label. For the
            // first step it covers indexes 2 to 5: the space, the digit and the trailing space.
            SpannableString ss = new SpannableString("步骤 " + (i + 1) + " ");
            ss.setSpan(new StyleSpan(Typeface.ITALIC), 2, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            stepNumView.setText(ss);
            stepsLayout.addView(stepItemView);
            final int position = i;
            roundImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    // Nothing opens until this URL's thumbnail is in the cache, so a tap while it
                    // is still loading is ignored.
                    if (ImageLoader.getCachedBitmap(url) == null) return;
                    Intent intent = new Intent(RecipeDetailActivity.this, ImageWatchActivity.class);
                    intent.putExtra("smalliamgepaths", smallImageUrls);
                    intent.putExtra("imagepaths", imageUrls);
                    ArrayList<Rect> locations = new ArrayList<Rect>();
                    // Screen bounds are gathered for every step's image view, including hidden
                    // ones that measure 0 wide, so this list lines up by index with the two URL
                    // lists.
                    for (int i = 0; i < stepsLayout.getChildCount(); i++) {
                        View stepItemView = stepsLayout.getChildAt(i);
                        ImageView iv = stepItemView
                                .findViewById(R.id.recipe_detail_port_step_item_image);
                        int[] location = new int[2];
                        iv.getLocationOnScreen(location);
                        locations.add(new Rect(location[0], location[1], location[0] + iv.getWidth(),
                                location[1] + iv.getHeight()));
                    }

                    intent.putExtra("index", position);
                    intent.putExtra("sourcerects", locations);
                    startActivity(intent);
                    // Passing 0 for both animations turns off the default activity transition.
                    overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * Fills every section from recipe and has to run on the main thread after initViews. It is
     * reached from onCreate for a passed-in recipe and from onSuccess for a fetched one.
     */
    private void bindRecipe() {
        String imageUrl = FileUtils.getCoverPicUrl(recipe);
        String localUrl = null;
        // The cover uses the same lookup as the step images: a file in the recipe directory if it
        // exists, otherwise the remote URL.
        if (fromLocal) {
            String url = FileUtils.getRecipeDir(this, recipeId) + "/" + StringUtils.toFileName(imageUrl);
            if (new File(url).exists()) {
                localUrl = "file://" + url;
            }
        }
        ImageLoader.request(this).setTarget(topImage)
                .setUrl(StringUtils.isEmpty(localUrl) ? imageUrl : localUrl)
                .setPlaceholderResId(R.mipmap.placeholder_image).enableFade()
                .setListener(new ImageLoadListener() {

                    @Override
                    public void onLoaded(ImageView imageView, Bitmap bitmap, String url,
                            boolean isLoadFromCache) {
                        // Unlike the step images, the bitmap is not checked here. The scroll view
                        // gets the header view and its fixed size after each load.
                        scrollView.setupHeaderImage(topImage, imageWidth, imageHeight);
                    }

                })

                .load();

        titleView.setText(recipe.title);

        // A null message becomes an empty string, so the description view is hidden when there is
        // no text.
        String descr = recipe.message == null ? "" : recipe.message;
        descr = StringUtils.formatText(descr);
        if (StringUtils.isEmpty(descr)) {
            descrView.setVisibility(View.GONE);
        } else {
            descrView.setText(descr);
            // The line count is only known after layout, so the clamp to 5 lines is posted to run
            // once the text has been measured.
            descrView.post(new Runnable() {

                @Override
                public void run() {
                    if (descrView.getLineCount() > 5) {
                        descrView.setMaxLines(5);
                    }
                }
            });
        }

        // The tools block is hidden only when all five fields (cuisine, technics, cookers, level
        // and during) are empty. cuisine and cookers are checked for null; the other three are
        // compared directly.
        if ((recipe.cuisine == null || recipe.cuisine.equals(""))
                && recipe.technics.equals("")
                && (recipe.cookers == null || recipe.cookers.size() == 0)
                && recipe.level.equals("") && recipe.during.equals("")) {
            toolsLayout.setVisibility(View.GONE);
        } else {
            toolsLayout.setVisibility(View.VISIBLE);
            toolsLayout.removeAllViews();
            // Three fixed rows: taste with technique, cookers with difficulty, then time alone
            // with the right column left blank.
            for (int i = 0; i < 3; i++) {
                View itemView = getLayoutInflater().inflate(
                        R.layout.recipe_detail_port_ancillary_item, null);
                LinearLayout leftColumn = itemView
                        .findViewById(R.id.recipe_detail_port_ancillary_item_layout1);
                LinearLayout rightColumn = itemView
                        .findViewById(R.id.recipe_detail_port_ancillary_item_layout2);
                leftColumn.getLayoutParams().width = (screenWidth - DensityUtil.dip2px(this, 20.0f) * 2) / 2;
                rightColumn.getLayoutParams().width = (screenWidth - DensityUtil.dip2px(this, 20.0f) * 2) / 2;
                TextView leftLabelView = leftColumn
                        .findViewById(R.id.recipe_detail_port_ancillary_item_text11);
                TextView leftValueView = leftColumn
                        .findViewById(R.id.recipe_detail_port_ancillary_item_text12);
                TextView rightLabelView = rightColumn
                        .findViewById(R.id.recipe_detail_port_ancillary_item_text21);
                TextView rightValueView = rightColumn
                        .findViewById(R.id.recipe_detail_port_ancillary_item_text22);
                if (i == 0) {
                    leftLabelView.setText("口味");
                    leftValueView.setText(recipe.cuisine);
                    rightLabelView.setText("做法");
                    rightValueView.setText(recipe.technics);
                } else if (i == 1) {
                    leftLabelView.setText("厨具");
                    String cookers = "";
                    if (recipe.cookers != null) {
                        Iterator iterator = recipe.cookers.entrySet().iterator();
                        StringBuffer sb = new StringBuffer("");
                        int j = 0;
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            // Only entries with a non-empty key are listed, and their values are
                            // joined with commas. For example, keys a and b with values x and y
                            // give "x,y"; j counts appended values so the first gets no leading
                            // comma.
                            if (key != null && key.length() > 0) {
                                if (j == 0) {
                                    sb.append(value);
                                } else {
                                    sb.append("," + value);
                                }
                                j++;
                            }
                        }
                        cookers = sb.toString();
                    }
                    leftValueView.setText(cookers);
                    rightLabelView.setText("难度");
                    rightValueView.setText(recipe.level);
                } else if (i == 2) {
                    leftLabelView.setText("时间");
                    leftValueView.setText(recipe.during);
                }
                toolsLayout.addView(itemView);
            }
        }

        // Ingredients, then steps, then tips are filled after the header sections.
        fillMaterials();

        fillSteps();

        if (recipe.tips.equals("")) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsView.setText(StringUtils.formatText(recipe.tips));
        }

    }

    /**
     * Fetches the recipe by recipeId through requestManager and handles the outcome in the
     * callbacks below. onCancel hides the content and shows the progress dialog, which onFinish
     * dismisses while revealing the scroll view again.
     */
    protected void loadRecipe() {
        RecipeRequest request = new RecipeRequest(this);
        request.setRecipeId(recipeId);
        requestManager.request(request, RecipeByIdResult.class, new ResponseCallback() {

            @Override
            public void onFinish() {
                ProgressDialogUtil.dismissProgressDialog();
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                scrollView.setVisibility(View.INVISIBLE);
                ProgressDialogUtil.showProgressDialog(RecipeDetailActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                RecipeByIdResult result = (RecipeByIdResult) response;
                recipe = result.recipe_getRecipeById;
                // A response without a recipe is reported as a network error, and the screen stays
                // unbound.
                if (recipe != null) {
                    bindRecipe();
                } else {
                    ToastUtil.showToastMessage(RecipeDetailActivity.this, "网络错误");
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                ToastUtil.showToastMessage(RecipeDetailActivity.this, "网络错误");
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.recipe_detail_new_descr:
            // Switches between 5 lines and 100. A description clamped at 5 reports 5 lines and
            // expands; any other line count collapses back to 5.
            descrView.setMaxLines(descrView.getLineCount() == 5 ? 100 : 5);
            descrView.requestLayout();
            break;
        case R.id.recipe_detail_port_banner_back:
            finish();
            break;
        case R.id.recipe_detail_port_banner_download:
            // Without write access the permission is requested and the tap ends here, with no
            // dialog shown.
            if (!permissionHelper.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                permissionHelper.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                return;
            }
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("您确定要下载此菜谱到本地吗？");
            dialog.setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Analytics.getInstance().logEvent("click_download_recipe");
                    if (downloading) {
                        ToastUtil.showToastMessage(RecipeDetailActivity.this, "正在下载，请稍等！");
                        return;
                    }
                    AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

                        @Override
                        protected void onPreExecute() {
                            ProgressDialogUtil.showProgressDialogWithMessage(
                                    RecipeDetailActivity.this, "正在下载，请稍等...");
                            downloading = true;
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {
                                // An existing recipe directory is deleted before saving, so old
                                // files do not mix with the new copy. Any exception makes the task
                                // report false, and the failure toast is shown.
                                File destFile = new File(FileUtils.getRecipeDir(
                                        RecipeDetailActivity.this, recipeId));
                                if (destFile.exists()) {
                                    FileUtils.deleteRecipeFiles(RecipeDetailActivity.this, recipeId);
                                }
                                FileUtils.saveRecipeFiles(RecipeDetailActivity.this, recipe);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            ProgressDialogUtil.dismissProgressDialog();
                            if (result) {
                                ToastUtil.showToastMessage(RecipeDetailActivity.this, "下载成功！");
                            } else {
                                ToastUtil.showToastMessage(RecipeDetailActivity.this,
                                        "下载失败，请稍候重试。");
                            }
                            downloading = false;
                        };

                    };
                    // The confirm dialog closes as soon as the task starts. The progress dialog
                    // from onPreExecute stays up until onPostExecute.
                    task.execute();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is set before super.onCreate and setContentView. top_view is
        // then given the status bar's height, so the content starts below the bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recipe_detial_port_layout);

        permissionHelper = new PermissionHelper();

        View topView = findViewById(R.id.top_view);
        topView.getLayoutParams().height = SystemBars.getStatusBarHeight(this);

        recipeId = getIntent().getStringExtra("recipeid");
        // A Recipe in the Intent is shown at once and sets fromLocal; otherwise the recipe is
        // fetched by the recipeid extra. initViews runs first because both paths bind into its
        // views.
        recipe = (Recipe) getIntent().getSerializableExtra("recipedata");

        initViews();

        if (recipe != null) {
            fromLocal = true;
            bindRecipe();
        } else {
            fromLocal = false;
            loadRecipe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
