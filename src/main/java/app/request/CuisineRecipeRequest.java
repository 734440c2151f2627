/*
 * Sends recipe_getOtherTagRecipeList, the same method as the cooking-time and technique requests;
 * paging comes from setParams.
 */
package app.request;

import android.content.Context;

/**
 * Recipes of a cuisine category (keyword), one page.
 */
public class CuisineRecipeRequest extends RecipeListRequest {
    public CuisineRecipeRequest(Context context) {
        super(context, "recipe_getOtherTagRecipeList");
    }
}
