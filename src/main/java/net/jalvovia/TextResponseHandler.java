/*
 * Decodes the raw response body into a String with the handler's charset and passes it, with the
 * status and any error, to text-specific success and failure callbacks.
 */
package net.jalvovia;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public abstract class TextResponseHandler extends AsyncResponseHandler {
    public abstract void onTextFailure(int statusCode, String responseString, Throwable error);

    public abstract void onTextSuccess(int statusCode, String responseString);

    @Override
    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        String stringResponse = null;
        // A null body yields null, and an unsupported charset is logged and also yields null, so
        // implementations must accept a null string.
        if (responseBody != null) {
            try {
                stringResponse = new String(responseBody, getCharset());
            } catch (UnsupportedEncodingException e) {
                Log.e("TextResponseListener", "Encoding response into string failed", e);
            }
        }
        onTextFailure(statusCode, stringResponse, error);
    }

    @Override
    public void onSuccess(int statusCode, byte[] responseBody) {
        String stringResponse = null;
        if (responseBody != null) {
            try {
                stringResponse = new String(responseBody, getCharset());
            } catch (UnsupportedEncodingException e) {
                Log.e("TextResponseListener", "Encoding response into string failed", e);
            }
        }
        onTextSuccess(statusCode, stringResponse);
    }
}
