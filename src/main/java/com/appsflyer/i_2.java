package com.appsflyer;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** The SDK's JSON helper, on Gson: fields keep their own names. */
public class i_2 {
    private static final i_2 instance = new i_2();
    private final Gson gson = new Gson();

    public static i_2 a() {
        return instance;
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String b(Object value) {
        return gson.toJson(value);
    }
}
