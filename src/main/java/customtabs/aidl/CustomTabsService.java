package customtabs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {

    boolean warmup(long flags) throws RemoteException;

    boolean newSession(Callback callback) throws RemoteException;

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
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    // The token must match the descriptor that the service side expects, so both
                    // sides need to use the same string.
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel.writeLong(flags);
                    // Code 2 selects warmup on the remote side and must stay in step with the
                    // service. The default flags make this a blocking call that waits for the reply.
                    remote.transact(2, parcel, parcel1, DEFAULT_FLAGS);
                    // Any exception the remote side wrote comes before the result, so it must be
                    // rethrown here before the reply is read.
                    parcel1.readException();
                    // The boolean travels as an int, and any nonzero value means true.
                    return parcel1.readInt() != 0;
                } finally {
                    // Both parcels are returned to the pool even when transact or readException
                    // throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean newSession(Callback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // Only a Callback.Stub can be passed, because any other Callback
                    // implementation fails this cast with ClassCastException.
                    parcel.writeStrongBinder((Callback.Stub) callback);
                    // Code 3 selects newSession on the remote side.
                    remote.transact(3, parcel, parcel1, DEFAULT_FLAGS);
                    parcel1.readException();
                    return parcel1.readInt() != 0;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
