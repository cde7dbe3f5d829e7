// Stand-in for the obfuscated Gson class (com.google.gson.Gson) of the shrunk build: hands each call on to Gson 2.10.1.
package com.a.a;

import com.google.gson.Gson;

public final class f {

    private final Gson gson;

    f(Gson gson) {
        this.gson = gson;
    }

    /** fromJson(String, Class) */
    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /** toJson(Object) */
    public String a(Object src) {
        return gson.toJson(src);
    }
}
