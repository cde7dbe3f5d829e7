/*
 * Records every call made through a dynamic proxy of any interface, so a test can plug it in as a
 * listener and later count or await calls by method name. as builds the proxy around this handler,
 * and invoke stores each call as the method name followed by its arguments. await relies on
 * MobileHarness.await to run the main looper until the n-th matching call has arrived. field reads
 * private fields of objects the listener was handed.
 */
package com.ixroto.mobile;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A listener of any interface that records each call (method name and arguments). */
public final class Recorder implements InvocationHandler {

    /**
     * Element 0 of each entry is the method name, and the arguments follow in order. The list is
     * only ever appended to.
     */
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();

    public <T> T as(Class<T> type) {
        // One Recorder can back several proxies, which then share a single calls list.
        // ServiceJobsTest passes two proxies of the same Recorder.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            // The three Object methods are answered without being recorded, so handing the proxy
            // to collections or logs adds no entries. equals compares identity.
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "Recorder";
            default:
                Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                call[0] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, call, 1, args.length);
                }
                calls.add(call);
                // Every recorded call returns null. That fits void listener methods, but a proxy
                // method with a primitive return type would throw NullPointerException.
                return null;
        }
    }

    public int count(String name) {
        int n = 0;
        for (Object[] c : calls) {
            n += name.equals(c[0]) ? 1 : 0;
        }
        return n;
    }

    /** Waits for the n-th (1-based) call of a method and returns its arguments (index 1 on). */
    public Object[] await(String name, int n) {
        // For example, await("x", 2) waits until count("x") is at least 2 and then scans for the
        // second "x" entry.
        MobileHarness.await(name, () -> count(name) >= n);
        int seen = 0;
        for (Object[] c : calls) {
            // seen counts only matching entries. With calls [a, b, a] and n 2, the third entry is
            // returned.
            if (name.equals(c[0]) && ++seen == n) {
                return c;
            }
        }
        // Reached only if the list holds fewer matches than count reported, which cannot happen
        // while entries are only appended.
        throw new AssertionError(name);
    }

    public Object[] await(String name) {
        return await(name, 1);
    }

    /** A private field of a package object that has no getter for it. */
    public static Object field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
