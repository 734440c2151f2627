/*
 * Turns request objects into HTTP calls and parsed results, with a disk cache in front. request()
 * first checks the disk cache under a key made of the request URL and its cache key. A body young
 * enough is parsed and delivered with no network call; otherwise any older body is offered through
 * onCacheHit and executeRequest goes to the server. executeRequest builds form parameters from the
 * request's public fields, parses the reply with parseResponse, stores good bodies, and falls back
 * to the stored body when the reply cannot be parsed or the call fails. downloadFile is a separate
 * blocking download to a file.
 */
package app.http;

import android.content.Context;

import app.result.AdMagicResult;
import app.result.CollectRecipeResult;
import app.result.CuisineRecipeResult;
import app.result.DuringRecipeResult;
import app.result.IngredientRecipeResult;
import app.result.NewRecipeResult;
import app.result.RecipeByIdResult;
import app.result.SearchRecipeResult;
import app.result.TagRecipeResult;
import app.result.TechnicsRecipeResult;
import app.util.LogUtil;

import com.google.gson.reflect.TypeToken;

import model.Post;
import model.Recipe;
import model.RecipeSummary;

import net.jalvovia.AsyncResponseHandler;
import net.jalvovia.DiskCache;
import net.jalvovia.FileResponseHandler;
import net.jalvovia.HttpClient;
import net.jalvovia.RequestParams;
import net.jalvovia.TextResponseHandler;

import common.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资源客户端，负责缓存优先读取，以及发送实际的请求到服务端
 *
 */
public class ApiClient {
    private Context context;
    /**
     * Created in the constructor and reused by every executeRequest call on this instance;
     * downloadFile makes its own client instead.
     */
    private HttpClient httpClient;

    /**
     * 使用该方法来初始化
     *
     * @param context 上下文
     */
    public ApiClient(Context context) {
        this.context = context;
        if (httpClient == null)
            httpClient = new HttpClient();
    }

