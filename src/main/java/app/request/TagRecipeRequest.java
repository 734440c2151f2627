/*
 * Sends recipe_getTagRecipeList; its own setParams sets only keyword and page and keys the cache
 * as keyword_page, e.g. soup_3.
 */
package app.request;

import android.content.Context;

/**
 * Recipes of a tag (keyword), one page; no page size is sent, so the server's default applies.
 */
public class TagRecipeRequest extends RecipeListRequest {
    public TagRecipeRequest(Context context) {
        super(context, "recipe_getTagRecipeList");
    }

    public void setParams(String keyword, int page) {
        this.keyword = keyword;
        this.page = page;
        setCacheKey(keyword + "_" + page);
    }
}
