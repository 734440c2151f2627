/*
 * Adds a single Recipe object to the base ApiResult response fields.
 */
package app.result;

import app.http.ApiResult;

import model.Recipe;

public class RecipeByIdResult extends ApiResult {
    public Recipe recipe_getRecipeById;
}
