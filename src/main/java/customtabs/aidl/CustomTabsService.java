/*
 * Client side of a Binder interface for a custom tabs service. Proxy wraps a remote IBinder and
 * turns warmup and newSession into blocking transactions. Each transaction writes the interface
 * token and its argument, reads back any remote exception, and decodes a non-zero int as true.
 */
package customtabs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {

    boolean warmup(long flags) throws RemoteException;

    boolean newSession(Callback callback) throws RemoteException;

    /**
     * Declares no call bodies itself; it supplies the transaction flag constant and the Proxy
     * client.
     */
    abstract class Stub extends Binder implements CustomTabsService {

        public static final int DEFAULT_FLAGS = 0;

        public static class Proxy implements CustomTabsService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public boolean warmup(long flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The receiving side checks this token before reading arguments, so it must
                    // match the service's descriptor exactly.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // Code 2 selects warmup on the remote side and must stay in step with the
                    // service. The default flags make this a blocking call that waits for the reply.
                    remote.transact(2, data, reply, DEFAULT_FLAGS);
                    // Rethrows any exception the service wrote into the reply before the boolean
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(Callback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback must be a local Callback.Stub; any other implementation fails
                    // this cast before a transaction is sent.
                    data.writeStrongBinder((Callback.Stub) callback);
                    // Code 3 selects newSession on the remote side and must stay aligned with the
                    // service, just as code 2 does for warmup.
                    remote.transact(3, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
