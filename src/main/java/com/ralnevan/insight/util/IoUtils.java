/*
 * Closes a Closeable and swallows its IOException, so cleanup in a finally block never replaces
 * the outcome of the try.
 */
package com.ralnevan.insight.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    private IoUtils() {
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
