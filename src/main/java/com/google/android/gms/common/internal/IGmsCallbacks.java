/*
 * Defines a Binder interface with three callbacks and both of its ends. Stub receives a
 * transaction, picks the method by code (1, 2 or 3), reads the arguments from the parcel and calls
 * the abstract method. Proxy sends calls the other way, writing the arguments in the same order
 * under the same code. The order is int first, then a binder for codes 1 and 3, then the Bundle or
 * ConnectionInfo. Any change to one side's order or codes must be matched on the other.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzc;

public interface IGmsCallbacks extends IInterface {
    void onPostInitComplete(int i, IBinder iBinder, Bundle bundle) throws RemoteException;

    void onPostInitCompleteWithConnectionInfo(int i, IBinder iBinder, ConnectionInfo connectionInfo) throws RemoteException;

    void onAccountValidationComplete(int i, Bundle bundle) throws RemoteException;

    public abstract class Stub extends com.google.android.gms.internal.stable.zzb implements IGmsCallbacks {
        public Stub() {
            super("com.google.android.gms.common.internal.IGmsCallbacks");
        }

        public static IGmsCallbacks asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder living in this process yields its own IGmsCallbacks object, which is called
            // directly. Any other binder is wrapped in a Proxy that sends transactions.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsCallbacks");
            return queryLocalInterface instanceof IGmsCallbacks ? (IGmsCallbacks) queryLocalInterface : new Proxy(iBinder);
        }

        @Override // com.google.android.gms.internal.stable.zzb
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                onPostInitComplete(data.readInt(), data.readStrongBinder(), zzc.zza(data, Bundle.CREATOR));
            } else if (code == 2) {
                onAccountValidationComplete(data.readInt(), zzc.zza(data, Bundle.CREATOR));
            } else if (code != 3) {
                return false;
            } else {
                onPostInitCompleteWithConnectionInfo(data.readInt(), data.readStrongBinder(), zzc.zza(data, ConnectionInfo.CREATOR));
            }
            // Reached only after one of the three callbacks returned, so the reply records that no
            // exception was thrown.
            reply.writeNoException();
            return true;
        }

        /**
         * Each method writes its arguments in the order dispatchTransaction reads them, then sends
         * the call under that method's code.
         */
        public static class Proxy extends zza implements IGmsCallbacks {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IGmsCallbacks");
            }

            @Override // com.google.android.gms.common.internal.IGmsCallbacks
            public void onAccountValidationComplete(int i, Bundle bundle) throws RemoteException {
                Parcel parcel = obtainAndWriteInterfaceToken();
                parcel.writeInt(i);
                zzc.zza(parcel, bundle);
                transactAndReadExceptionReturnVoid(2, parcel);
            }

            @Override // com.google.android.gms.common.internal.IGmsCallbacks
            public void onPostInitComplete(int i, IBinder iBinder, Bundle bundle) throws RemoteException {
                Parcel parcel = obtainAndWriteInterfaceToken();
                parcel.writeInt(i);
                parcel.writeStrongBinder(iBinder);
                zzc.zza(parcel, bundle);
                transactAndReadExceptionReturnVoid(1, parcel);
            }

            @Override // com.google.android.gms.common.internal.IGmsCallbacks
            public void onPostInitCompleteWithConnectionInfo(int i, IBinder iBinder, ConnectionInfo connectionInfo) throws RemoteException {
                Parcel parcel = obtainAndWriteInterfaceToken();
                parcel.writeInt(i);
                parcel.writeStrongBinder(iBinder);
                zzc.zza(parcel, connectionInfo);
                transactAndReadExceptionReturnVoid(3, parcel);
            }
        }
    }
}
