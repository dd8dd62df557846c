/*
 * Checks the IGmsCallbacks binder interface in both directions. A Proxy that wraps a Stub packs
 * each of the three calls into a Parcel, and the Stub unpacks it and dispatches it to the matching
 * method, which records its arguments. A transaction code the Stub does not know is refused and
 * reaches none of the three methods.
 */
package com.google.android.gms.common.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class IGmsCallbacksTest {
    private final List<String> calls = new ArrayList<>();
    private final IGmsCallbacks.Stub stub = new IGmsCallbacks.Stub() {
        @Override
        public void onPostInitComplete(int i, IBinder iBinder, Bundle bundle) {
            // Comparing with token by reference shows that the binder came through the parcel as
            // the same object, as a binder within one process does.
            calls.add("init " + i + " " + (iBinder == token) + " " + bundle.getString("k"));
        }

        @Override
        public void onPostInitCompleteWithConnectionInfo(int i, IBinder iBinder, ConnectionInfo connectionInfo) {
            calls.add("info " + i + " " + (iBinder == token) + " " + connectionInfo.getResolutionBundle().getString("k"));
        }

        @Override
        public void onAccountValidationComplete(int i, Bundle bundle) {
            calls.add("validation " + i + " " + bundle.getString("k"));
        }
    };
    private final Binder token = new Binder();

    @Test
    public void theProxySendsEachCallThatTheStubDispatches() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        // The Proxy takes the stub as its remote binder, so every call runs the stub's dispatch in
        // the same process.
        IGmsCallbacks proxy = new IGmsCallbacks.Stub.Proxy(stub);

        proxy.onPostInitComplete(1, token, bundle);
        proxy.onAccountValidationComplete(2, bundle);
        // Here the bundle travels inside ConnectionInfo as its resolution bundle.
        proxy.onPostInitCompleteWithConnectionInfo(3, token, new ConnectionInfo().setResolutionBundle(bundle));

        assertEquals(List.of("init 1 true v", "validation 2 v", "info 3 true v"), calls);
    }

    @Test
    public void anUnknownCodeIsNotHandled() throws Exception {
        Parcel data = Parcel.obtain();
        // The interface token is written first, as it would be for a real call.
        data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsCallbacks");
        // For code 7, transact is expected to return false without calling any of the three
        // methods.
        assertFalse(stub.transact(7, data, Parcel.obtain(), 0));
        assertEquals(List.of(), calls);
    }
}
