// Stand-in for the obfuscated Gson annotation Expose (com.google.gson.annotations.Expose) of the shrunk build.
// It marks a field as one Gson reads and writes; the project's builder (com.a.a.g) never excludes fields
// without it, so like Expose there, it changes nothing in what Gson reads or writes.
package com.a.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a {
}
