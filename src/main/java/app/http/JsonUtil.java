/*
 * Wraps Gson with a new instance per call and turns every failure into a plain return value
 * instead of an exception. toJson gives an empty string on failure, and the two readers give null
 * for empty input or unparseable text.
 */
package app.http;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;

import common.StringUtils;

/**
 * JSON序列化工具类
 */
public class JsonUtil {

    /**
     * 将指定的对象序列化成JSON.
     */
    public static String toJson(Object object) {
        Gson gson = new Gson();
        String json = "";
        try {
            json = gson.toJson(object);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return json;
    }

    /**
     * 解析json数据
     *
     * @return 解析返回结果
     */
    public static <T> T fromJson(String value, Class<T> fromJsonClz) {
        if (StringUtils.isEmpty(value))
            return null;
        T object;
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(value));
            // Lenient reading also accepts loose JSON, such as unquoted names or single-quoted
            // strings, that strict parsing rejects.
            reader.setLenient(true);
            object = gson.fromJson(reader, fromJsonClz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }


    /**
     * 解析json数据
     *
     * @return 解析返回结果
     */
    public static Object fromJsonType(String value, Type type) {
        // Takes a full generic Type, such as one from a TypeToken, so nested generics like a map
        // of ApiResponse lists survive erasure; ApiClient depends on its null result to detect a
        // bad body.
        if (StringUtils.isEmpty(value))
            return null;
        Object object;
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(value));
            reader.setLenient(true);
            object = gson.fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }
}
