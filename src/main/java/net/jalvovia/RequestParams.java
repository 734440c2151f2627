/*
 * Collects request parameters in three maps, for plain strings, in-memory byte arrays and files,
 * and writes them as a connection body. writeTo normally emits multipart/form-data framed by a
 * UUID boundary, writing string parts, then byte parts, then file parts. When streamEnabled is
 * true it sends only a JSON-like object built from the strings. toQueryString and toJsonString
 * render the strings alone, and toString gives a summary for display. Entry order follows
 * ConcurrentHashMap iteration, not insertion order.
 */
package net.jalvovia;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RequestParams {
    public static String HYPHENS = "--";
    public static String LINE_BREAK = "\r\n";
    /**
     * Generated once in the constructor and reused, so a Content-Type header built from
     * getBoundary matches every delimiter in the body.
     */
    private String boundary;
    /**
     * ConcurrentHashMap rejects null keys and values, so adding a null throws
     * NullPointerException.
     */
    private ConcurrentHashMap<String, File> fileParams;
    private boolean streamEnabled;
    private ConcurrentHashMap<String, Byte[]> streamParams;
    private ConcurrentHashMap<String, String> stringParams;

    public RequestParams() {
        this.streamEnabled = false;
        this.stringParams = new ConcurrentHashMap<>();
        this.streamParams = new ConcurrentHashMap<>();
        this.fileParams = new ConcurrentHashMap<>();
        this.boundary = UUID.randomUUID().toString();
    }

    public String getBoundary() {
        // A new value is made only if the field was emptied; otherwise repeated calls return the
        // same boundary.
        if (this.boundary == null || this.boundary.length() == 0) {
            this.boundary = UUID.randomUUID().toString();
        }
        return this.boundary;
    }

    /**
     * Wraps keys and values in single quotes without escaping; a=1 and b=2 give {'a':'1','b':'2'},
     * and no params give {}.
     */
    public String toJsonString() {
        String json = "{";
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            json = json + "'" + entry.getKey() + "':'" + entry.getValue() + "',";
        }
        if (stringParams.size() > 0) {
            // Removes the trailing comma left by the last entry.
            json = json.substring(0, json.lastIndexOf(","));
        }
        return json + "}";
    }

    /**
     * Joins entries with & and does no percent-encoding apart from optional spaces; q set to "a b"
     * with encodeSpaces gives q=a%20b.
     */
    public String toQueryString(boolean encodeSpaces) {
        String result = "";
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (encodeSpaces) {
                value = value.replace(" ", "%20");
            }
            result = result + (result.length() == 0 ? "" : "&") + key + "=" + value;
        }
        return result;
    }

    /**
     * Writes the whole body to the connection's output stream and closes it afterwards.
     */
    public void writeTo(URLConnection connection) throws IOException {
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        // When enabled, only the string parameters are sent as a JSON-like body
        if (getStreamEnabled()) {
            outputStream.write(toJsonString().getBytes());
            outputStream.flush();
            outputStream.close();
            return;
        }
        if (stringParams != null && stringParams.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                // Each string part is --boundary, a Content-Disposition line with the name, a
                // blank line, then the value and CRLF.
                builder.append(HYPHENS);
                builder.append(getBoundary());
                builder.append(LINE_BREAK);
                builder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_BREAK);
                builder.append(LINE_BREAK);
                builder.append(entry.getValue());
                builder.append(LINE_BREAK);
            }
            outputStream.write(builder.toString().getBytes());
            outputStream.flush();
        }
        if (streamParams != null && streamParams.size() > 0) {
            for (Map.Entry<String, Byte[]> entry : streamParams.entrySet()) {
                // A byte part uses its key as both the field name and the filename, typed
                // application/octet-stream.
                outputStream.write(((HYPHENS + getBoundary() + LINE_BREAK + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getKey() + "\"" + LINE_BREAK + "Content-Type: application/octet-stream" + LINE_BREAK) + LINE_BREAK).getBytes());
                Byte[] boxed = entry.getValue();
                // Unboxes the Byte[] into a primitive array; a null element throws
                // NullPointerException here.
                byte[] bytes = new byte[boxed.length];
                for (int i = 0; i < boxed.length; i++) {
                    bytes[i] = boxed[i];
                }
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                outputStream.write(LINE_BREAK.getBytes());
                outputStream.flush();
            }
        }
        if (fileParams != null && fileParams.size() > 0) {
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                // File parts take the filename from File.getName, so only the last path segment is
                // sent.
                outputStream.write(((HYPHENS + getBoundary() + LINE_BREAK + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().getName() + "\"" + LINE_BREAK + "Content-Type: application/octet-stream" + LINE_BREAK) + LINE_BREAK).getBytes());
                FileInputStream inputStream = new FileInputStream(entry.getValue());
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int bytesRead = inputStream.read(buffer);
                        if (bytesRead == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // Closed in finally, so a failed read does not leave the file open.
                    inputStream.close();
                }
                outputStream.write(LINE_BREAK.getBytes());
                outputStream.flush();
            }
        }
        // The closing delimiter, the boundary followed by two hyphens, is written when any part was
        // sent.
        if (stringParams.size() > 0 || fileParams.size() > 0 || streamParams.size() > 0) {
            // Example: boundary b writes --b--\r\n after the last part.
            outputStream.write((HYPHENS + getBoundary() + HYPHENS + LINE_BREAK).getBytes());
        }
        outputStream.flush();
        outputStream.close();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : this.stringParams.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
        }
        for (Map.Entry<String, Byte[]> entry : this.streamParams.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append("STREAM");
        }
        for (Map.Entry<String, File> entry : this.fileParams.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append("FILE");
        }
        return builder.toString();
    }

    /**
     * These getters return the live maps, so changes made through them alter what writeTo sends.
     */
    public ConcurrentHashMap<String, Byte[]> getStreamParams() {
        return this.streamParams;
    }

    public ConcurrentHashMap<String, File> getFileParams() {
        return this.fileParams;
    }

    public ConcurrentHashMap<String, String> getStringParams() {
        return this.stringParams;
    }

    public boolean getStreamEnabled() {
        return this.streamEnabled;
    }

    public void addFile(String key, File file) {
        this.fileParams.put(key, file);
    }

    public void addStringParam(String key, String value) {
        this.stringParams.put(key, value);
    }
}
