/*
 * Exercises ApiClient end to end: typed requests go to the configured API, each reply entry is
 * parsed into the result class named by the call, and the callback sequence is recorded. A local
 * HttpServer with a settable status and body drives the disk-cache paths. Further checks cover how
 * request fields become form parameters, how JsonUtil handles bad JSON and how file downloads
 * behave. Every call blocks until finish, so assertions see the complete event order.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import api.RecipeRequest;
import app.request.CollectRecipeRequest;
import app.request.CuisineRecipeRequest;
import app.request.DuringRecipeRequest;
import app.request.IngredientRecipeRequest;
import app.request.NewRecipeRequest;
import app.request.RecipeListRequest;
import app.request.SearchRecipeRequest;
import app.request.TagRecipeRequest;
import app.request.TechnicsRecipeRequest;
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

import com.belritro.recipe.Wait;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import model.RecipeSummary;

import net.jalvovia.DiskCache;
import net.jalvovia.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiClient client = new ApiClient(context);

    /**
     * Records each callback as a string in call order; the list is copy-on-write because callbacks
     * may arrive on another thread while the test thread polls it.
     */
    static class Capture extends ResponseCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Holds the last success payload and failure text, for checks beyond the event order.
         */
        Object data;
        String error;

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onCacheHit(Object cached) {
            events.add("cacheHit");
        }

        @Override
        public void onSuccess(int statusCode, Object result) {
            data = result;
            events.add("success " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, String text) {
            error = text;
            events.add("failure " + statusCode);
        }
    }

    private Capture call(ApiRequest request, Class<? extends ApiResult> resultClass) {
        Capture capture = new Capture();
        client.request(request, resultClass, capture);
        // Blocks until finish is recorded, so start, the result and finish are all in place.
        Wait.until(() -> capture.events.contains("finish"));
        return capture;
    }

    private static String titles(List<RecipeSummary> list) {
        return list.stream().map(r -> r.title).collect(Collectors.joining(","));
    }

    /**
     * Sets the keyword, page and page size on any list request and returns the same object, so the
     * request can be built inline inside call.
     */
    private <T extends RecipeListRequest> T list(T request, String keyword, int page, int size) {
        request.setParams(keyword, page, size);
        return request;
    }

    @Test
    public void eachResultClassReadsItsOwnEntry() {
        // Each request and result class pair reads a different named entry of the reply.
        NewRecipeRequest newest = new NewRecipeRequest(context);
        newest.setParams(1, 2);
        assertEquals("冰糖雪梨,番茄炒蛋", titles(((NewRecipeResult) call(newest, NewRecipeResult.class).data).recipe_getNewRecipe));
        assertEquals("清蒸鲈鱼,鱼香肉丝,香煎三文鱼,剁椒鱼头", titles(((SearchRecipeResult) call(
                list(new SearchRecipeRequest(context), "鱼", 1, 10), SearchRecipeResult.class).data).search_getRecipeListByName));
        TagRecipeRequest tag = new TagRecipeRequest(context);
        tag.setParams("103", 2);
        assertEquals(4, ((TagRecipeResult) call(tag, TagRecipeResult.class).data).recipe_getTagRecipeList.size());
        assertEquals("清蒸鲈鱼,香煎三文鱼,剁椒鱼头", titles(((IngredientRecipeResult) call(
                list(new IngredientRecipeRequest(context), "509", 1, 10), IngredientRecipeResult.class).data).ingredient_getIngredientRecipeList));
        assertEquals(4, ((CuisineRecipeResult) call(list(new CuisineRecipeRequest(context), "601", 1, 10),
                CuisineRecipeResult.class).data).recipe_getCuisineRecipeList.size());
        assertEquals("香煎三文鱼", titles(((TechnicsRecipeResult) call(list(new TechnicsRecipeRequest(context), "702", 1, 10),
                TechnicsRecipeResult.class).data).recipe_getTechnicsRecipeList));
        assertEquals("鲜榨橙汁", ((DuringRecipeResult) call(new DuringRecipeRequest(context),
                DuringRecipeResult.class).data).recipe_getDuringRecipe.get(0).title);
        RecipeRequest recipe = new RecipeRequest(context);
        recipe.setRecipeId("100001");
        assertEquals("番茄炒蛋", ((RecipeByIdResult) call(recipe, RecipeByIdResult.class).data).recipe_getRecipeById.title);

        // A missing entry or null data: failure for most classes, an empty result for two.
        recipe.setRecipeId("999999");
        // A reply with HTTP 200 whose entry is missing or empty is still a failure, reported with
        // status 200.
        assertEquals(List.of("start", "failure 200", "finish"), call(recipe, RecipeByIdResult.class).events);
        Capture collect = call(new CollectRecipeRequest(context), CollectRecipeResult.class);
        assertEquals("failure 200", collect.events.get(1));
        assertTrue(collect.error.contains("unknown method"));
        // NewRecipeResult and AdMagicResult instead succeed with a null list when their entry is
        // absent, as happens with a reply meant for another class.
        assertNull(((NewRecipeResult) call(new CollectRecipeRequest(context), NewRecipeResult.class).data).recipe_getNewRecipe);
        assertNull(((AdMagicResult) call(newest, AdMagicResult.class).data).admagic_getAdMagicList);
    }

    @Test
    public void storedBodyServesFreshCopiesAndFailedRequests() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        int[] status = {500};
        String[] answer = {"down"};
        // Port 0 lets the system pick a free port; the handler counts hits and answers with
        // whatever status and body the arrays hold at that moment.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = answer[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String saved = ApiConfig.baseUrl;
        // Swapped so requests reach the local server, and restored in finally because the field is
        // static.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
        try {
            NewRecipeRequest request = new NewRecipeRequest(context);
            request.setParams(1, 2);
            // URL plus cache key, the key the client looks up, so the copy written below is the
            // one it finds.
            String key = request.getUrl() + request.getCacheKey();
            assertEquals(List.of("start", "failure 500", "finish"), call(request, NewRecipeResult.class).events);

            // An expired copy in the server's own format answers failed and unparsable responses.
            DiskCache.putCache(context, "{'recipe_getRecipeList':{'error':0,'data':[{'title':'存'}]}}", key);
            // Set 7200000 ms (two hours) back so the copy counts as expired: cacheHit is reported,
            // but a request still goes out.
            DiskCache.getCacheFile(context, key).setLastModified(System.currentTimeMillis() - 7200000);
            Capture failed = call(request, NewRecipeResult.class);
            // The 500 reply fails, and the expired copy is delivered instead as a success with
            // status 200.
            assertEquals(List.of("cacheHit", "start", "success 200", "finish"), failed.events);
            assertEquals("存", ((NewRecipeResult) failed.data).recipe_getNewRecipe.get(0).title);
            status[0] = 200;
            Capture unparsable = call(request, NewRecipeResult.class);
            assertEquals("success 200", unparsable.events.get(2));
            assertEquals("存", ((NewRecipeResult) unparsable.data).recipe_getNewRecipe.get(0).title);
            // Three requests so far: the first failure, the expired-copy call and the unparsable
            // one.
            assertEquals(3, hits.get());

            // A good response is stored, and its unexpired copy answers without a request.
            answer[0] = "{\"recipe_getRecipeList\":{\"error\":0,\"data\":[{\"title\":\"新\"}]}}";
            assertEquals("success 200", call(request, NewRecipeResult.class).events.get(2));
            Capture fresh = call(request, NewRecipeResult.class);
            // An unexpired copy gives cancel with no start and no request; the count of 4 comes
            // from the previous call alone.
            assertEquals(List.of("cancel", "success 200", "finish"), fresh.events);
            assertEquals("新", ((NewRecipeResult) fresh.data).recipe_getNewRecipe.get(0).title);
            assertEquals(4, hits.get());
        } finally {
            ApiConfig.baseUrl = saved;
            server.stop(0);
        }
    }

    /**
     * Fields of each kind that buildParams must sort: a static, an empty string, a boxed number, a
     * file and a file array.
     */
    public static class FormRequest extends ApiRequest {
        public static String skippedStatic = "s";
        public String empty = "";
        public Integer count = 5;
        public File one = new File("/tmp/a.png");
        public File[] images = {new File("/tmp/b.png"), new File("/tmp/c.png")};

        public FormRequest(Context context) {
            super(context, "");
        }
    }

    @Test
    public void buildParamsSendsSetPublicFieldsOnly() {
        RecipeListRequest request = new RecipeListRequest(context, "m");
        request.setParams("k", 2, 5);
        Map<String, String> expected = new HashMap<>();
        expected.put("method", "m");
        expected.put("keyword", "k");
        expected.put("page", "2");
        expected.put("pageSize", "5");
        assertEquals(expected, client.buildParams(request).getStringParams());

        RequestParams form = client.buildParams(new FormRequest(context));
        // Only count survives as a string param: the static field, the empty string and the empty
        // method name are all left out.
        assertEquals(Map.of("count", "5"), form.getStringParams());
        // A File array becomes one entry per element, named with its index in brackets.
        assertEquals(Map.of("one", new File("/tmp/a.png"), "images[0]", new File("/tmp/b.png"),
                "images[1]", new File("/tmp/c.png")), form.getFileParams());
    }

    @Test
    public void jsonUtilGivesNullForBadInput() {
        assertNull(JsonUtil.fromJson(null, ApiResult.class));
        assertNull(JsonUtil.fromJson("", ApiResult.class));
        assertNull(JsonUtil.fromJson("<html>", ApiResult.class));
        assertNull(JsonUtil.fromJson("{\"error_code\":\"x\"}", ApiResult.class));
        // The parser is lenient: unquoted names and single-quoted strings are accepted, and '3'
        // converts to the int 3, while x cannot convert and gives null rather than an exception.
        assertEquals(3, JsonUtil.fromJson("{error_code:'3'}", ApiResult.class).error_code);
        // A truncated array also yields null.
        assertNull(JsonUtil.fromJsonType("[1,", new TypeToken<ArrayList<Integer>>() {
        }.getType()));
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        File dest = new File(context.getCacheDir(), "img.png");
        // Image files sit beside api.php under images/ on the same server.
        String images = System.getProperty("recipe.api.url").replace("api.php", "images/");
        // A missing remote file gives null and leaves no partial file at the destination.
        assertNull(client.downloadFile(images + "nope.png", dest.getPath()));
        assertFalse(dest.exists());
        // On success a File equal to the destination is returned.
        assertEquals(dest, client.downloadFile(images + "c1.png", dest.getPath()));
        assertTrue(dest.length() > 0);
    }
}
