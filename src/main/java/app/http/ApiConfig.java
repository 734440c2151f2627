package app.http;

public class ApiConfig {
    /**
     * Requests are sent to this URL, and it prefixes every cache key. The system property
     * recipe.api.url replaces it when set.
     */
    public static String baseUrl = System.getProperty("recipe.api.url", "https://api6.meishichina.com/api.php");
}
