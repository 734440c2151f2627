/*
 * Sends recipe_getOtherTagRecipeList; the keyword names the technique, and paging comes from
 * setParams.
 */
package app.request;

import android.content.Context;

/**
 * Recipes of a cooking-technique category (keyword), one page.
 */
public class TechnicsRecipeRequest extends RecipeListRequest {
    public TechnicsRecipeRequest(Context context) {
        super(context, "recipe_getOtherTagRecipeList");
    }
}
