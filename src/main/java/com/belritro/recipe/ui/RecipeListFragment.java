/*
 * Shows a two-column, paged list of recipes whose data source is chosen by the public mode field
 * and, for most modes, filtered by the public keyword. onActivityCreated starts the first load
 * through loadByMode, which hands off to one of eight loaders. Each loader builds a request from
 * the shared page and pageSize, passes it to requestManager, and on success feeds the rows to
 * showRecipes. showRecipes clears the adapter on page 1, appends the rows and sets the footer
 * state. Scrolling to the footer calls onLoadMore, which advances page, while pull-to-refresh
 * resets it to 1. mode and keyword must be set before onCreateView, because the header/banner
 * choice and the first request read them.
 */
package com.belritro.recipe.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belritro.recipe.R;

import java.util.ArrayList;

import common.DensityUtil;
import app.http.ResponseCallback;
import app.request.CollectRecipeRequest;
import app.request.CuisineRecipeRequest;
import app.request.DuringRecipeRequest;
import app.request.IngredientRecipeRequest;
import app.request.NewRecipeRequest;
import app.request.SearchRecipeRequest;
import app.request.TagRecipeRequest;
import app.request.TechnicsRecipeRequest;
import app.result.CollectRecipeResult;
import app.result.CuisineRecipeResult;
import app.result.DuringRecipeResult;
import app.result.IngredientRecipeResult;
import app.result.NewRecipeResult;
import app.result.SearchRecipeResult;
import app.result.TagRecipeResult;
import app.result.TechnicsRecipeResult;
import app.util.ProgressDialogUtil;
import app.widget.HeaderFooterAdapter;
import app.widget.HeaderFooterUtil;
import app.widget.LoadMoreFooter;
import app.widget.OnLoadMoreListener;
import app.widget.RecipeScrollListener;
import model.RecipeSummary;

/**
 * Implements OnLoadMoreListener so RecipeScrollListener can ask for the next page, and
 * OnRefreshListener so the swipe gesture reloads from page 1.
 */
public class RecipeListFragment extends BaseFragment implements OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener
{
    /*
    mode的功能如下：
    1.为0时，不加载数据
    2.为1时，加载新菜谱
    3.为2时，加载收藏的菜谱
    4.为3时，加载烹饪时间的菜谱
    5.为4时，加载按照标签的菜谱
    6.为5时，根据材料得到的菜谱
    7.为6时，根据菜系得到的菜谱
    8.为7时，工艺的菜谱
    9.为8时，按名字搜索的菜谱
    */
    public int mode = 1;

    //Data
    public String keyword;
    /**
     * 1-based page index shared by every loader; showRecipes treats 1 as a fresh list. onLoadMore
     * increments it before requesting, and onRefresh and the empty-list retry set it back to 1.
     */
    private int page = 1;
    /**
     * Rows requested per page; every loader passes it except loadTagRecipes, whose setParams takes
     * only keyword and page.
     */
    private int pageSize = 25;
    /**
     * The adapter actually set on the RecyclerView; HeaderFooterUtil adds the header and footer
     * views through it.
     */
    private HeaderFooterAdapter headerFooterAdapter;
    /**
     * Holds the recipe data. headerFooterAdapter wraps it to add the header and footer, so positions in
     * this adapter do not count the header.
     */
    private RecipeAdapter recipeListAdapter;

    //View
    RecyclerView recyclerView;
    /**
     * Its spinner is stopped in every loader's onFinish, so a refresh ends whether the request
     * succeeds or fails.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * Shows the loading spinner or an end or empty message, and holds the retry action installed
     * after a failure or an empty first page.
     */
    private LoadMoreFooter footerView;
    /**
     * Bottom banner ad: hidden when mode is 1, because the list header carries the ad in that
     * mode, and loaded in every other mode.
     */
    AdView adView;
    /**
     * Inflated in every mode but added to the list only when mode is 1; it holds the search entry
     * and a second AdView.
     */
    View headerView;

