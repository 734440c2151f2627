/*
 * Sends the list method collect_getCollectRecipeList; keyword and paging come from the inherited
 * setParams.
 */
package app.request;

import android.content.Context;

/**
 * Collected recipes for keyword, one page.
 */
public class CollectRecipeRequest extends RecipeListRequest {
    public CollectRecipeRequest(Context context) {
        super(context, "collect_getCollectRecipeList");
    }
}
