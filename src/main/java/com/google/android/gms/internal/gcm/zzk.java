/*
 * Passes its two throwables to ThrowableExtension.addSuppressed, attaching the second to the first
 * as suppressed.
 */
package com.google.android.gms.internal.gcm;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

final class zzk extends zzg {
    @Override // com.google.android.gms.internal.gcm.zzg
    public final void a(Throwable throwable, Throwable suppressed) {
        ThrowableExtension.addSuppressed(throwable, suppressed);
    }
}