    /**
     * index comes from recipeListAdapter's click listener, so it already excludes the header and
     * can be passed straight to getItem; the recipe id travels as the "recipeid" extra.
     */
    private void openRecipeDetail(View view, int index)
    {
        Intent intent = new Intent(activity,RecipeDetailActivity.class);
        intent.putExtra("recipeid", recipeListAdapter.getItem(index).id);
        activity.startActivity(intent);
    }

    private void openSearch(View view)
    {
        Intent intent = new Intent(activity,SearchRecipeActivity.class);
        startActivity(intent);
    }

    //＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝各种加载数据的处理函数＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝//
    private void loadCollectRecipes(final boolean needProgressDialog)
    {
        // Collected recipes, filtered by keyword, for the current page.
        CollectRecipeRequest request = new CollectRecipeRequest(activity);
        request.setParams(keyword, page, pageSize);

        requestManager.request(request, CollectRecipeResult.class, new ResponseCallback()
        {
            @Override
            public void onFinish()
            {
                // Callbacks can arrive after the fragment is detached; returning here keeps the
                // dialog and refreshLayout from being touched then.
                if(getActivity() == null)
                    return;

                // onCreateView makes the root INVISIBLE; the first finished request reveals it,
                // whether it succeeded or failed.
                if(getView() != null)
                    getView().setVisibility(View.VISIBLE);

                ProgressDialogUtil.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancel()
            {
                // needProgressDialog is true only for the first load from onActivityCreated;
                // refresh, paging and retries pass false.
                if (needProgressDialog)
                {
                    ProgressDialogUtil.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(int status, Object result)
            {
                CollectRecipeResult requestResult = (CollectRecipeResult)result;
                // false keeps the header ad hidden; only loadNewRecipes passes true.
                showRecipes(false, requestResult.collect_getCollectRecipeList);
            }

            @Override
            public void onFailure(int errorCode, String errorString)
            {
                // page is not rolled back on failure, so the retry reruns loadByMode for the same
                // page that failed.
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadByMode(false);
                    }
                });
            }
        });
    }

    //得到菜系的菜谱列表
    private void loadCuisineRecipes(final boolean needProgressDialog)
    {
        // Recipes for the cuisine named by keyword; its callbacks follow the same pattern as
        // loadCollectRecipes.
        CuisineRecipeRequest request = new CuisineRecipeRequest(activity);
        request.setParams(keyword, page, pageSize);

        requestManager.request(request, CuisineRecipeResult.class, new ResponseCallback()
        {
            @Override
            public void onFinish()
            {
                if(getActivity() == null)
                    return;

                if(getView() != null)
                    getView().setVisibility(View.VISIBLE);

                ProgressDialogUtil.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancel()
            {
                if (needProgressDialog)
                {
                    ProgressDialogUtil.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(int status, Object result)
            {
                CuisineRecipeResult requestResult = (CuisineRecipeResult)result;
                showRecipes(false, requestResult.recipe_getCuisineRecipeList);
            }

            @Override
            public void onFailure(int errorCode, String errorString)
            {
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadByMode(false);
                    }
                });
            }
        });
    }

    //根据mode加载对应的菜谱
    private void loadByMode(final boolean needProgressDialog)
    {
        // mode 0, or any value outside 1 to 8, matches no branch, so nothing is requested,
        // onFinish never runs and the root view stays invisible.
        if(1 == mode)
            loadNewRecipes(needProgressDialog);
        else if(2 == mode)
            loadCollectRecipes(needProgressDialog);
        else if(3 == mode)
            loadDuringRecipes(needProgressDialog);
        else if(4 == mode)
            loadTagRecipes(needProgressDialog);
        else if(5 == mode)
            loadIngredientRecipes(needProgressDialog);
        else if(6 == mode)
            loadCuisineRecipes(needProgressDialog);
        else if(7 == mode)
            loadTechnicsRecipes(needProgressDialog);
        else if(8 == mode)
            loadSearchRecipes(needProgressDialog);
    }

