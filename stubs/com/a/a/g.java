// Stand-in for the obfuscated GsonBuilder (com.google.gson.GsonBuilder) of the shrunk build: hands on to Gson 2.10.1.
package com.a.a;

import com.google.gson.GsonBuilder;

public final class g {

    private final GsonBuilder builder = new GsonBuilder();

    /** create() */
    public f a() {
        return new f(builder.create());
    }
}
