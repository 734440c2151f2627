/*
 * Carries one page of a recipe list: the constructor puts the API method both in the URL query and
 * in the method field, and setParams fills keyword, page and pageSize.
 */
package app.request;

import android.content.Context;

import app.http.ApiRequest;

/**
 * One page of a recipe list, by the API method that serves it. Public fields are the form
 * parameters; a null one is not sent.
 */
public class RecipeListRequest extends ApiRequest {
    public String method;
    public String keyword;
    public Integer page;
    public Integer pageSize;

    public RecipeListRequest(Context context, String method) {
        super(context, "?method=" + method);
        this.method = method;
    }

    public void setParams(String keyword, int page, int pageSize) {
        this.keyword = keyword;
        this.page = page;
        this.pageSize = pageSize;
        // The key joins all three with underscores, e.g. keyword "beef", page 2 and size 20 give
        // "beef_2_20"; a null keyword gives "null_2_20".
        setCacheKey(keyword + "_" + page + "_" + pageSize);
    }
}
