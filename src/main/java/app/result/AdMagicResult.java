/*
 * Adds a list of model.Post entries to the base ApiResult fields.
 */
package app.result;

import app.http.ApiResult;

import java.util.ArrayList;

public class AdMagicResult extends ApiResult {
    public ArrayList<model.Post> admagic_getAdMagicList;
}