    //按时间加载
    private void loadDuringRecipes(final boolean needProgressDialog)
    {
        // Recipes by cooking time, with keyword passed unchanged as the filter.
        DuringRecipeRequest request = new DuringRecipeRequest(activity);
        request.setParams(keyword, page, pageSize);

        requestManager.request(request, DuringRecipeResult.class, new ResponseCallback()
        {
            @Override
            public void onFinish()
            {
                if(getActivity() == null)
                    return;

                if(getView() != null)
                    getView().setVisibility(View.VISIBLE);

                ProgressDialogUtil.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancel()
            {
                if (needProgressDialog)
                {
                    ProgressDialogUtil.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(int status, Object result)
            {
                DuringRecipeResult requestResult = (DuringRecipeResult)result;
                showRecipes(false, requestResult.recipe_getDuringRecipe);
            }

            @Override
            public void onFailure(int errorCode, String errorString)
            {
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadByMode(false);
                    }
                });
            }
        });
    }

    private void loadNewRecipes(final boolean needProgressDialog)
    {
        NewRecipeRequest request = new NewRecipeRequest(activity);

        // New recipes take no keyword, only paging.
        request.setParams(page, pageSize);

        requestManager.request(request, NewRecipeResult.class, new ResponseCallback()
        {
            @Override
            public void onFinish()
            {
                if(getActivity() == null)
                    return;

                if(getView() != null)
                    getView().setVisibility(View.VISIBLE);

                ProgressDialogUtil.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancel()
            {
                if (needProgressDialog)
                {
                    ProgressDialogUtil.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(int status, Object result)
            {
                NewRecipeResult requestResult = (NewRecipeResult)result;
                // true: in this mode, page 1 shows the header with the search entry and ad.
                showRecipes(true, requestResult.recipe_getNewRecipe);
            }

            @Override
            public void onFailure(int errorCode, String errorString)
            {
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadByMode(false);
                    }
                });
            }
        });
    }

    //根据材料得到菜谱
    private void loadIngredientRecipes(final boolean needProgressDialog)
    {
        // Recipes containing the ingredient given by keyword.
        IngredientRecipeRequest request = new IngredientRecipeRequest(activity);
        request.setParams(keyword, page, pageSize);

        requestManager.request(request, IngredientRecipeResult.class, new ResponseCallback()
        {
            @Override
            public void onFinish()
            {
                if(getActivity() == null)
                    return;

                if(getView() != null)
                    getView().setVisibility(View.VISIBLE);

                ProgressDialogUtil.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancel()
            {
                if (needProgressDialog)
                {
                    ProgressDialogUtil.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(int status, Object result)
            {
                IngredientRecipeResult requestResult = (IngredientRecipeResult)result;
                showRecipes(false, requestResult.ingredient_getIngredientRecipeList);
            }

            @Override
            public void onFailure(int errorCode, String errorString)
            {
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadByMode(false);
                    }
                });
            }
        });
    }


    //得到搜索名字的结果列表
    private void loadSearchRecipes(final boolean needProgressDialog)
    {
        // Name search; keyword is the search text.
        SearchRecipeRequest request = new SearchRecipeRequest(activity);
        request.setParams(keyword, page, pageSize);

        requestManager.request(request, SearchRecipeResult.class, new ResponseCallback()
        {
            @Override
            public void onFinish()
            {
                if(getActivity() == null)
                    return;

                if(getView() != null)
                    getView().setVisibility(View.VISIBLE);

                ProgressDialogUtil.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancel()
            {
                if (needProgressDialog)
                {
                    ProgressDialogUtil.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(int status, Object result)
            {
                SearchRecipeResult requestResult = (SearchRecipeResult)result;
                showRecipes(false, requestResult.search_getRecipeListByName);
            }

            @Override
            public void onFailure(int errorCode, String errorString)
            {
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadByMode(false);
                    }
                });
            }
        });
    }

