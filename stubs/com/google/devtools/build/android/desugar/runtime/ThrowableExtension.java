// Stand-in for the desugar runtime's ThrowableExtension, which no registry serves. On this host
// Throwable keeps suppressed exceptions itself.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void addSuppressed(Throwable target, Throwable suppressed) {
        target.addSuppressed(suppressed);
    }
}