    /**
     * Sends the request and routes each outcome to the callback. A reply that parseResponse turns
     * into a result is delivered with onSuccess and saved when the request caches. A reply that
     * gives no result, or a failed call, is answered from the stored body if that body parses, and
     * only otherwise reaches onFailure with the status and raw text.
     */
    private void executeRequest(final ApiRequest request,
                                final Class<? extends ApiResult> responseClass,
                                final ResponseCallback callback) {
        String url = getBaseUrl();
        RequestParams params = buildParams(request);
        // Same key that request() reads, so what is stored here is what the next request() call
        // finds; it joins the full request URL with the request's own cache key.
        final String cacheKey = request.getUrl() + request.getCacheKey();
        // The lifecycle callbacks forward to the caller's callback only when one was given, so a
        // null callback is allowed on this path.
        AsyncResponseHandler handler = new TextResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onTextSuccess(int statusCode, String content) {

                // A null result means the body was empty, was not valid JSON, or lacked the
                // expected top-level entry with data; that case goes to the cache fallback below
                // rather than straight to onFailure.
                ApiResult resultData = parseResponse(content,
                        responseClass);
                LogUtil.info("urlKey = " + request.getUrl() + " onSuccess content = "
                        + content);
                if (resultData != null) {
                    resultData.responseString = content;
                    if (callback != null)
                        callback.onSuccess(statusCode, resultData);

                    // The body is stored whenever caching is enabled for this request.
                    if (request.getSaveTime() > 0) {
                        if (resultData != null) {
                            DiskCache.putCache(context, content, cacheKey);
                        }
                    }
                } else {
                    // Stays null when caching is off, so the fallback is skipped and the raw reply
                    // goes to onFailure.
                    String saveContent = null;
                    if (request.getSaveTime() > 0) {
                        saveContent = DiskCache.getCachedValue(context,
                                cacheKey, -1);
                    }
                    if (!StringUtils.isEmpty(saveContent)) {
                        // The stored body is the server's response, so it is unwrapped the same way.
                        resultData = parseResponse(saveContent,
                                responseClass);
                    }
                    if (resultData != null) {
                        resultData.responseString = saveContent;
                        if (callback != null) {
                            callback.onSuccess(statusCode, resultData);
                        }
                        LogUtil.info("urlKey = " + url + " cache content = " + saveContent);
                    } else {
                        if (callback != null) {
                            callback.onFailure(statusCode, content);
                        }
                    }
                }
            }

            @Override
            public void onTextFailure(int statusCode, String content,
                                      Throwable error) {
                LogUtil.info("urlKey = " + request.getUrl() + " onFailure statusCode = "
                        + statusCode + " throwable = " + error + " content = "
                        + content);
                // On a network failure the stored body is tried the same way as for an unparseable
                // reply.
                ApiResult resultData = null;
                String saveContent = null;
                if (request.getSaveTime() > 0) {
                    saveContent = DiskCache.getCachedValue(context, cacheKey, -1);
                }
                if (!StringUtils.isEmpty(saveContent)) {
                    resultData = parseResponse(saveContent,
                            responseClass);
                }
                if (resultData != null) {
                    resultData.responseString = saveContent;
                    if (callback != null) {
                        // A result read from the cache is reported with 200 instead of the real
                        // failure status, so callers treat it like a fresh success.
                        callback.onSuccess(200, resultData);
                    }
                    LogUtil.info("urlKey = " + request.getUrl() + " cache content = "
                            + saveContent);
                } else {
                    if (callback != null) {
                        callback.onFailure(statusCode, content);
                    }
                }
            }
        };
        // Only requests that ask for it switch the handler to synchronous mode; all others keep
        // the handler's default.
        if (request.isSync()) {
            handler.setUseSynchronousMode(true);
        }
        // Every request is sent to the base URL, and the request's own path appears only in the
        // cache key and log lines. Any method other than GET is sent as POST.
        if ("GET".equals(request.getMethod())) {
            httpClient.get(url, params, handler);
        } else {
            httpClient.post(url, params, handler);
        }
    }

    /**
     * Picks a Gson type by the requested result class, parses the body as a map from top-level
     * names to ApiResponse envelopes, and copies the data of one named entry into a new result of
     * that class. Most branches build a result only when that entry and its data exist, so null
     * tells the callers to fall back to the cache or fail; a class with no branch that builds a
     * result also yields null.
     */
    private ApiResult parseResponse(String responseString,
                                    Class<? extends ApiResult> responseClass) {
        ApiResult res = null;
        if (responseClass == CuisineRecipeResult.class) {
            HashMap<String, ApiResponse<ArrayList<RecipeSummary>>> map = (HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>>() {
                    }.getType());

            // For example, a body {"recipe_getOtherTagRecipeList":{"error":0,"data":[...]}} fills
            // the list, while the same body without data, or under another top-level name, gives
            // null.
            if (map != null && map.get("recipe_getOtherTagRecipeList") != null && map.get("recipe_getOtherTagRecipeList").data != null) {
                res = new CuisineRecipeResult();
                ((CuisineRecipeResult) res).recipe_getCuisineRecipeList = map.get("recipe_getOtherTagRecipeList").data;
            }
        } else if (responseClass == IngredientRecipeResult.class) {
            HashMap<String, ApiResponse<ArrayList<RecipeSummary>>> map = (HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>>() {
                    }.getType());

            if (map != null && map.get("recipe_getIngredientRecipeList") != null && map.get("recipe_getIngredientRecipeList").data != null) {
                res = new IngredientRecipeResult();
                ((IngredientRecipeResult) res).ingredient_getIngredientRecipeList = map.get("recipe_getIngredientRecipeList").data;
            }

        } else if (responseClass == TechnicsRecipeResult.class) {
            HashMap<String, ApiResponse<ArrayList<RecipeSummary>>> map = (HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>>() {
                    }.getType());

            if (map != null && map.get("recipe_getOtherTagRecipeList") != null && map.get("recipe_getOtherTagRecipeList").data != null) {
                res = new TechnicsRecipeResult();
                ((TechnicsRecipeResult) res).recipe_getTechnicsRecipeList = map.get("recipe_getOtherTagRecipeList").data;
            }

        } else if (responseClass == DuringRecipeResult.class) {
            HashMap<String, ApiResponse<ArrayList<RecipeSummary>>> map = (HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>>() {
                    }.getType());

            if (map != null && map.get("recipe_getOtherTagRecipeList") != null && map.get("recipe_getOtherTagRecipeList").data != null) {
                res = new DuringRecipeResult();
                ((DuringRecipeResult) res).recipe_getDuringRecipe = map.get("recipe_getOtherTagRecipeList").data;
            }

        } else if (responseClass == RecipeByIdResult.class) {
            HashMap<String, ApiResponse<Recipe>> map = (HashMap<String, ApiResponse<Recipe>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<Recipe>>>() {
                    }.getType());

            if (map != null && map.get("recipe_getRecipeInfo") != null && map.get("recipe_getRecipeInfo").data != null) {
                res = new RecipeByIdResult();
                ((RecipeByIdResult) res).recipe_getRecipeById = map.get("recipe_getRecipeInfo").data;
            }

        } else if (responseClass == SearchRecipeResult.class) {
            HashMap<String, ApiResponse<ArrayList<RecipeSummary>>> map = (HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>>() {
                    }.getType());

            if (map != null && map.get("search_mobileHotSearch") != null && map.get("search_mobileHotSearch").data != null) {
                res = new SearchRecipeResult();
                ((SearchRecipeResult) res).search_getRecipeListByName = map.get("search_mobileHotSearch").data;
            }

        } else if (responseClass == TagRecipeResult.class) {
            HashMap<String, ApiResponse<ArrayList<RecipeSummary>>> map = (HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>>() {
                    }.getType());

            if (map != null && map.get("recipe_getTagRecipeList") != null && map.get("recipe_getTagRecipeList").data != null) {
                res = new TagRecipeResult();
                ((TagRecipeResult) res).recipe_getTagRecipeList = map.get("recipe_getTagRecipeList").data;
            }

        } else if (responseClass == NewRecipeResult.class) {
            HashMap<String, ApiResponse<ArrayList<RecipeSummary>>> map = (HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<ArrayList<RecipeSummary>>>>() {
                    }.getType());

            if (map != null) {
                ApiResponse<ArrayList<RecipeSummary>> response = map.get("recipe_getRecipeList");

                // Unlike the branches above, a result is created as soon as the body parses to a
                // map, so a body without recipe_getRecipeList still counts as success and leaves
                // the list field at its class default.
                res = new NewRecipeResult();

                if (response != null && response.data != null) {
                    ((NewRecipeResult) res).recipe_getNewRecipe = response.data;
                }
            }
        } else if (responseClass == AdMagicResult.class) {
            HashMap<String, ApiResponse<ArrayList<HashMap<String, String>>>> map = (HashMap<String, ApiResponse<ArrayList<HashMap<String, String>>>>) JsonUtil.fromJsonType(responseString,
                    new TypeToken<HashMap<String, ApiResponse<ArrayList<HashMap<String, String>>>>>() {
                    }.getType());

            if (map != null) {
                ApiResponse<ArrayList<HashMap<String, String>>> response = map.get("adver_getMobileAd");

                res = new AdMagicResult();

                if (response != null && response.data != null) {
                    ((AdMagicResult) res).admagic_getAdMagicList = new ArrayList<>();

                    // Each ad entry is a flat string map: its pic value becomes the post's cover,
                    // and adid, type and subject are copied under the same names. A missing key
                    // leaves that post field null.
                    for (HashMap<String, String> item : response.data) {
                        Post post = new Post();
                        post.adid = item.get("adid");
                        post.type = item.get("type");
                        post.cover = item.get("pic");
                        post.subject = item.get("subject");

                        ((AdMagicResult) res).admagic_getAdMagicList.add(post);
                    }
                }
            }

        } else if (responseClass == CollectRecipeResult.class) {

        }

        return res;
    }

    /**
     * Callback that only remembers the last outcome, the data on success and null on failure;
     * downloadFile reads it after the download to get its return value.
     */
    class ResultHolder extends ResponseCallback {

        Object value = null;

        @Override
        public void onFailure(int statusCode, String error) {
            value = null;
        }

        @Override
        public void onSuccess(int statusCode, Object data) {
            value = data;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * Downloads url into destPath and returns whatever the holder holds once get returns: the file
     * on success, or null on failure. It uses a fresh HttpClient and sends no parameters.
     */
    public File downloadFile(String url, String destPath) {
        final ResultHolder valueHolder = new ResultHolder();
        AsyncResponseHandler handler = new FileResponseHandler(new File(destPath)) {

            @Override
            public void onFileFailure(int statusCode, File file, Throwable error) {
                valueHolder.onFailure(statusCode,
                        error == null ? "" : error.getLocalizedMessage());
                // A partly written file is removed on failure, so destPath does not keep a broken
                // download.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
            }

            @Override
            public void onFileSuccess(int statusCode, File file) {
                valueHolder.onSuccess(statusCode, file);
            }
        };
        // Synchronous mode is what lets the holder be read right after get returns; the return
        // value depends on it.
        handler.setUseSynchronousMode(true);
        HttpClient httpClient = new HttpClient();
        httpClient.get(url, null, handler);
        return (File) valueHolder.getValue();
    }

    /**
     * Turns each public, non-static field of the request, inherited ones included, into a form
     * parameter named after the field. A File becomes a file part, a non-empty String a string
     * part, a File array one file part per element, and any other non-null value its string form.
     * Null fields and empty strings are left out, so they are not sent at all.
     */
    public RequestParams buildParams(ApiRequest request) {
        RequestParams params = new RequestParams();
        try {
            Field[] fields = request.getClass().getFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                String key = f.getName();
                Object value = f.get(request);
                if (!Modifier.isStatic(f.getModifiers())) {
                    if (value != null && value instanceof File) {
                        params.addFile(key, (File) value);
                    } else if (value != null && value instanceof String) {
                        if (!StringUtils.isEmpty((String) value)) {
                            params.addStringParam(key, (String) value);
                        }
                    } else if (value != null && value instanceof File[]) {
                        File[] files = (File[]) value;
                        for (int j = 0; j < files.length; j++) {
                            // Elements are named key[index]; a field photos holding two files
                            // sends photos[0] and photos[1].
                            params.addFile(key + "[" + j + "]", files[j]);
                        }
                    } else if (value != null) {
                        params.addStringParam(key, "" + value);
                    }
                }
            }
        } catch (Exception e) {
            // A reflection error stops the loop, and the parameters gathered before that field are
            // still returned.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 请求数据，如果有设置缓存时间，并且缓存有效，则返回缓存；否则如有缓存先通过onCacheHit返回缓存，然后请求服务器，服务端返回数据之后再将结果返回。
     */
    public void request(ApiRequest request,
                        Class<? extends ApiResult> responseClass,
                        ResponseCallback callback) {
        RequestParams params = buildParams(request);
        final String cacheKey = request.getUrl() + request.getCacheKey();
        LogUtil.info("request url = " + request.getUrl() + " params = " + params.toString());

        // With caching on, the stored body is read with the request's save time as its age limit.
        if (request.getSaveTime() > 0) {
            String content = DiskCache.getCachedValue(context, cacheKey,
                    request.getSaveTime());
            ApiResult resultData = parseResponse(content,
                    responseClass);
            // A fresh hit answers entirely from disk: the callback gets onCancel, then onSuccess
            // with 200, then onFinish, and never onStart, because no network call is made. This
            // path calls the callback without a null check, so a callback is required here.
            if (resultData != null) {
                // 存在缓存，并且缓存没有过期
                callback.onCancel();
                resultData.responseString = content;
                callback.onSuccess(200, resultData);
                LogUtil.info("urlKey = " + request.getUrl() + " cache content = "
                        + content);
                callback.onFinish();
            } else {
                // 这里得到的json只用于通知调用端有缓存
                String contentCached = DiskCache.getCachedValue(context,
                        cacheKey, Long.MAX_VALUE);
                // The limit Long.MAX_VALUE reads a stored body of any age; it is offered through
                // onCacheHit before the network call, and the server reply then follows through
                // the normal callbacks.
                ApiResult resultDataCached = parseResponse(contentCached,
                        responseClass);
                if (resultDataCached != null) {
                    resultDataCached.responseString = contentCached;
                    callback.onCacheHit(resultDataCached);
                }
                executeRequest(request, responseClass, callback);
            }
        } else {
            executeRequest(request, responseClass, callback);
        }
    }

    /**
     * executeRequest and ApiRequest.getUrl both read the same static base URL, so changing it
     * changes both the target and every cache key.
     */
    public String getBaseUrl() {
        return ApiConfig.baseUrl;
    }
}
