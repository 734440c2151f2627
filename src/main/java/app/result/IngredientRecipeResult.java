/*
 * Adds a list of RecipeSummary entries to the base ApiResult response fields.
 */
package app.result;

import app.http.ApiResult;

import java.util.ArrayList;

import model.RecipeSummary;

public class IngredientRecipeResult extends ApiResult {
    public ArrayList<RecipeSummary> ingredient_getIngredientRecipeList;
}
