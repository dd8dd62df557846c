/*
 * Checks that calling a on a new zzk with two exceptions leaves the second one as the only
 * suppressed throwable of the first.
 */
package com.google.android.gms.internal.gcm;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class zzkTest {

    @Test
    public void theSecondThrowableEndsUpSuppressedInTheFirst() {
        Exception first = new Exception("first");
        Exception second = new Exception("second");
        new zzk().a(first, second);
        assertArrayEquals(new Throwable[]{second}, first.getSuppressed());
    }
}
