/*
 * Holds static string helpers: an emptiness test, an MD5-hex naming function that getFileName
 * simply forwards to, and a cleaner that turns server text into plain display text.
 */
package common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers shared by the UI, the HTTP layer and the caches.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Turns any key (a URL, a cache key, a recipe id) into a safe file name: the lowercase hex MD5
     * of its UTF-8 bytes, so the same key always gives the same 32-character name. Null counts as "".
     */
    public static String toFileName(String key) {
        if (key == null) {
            key = "";
        }
        try {
            // getInstance returns a new digest object on each call, so concurrent callers do not
            // share digest state.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The shift sign-extends negative bytes, but the 0xf mask keeps only the low four
                // bits of the result, so byte -1 still gives the digits f and f.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5; fall back to a plain hash just in case.
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * The name a downloaded file for this URL is stored under in a recipe folder; the same as
     * toFileName, so files saved by app.util.FileUtils are found again.
     */
    public static String getFileName(String url) {
        return toFileName(url);
    }

    /**
     * Cleans text from the server for display: HTML line breaks and \r\n become \n, &amp;nbsp; a
     * space, and surrounding whitespace is trimmed. Null gives "".
     */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        // The case-insensitive pattern matches the br tag with or without spaces and a closing
        // slash. CRLF is replaced before a lone CR, so a Windows line end becomes one newline, not
        // two.
        String result = text.replaceAll("(?i)<br\\s*/?>", "\n")
                .replace("\r\n", "\n")
                .replace('\r', '\n')
                .replace("&nbsp;", " ");
        return result.trim();
    }
}
