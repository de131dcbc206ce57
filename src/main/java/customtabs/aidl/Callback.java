package customtabs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback that a custom tabs client hands to the browser's service with newSession.
 */
public interface Callback extends IInterface {

    abstract class Stub extends Binder implements Callback {
        public static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
