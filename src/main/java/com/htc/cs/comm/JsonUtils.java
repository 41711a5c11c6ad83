/*
 * Parses JSON into a new instance of the given class, using a fresh Gson on each call; the caller
 * casts the result.
 */
package com.htc.cs.comm;

import com.google.gson.Gson;

/**
 * JSON to object.
 */
public class JsonUtils {

    public static Object fromJson(String json, Class<?> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
