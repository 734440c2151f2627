/*
 * Sends recipe_getOtherTagRecipeList like the cuisine and technique requests; only the keyword
 * tells them apart.
 */
package app.request;

import android.content.Context;

/**
 * Recipes of a cooking-time category (keyword), one page.
 */
public class DuringRecipeRequest extends RecipeListRequest {
    public DuringRecipeRequest(Context context) {
        super(context, "recipe_getOtherTagRecipeList");
    }
}
