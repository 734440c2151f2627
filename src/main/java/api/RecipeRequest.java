/*
 * Builds the request for one recipe's full content: setRecipeId sets the id form parameter and
 * passes the same id as the cache key, so each recipe id has its own key.
 */
package api;

import android.content.Context;

import app.http.ApiRequest;

/**
 * One recipe with its full content, by id. Public fields are the form parameters.
 */
public class RecipeRequest extends ApiRequest {
    public String method = "recipe_getRecipeInfo";
    public String id;

    public RecipeRequest(Context context) {
        super(context, "?method=recipe_getRecipeInfo");
    }

    public void setRecipeId(String id) {
        this.id = id;
        setCacheKey(id);
    }
}
