/*
 * Requests the newest recipes by page only: its setParams sends page and pageSize, leaves keyword
 * unset and keys the cache as page_pageSize, e.g. 2_20.
 */
package app.request;

import android.content.Context;

/**
 * The newest recipes, one page.
 */
public class NewRecipeRequest extends RecipeListRequest {
    public NewRecipeRequest(Context context) {
        super(context, "recipe_getRecipeList");
    }

    public void setParams(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
        setCacheKey(page + "_" + pageSize);
    }
}
