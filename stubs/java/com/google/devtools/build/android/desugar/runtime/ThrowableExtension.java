// Stand-in for the desugar runtime that Android's build tools link in (not served): what the code calls of it.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
