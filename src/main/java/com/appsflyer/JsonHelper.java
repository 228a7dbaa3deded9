/*
 * A single shared Gson does all conversions; the Type overload serves generic targets such as
 * lists, which a Class cannot describe.
 */
package com.appsflyer;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** The SDK's JSON helper, on Gson: fields keep their own names. */
public class JsonHelper {
    private static final JsonHelper instance = new JsonHelper();
    private final Gson gson = new Gson();

    public static JsonHelper getInstance() {
        return instance;
    }

    /**
     * Gson returns null for null or empty input.
     */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
