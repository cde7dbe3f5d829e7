// Stand-in for the obfuscated JsonObject (com.google.gson.JsonObject) of the shrunk build: hands on to Gson 2.10.1.
package com.a.a;

import com.google.gson.JsonObject;

public final class o {

    private final JsonObject object = new JsonObject();

    /** addProperty(String, String) */
    public void a(String property, String value) {
        object.addProperty(property, value);
    }

    /** addProperty(String, Number) */
    public void a(String property, Number value) {
        object.addProperty(property, value);
    }

    /** add(String, JsonElement) */
    public void a(String property, o value) {
        object.add(property, value == null ? null : value.object);
    }

    /** The JSON text of the object. */
    @Override
    public String toString() {
        return object.toString();
    }
}
