/*
 * Sends recipe_getIngredientRecipeList; keyword, page and pageSize come from the inherited
 * setParams.
 */
package app.request;

import android.content.Context;

/**
 * Recipes of an ingredient category (keyword), one page.
 */
public class IngredientRecipeRequest extends RecipeListRequest {
    public IngredientRecipeRequest(Context context) {
        super(context, "recipe_getIngredientRecipeList");
    }
}
