/*
 * Sends search_mobileHotSearch with the keyword and paging set through the inherited setParams.
 */
package app.request;

import android.content.Context;

/**
 * Recipes whose name matches keyword, one page.
 */
public class SearchRecipeRequest extends RecipeListRequest {
    public SearchRecipeRequest(Context context) {
        super(context, "search_mobileHotSearch");
    }
}
