package com.htc.cs.comm;

import com.google.gson.Gson;

/**
 * JSON to object.
 */
public class c {

    public static Object a(String json, Class<?> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
