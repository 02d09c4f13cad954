// Stand-in for the platform's hidden interface com.android.internal.util.Predicate, which the
// served Fresco 1.9.0 implements and calls. Android 10 and later no longer ship it, and the SDK 35
// platform that the app runs on here lacks it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
