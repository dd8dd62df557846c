// Stand-in for play-services-gcm's zzg, which no registry serves: the base of zzk, which adds a
// suppressed throwable.
package com.google.android.gms.internal.gcm;

abstract class zzg {
    public abstract void a(Throwable throwable, Throwable suppressed);
}
