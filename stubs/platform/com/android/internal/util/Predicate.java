package com.android.internal.util;

/**
 * Stand-in for the platform interface that Android 8 dropped and ACRA 4.9.2 still uses to filter
 * the lines it reads (ACRA.init fails without it on newer platforms, the Robolectric host among
 * them).
 */
public interface Predicate<T> {
    boolean apply(T t);
}
