package app.http;

public class ApiConfig {
    /**
     * Requests are sent to this URL, and it prefixes every cache key.
     */
    public static String baseUrl = "https://api6.meishichina.com/api.php";
}