    //按照标签得到菜谱列表
    private void loadTagRecipes(final boolean needProgressDialog)
    {
        TagRecipeRequest request = new TagRecipeRequest(activity);
        // Only keyword and page are sent, so this request's page size is decided by
        // TagRecipeRequest, not by pageSize.
        request.setParams(keyword, page);

        requestManager.request(request, TagRecipeResult.class, new ResponseCallback()
        {
            @Override
            public void onFinish()
            {
                if(getActivity() == null)
                    return;

                if(getView() != null)
                    getView().setVisibility(View.VISIBLE);

                ProgressDialogUtil.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancel()
            {
                if (needProgressDialog)
                {
                    ProgressDialogUtil.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(int status, Object result)
            {
                TagRecipeResult requestResult = (TagRecipeResult)result;
                showRecipes(false, requestResult.recipe_getTagRecipeList);
            }

            @Override
            public void onFailure(int errorCode, String errorString)
            {
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadByMode(false);
                    }
                });
            }
        });
    }

    //根据工艺得到菜谱列表
    private void loadTechnicsRecipes(final boolean needProgressDialog)
    {
        // Recipes for the cooking technique named by keyword.
        TechnicsRecipeRequest request = new TechnicsRecipeRequest(activity);
        request.setParams(keyword, page, pageSize);

        requestManager.request(request, TechnicsRecipeResult.class, new ResponseCallback()
        {
            @Override
            public void onFinish()
            {
                if(getActivity() == null)
                    return;

                if(getView() != null)
                    getView().setVisibility(View.VISIBLE);

                ProgressDialogUtil.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancel()
            {
                if (needProgressDialog)
                {
                    ProgressDialogUtil.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(int status, Object result)
            {
                TechnicsRecipeResult requestResult = (TechnicsRecipeResult)result;
                showRecipes(false, requestResult.recipe_getTechnicsRecipeList);
            }

            @Override
            public void onFailure(int errorCode, String errorString)
            {
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadByMode(false);
                    }
                });
            }
        });
    }


    //更新顶部广告图
    private void updateHeaderAd(boolean isVisible)
    {
        // Called from showRecipes only for page 1, so each refresh reattaches the search click and
        // requests a fresh header ad. When mode is not 1 the header is not in the list, so this
        // changes a view that is never shown.
        headerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible)
        {
            return;
        }

        headerView.findViewById(R.id.home_top_search_layout).setOnClickListener(view -> {
            openSearch(view);
        });

        AdView ad = headerView.findViewById(R.id.adView);
        final View adLayout = headerView.findViewById(R.id.ad_layout);
        // The ad area stays hidden until onAdLoaded, so a failed or slow ad leaves no empty block
        // above the list.
        adLayout.setVisibility(View.GONE);

        ad.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();

                // The ad can finish loading after the fragment has left its activity.
                if(getActivity() == null)
                    return;

                adLayout.setVisibility(View.VISIBLE);
            }
        });

        ad.loadAd(new AdRequest.Builder().build());
    }

    //显示菜谱数据信息
    private void showRecipes(boolean isVisible, ArrayList<RecipeSummary> summaryList)
    {
        // Example: page 1 with 25 rows clears the adapter, adds the 25 and hides the footer
        // spinner; page 3 with 0 rows clears nothing, adds nothing and shows the end message, and
        // page stays at 3.
        if(page == 1)
        {
            if(summaryList == null || summaryList.size() == 0)
            {
                // An empty first page gets a retry that forces page back to 1, so tapping it
                // reloads from the start.
                footerView.setRetryListener(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        page = 1;
                        loadByMode(false);
                    }
                });
            }

            updateHeaderAd(isVisible);
            // Clearing runs only on page 1 and before addAll, so a refresh replaces the old rows
            // instead of appending to them.
            recipeListAdapter.clear();
        }

        if (summaryList != null && summaryList.size() > 0)
        {
            recipeListAdapter.addAll(summaryList);
        }

        // The empty-first-page message is checked before the end-of-list message, so an empty
        // result on page 1 never reads as "reached the end".
        if(page == 1 && (summaryList == null || summaryList.size() == 0))
        {
            footerView.showMessage("暂无菜谱数据");
            return;
        }
        if (summaryList == null || summaryList.size() == 0)
        {
            footerView.showMessage("到底了~~");
            return;
        }
        footerView.hideLoading();
    }

    @Override
    public void onLoadMore(View view)
    {
        // The spinner is shown and page incremented before the request, so the loader asks for the
        // next page.
        footerView.showLoading();
        page++;
        loadByMode(false);
    }

    //＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝Activity事件处理函数＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝//
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The only load that passes true for the progress dialog; it runs after onCreateView, so
        // footerView and refreshLayout already exist when callbacks fire.
        loadByMode(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recipe_list_layout, null);

        adView = view.findViewById(R.id.recipe_list_adview);
        recyclerView = view.findViewById(R.id.recipe_list_recyclerview);

        refreshLayout = view.findViewById(R.id.swiperefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // Kept invisible until the first request finishes in a loader's onFinish.
        view.setVisibility(View.INVISIBLE);

        headerView = activity.getLayoutInflater().inflate(R.layout.home_top_layout, null);

        recipeListAdapter = new RecipeAdapter(activity, R.layout.recipe_list_item_layout);
        // The recipe adapter is wrapped rather than set directly, so header and footer rows sit
        // around the data without changing its positions.
        headerFooterAdapter = new HeaderFooterAdapter(recipeListAdapter);
        recyclerView.setAdapter(headerFooterAdapter);

        //两列显示
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Two vertical columns; items may differ in height.
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                // Full-span items get no offsets. Grid items get 9dp on the outer edge and 4dp on
                // the inner one: left column left 9 right 4, right column left 4 right 9. That
                // gives 9dp margins at the screen edges and 4+4=8dp between the columns, with 4dp
                // above and below each item.
                boolean fullSpan = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).isFullSpan();
                int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

                if (fullSpan == false)
                {
                    outRect.left = (spanIndex == 0) ? DensityUtil.dpToPx(activity, 9) : DensityUtil.dpToPx(activity, 4);
                    outRect.right = (spanIndex == 0) ? DensityUtil.dpToPx(activity, 4) : DensityUtil.dpToPx(activity, 9);
                    outRect.top = DensityUtil.dpToPx(activity, 4);
                    outRect.bottom = DensityUtil.dpToPx(activity, 4);
                }
            }
        });

        // index is a position in recipeListAdapter, matching what openRecipeDetail expects.
        recipeListAdapter.setOnItemClickListener((itemView, index) -> {
            openRecipeDetail(itemView, index);
        });

        // Exactly one ad placement per mode: the list header in mode 1, the bottom banner
        // otherwise.
        if(mode == 1)
        {
            HeaderFooterUtil.addHeader(recyclerView, headerView);
            adView.setVisibility(View.GONE);
        }
        else
        {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }

        footerView = new LoadMoreFooter(activity);
        // Full width so the footer's messages span both columns' area.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterUtil.addFooter(recyclerView, footerView);

        RecipeScrollListener scrollListener = new RecipeScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState)
            {
                super.onScrollStateChanged(view, newState);

                // When scrolling stops at offset 0, offsets are recomputed, because the span index
                // the decoration reads can change after the staggered grid lays items out again.
                if (getScrollOffset() == 0)
                {
                    recyclerView.invalidateItemDecorations();
                }
            }
        };
        // The scroll listener calls onLoadMore on this fragment and is given the footer view.
        scrollListener.setLoadMoreListener(this);
        scrollListener.setFooterView(footerView);
        recyclerView.addOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void onRefresh()
    {
        // Back to page 1 so showRecipes clears the list; no dialog is shown, since the swipe
        // spinner is already visible and is stopped in onFinish.
        page = 1;
        loadByMode(false);
    }

    @Override
    public void onDestroy()
    {
        // headerView is inflated in every mode, so its AdView exists whenever adView does and is
        // released with the banner.
        super.onDestroy();
        // The banner and the header's ad are released with the fragment.
        if (adView != null)
        {
            adView.destroy();
            ((AdView) headerView.findViewById(R.id.adView)).destroy();
        }
    }
}
