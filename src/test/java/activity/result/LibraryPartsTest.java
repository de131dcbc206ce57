/*
 * Robolectric tests for the activity-result registry, the parcelable ActivityResult and the custom
 * tabs service proxy. The registry tests drive register, unregister and dispatchResult against its
 * public maps, checking how request codes and kept results survive an unregister while a key is
 * pending. A recording Binder checks the codes, interface token and payloads the proxy sends and
 * how the proxy handles replies and exceptions.
 */
package activity.result;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import androidx.activity.result.contract.ActivityResultContract;
import customtabs.aidl.Callback;
import customtabs.aidl.CustomTabsService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Turns a result into "code:action": -1 with Intent("a") gives "-1:a", and 0 with null data
     * gives "0:null".
     */
    static final ActivityResultContract<String, String> CONTRACT = new ActivityResultContract<String, String>() {
        @Override public String parseResult(int code, Intent data) {
            return code + ":" + (data == null ? null : data.getAction());
        }
    };

    // The browser's service: records what the proxy sends and replies as told.
    static class FakeService extends Binder {
        final List<Integer> codes = new ArrayList<>();
        long flags;
        IBinder callback;
        int answer = 1;
        RuntimeException error;

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int f) {
            codes.add(code);
            // Reads and checks the interface token the proxy must write first; a different
            // descriptor makes this call throw.
            data.enforceInterface("android.support.customtabs.ICustomTabsService");
            // Code 2 carries the warmup flags as a long; every other code, here 3 for newSession,
            // carries the callback binder.
            if (code == 2) flags = data.readLong(); else callback = data.readStrongBinder();
            // With error set, the reply carries the exception instead of an answer, and the proxy
            // rethrows it with its message.
            if (error != null) reply.writeException(error);
            else { reply.writeNoException(); reply.writeInt(answer); }
            return true;
        }
    }

    @Test
    public void registerKeepsCodeAndDeliversResults() {
        ActivityResultRegistry reg = new ActivityResultRegistry() {};
        List<String> got = new ArrayList<>();
        assertNotNull(reg.register("k", CONTRACT, got::add));
        int code = reg.requestCodeByKey.get("k");
        assertTrue(code >= 65536);
        assertTrue(reg.dispatchResult(code, -1, new Intent("a")));
        assertEquals(List.of("-1:a"), got);
        // Marking k as pending makes unregister keep its request code. The next result is then
        // stored rather than dropped, and re-registering gets the same code along with that stored
        // 0:null result.
        reg.pendingKeys.add("k");
        reg.unregister("k");
        assertTrue(reg.dispatchResult(code, 0, null));
        assertEquals(1, got.size());
        reg.register("k", CONTRACT, got::add);
        assertEquals(code, (int) reg.requestCodeByKey.get("k"));
        assertEquals(List.of("-1:a", "0:null"), got);
        assertTrue(reg.savedResults.isEmpty());
        assertFalse(reg.dispatchResult(42, -1, null));
    }

    @Test
    public void unregisterDropsKeptResultAndFreesCode() {
        ActivityResultRegistry reg = new ActivityResultRegistry() {};
        List<String> got = new ArrayList<>();
        reg.register("k", CONTRACT, got::add).unregister();
        assertTrue(reg.requestCodeByKey.isEmpty());
        assertTrue(reg.keyByRequestCode.isEmpty());
        reg.register("w", CONTRACT, got::add);
        int code = reg.requestCodeByKey.get("w");
        // A pending key keeps its code mapping after unregister, and a result for it goes into
        // savedResults; a second unregister drops both, so re-registering delivers nothing.
        reg.pendingKeys.add("w");
        reg.unregister("w");
        assertEquals("w", reg.keyByRequestCode.get(code));
        assertTrue(reg.dispatchResult(code, -1, null));
        assertTrue(reg.savedResults.containsKey("w"));
        reg.unregister("w");
        assertTrue(reg.savedResults.isEmpty());
        assertTrue(reg.keyByRequestCode.isEmpty());
        assertFalse(reg.dispatchResult(code, -1, null));
        reg.register("w", CONTRACT, got::add);
        assertTrue(got.isEmpty());
    }

    static ActivityResult roundTrip(ActivityResult result) {
        Parcel p = Parcel.obtain();
        result.writeToParcel(p, 0);
        // A sentinel after the result; reading 99 back proves createFromParcel consumed exactly
        // what writeToParcel wrote.
        p.writeInt(99);
        p.setDataPosition(0);
        ActivityResult back = ActivityResult.CREATOR.createFromParcel(p);
        assertEquals(99, p.readInt());
        p.recycle();
        return back;
    }

    @Test
    public void activityResultSurvivesParcel() {
        ActivityResult back = roundTrip(new ActivityResult(-1, new Intent("act").putExtra("n", 7)));
        assertEquals(-1, back.resultCode);
        assertEquals("act", back.data.getAction());
        assertEquals(7, back.data.getIntExtra("n", 0));
        ActivityResult empty = roundTrip(new ActivityResult(5, null));
        assertEquals(5, empty.resultCode);
        assertNull(empty.data);

        // toString names -1 RESULT_OK and 0 RESULT_CANCELED, and prints any other code as its
        // number.
        assertTrue(back.toString().startsWith("ActivityResult{resultCode=RESULT_OK, data=Intent {"));
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}", new ActivityResult(0, null).toString());
        assertEquals("ActivityResult{resultCode=5, data=null}", empty.toString());
    }

    @Test
    public void proxySendsTokenCodesAndReplies() throws Exception {
        FakeService svc = new FakeService();
        CustomTabsService proxy = new CustomTabsService.Stub.Proxy(svc);
        assertTrue(proxy.warmup(123L));
        assertEquals(123L, svc.flags);

        // The stub attaches itself as its own binder, so the service must receive this very
        // object.
        Callback callback = new Callback.Stub() {};
        svc.answer = 0;
        assertFalse(proxy.newSession(callback));
        assertSame(callback.asBinder(), svc.callback);
        // warmup goes out as transaction 2 and newSession as 3, in call order.
        assertEquals(List.of(2, 3), svc.codes);
    }

    @Test
    public void proxyThrowsRemoteException() {
        FakeService svc = new FakeService();
        svc.error = new SecurityException("no session");
        CustomTabsService proxy = new CustomTabsService.Stub.Proxy(svc);
        assertEquals("no session", assertThrows(SecurityException.class, () -> proxy.warmup(0)).getMessage());
        assertThrows(SecurityException.class, () -> proxy.newSession(new Callback.Stub() {}));
        // Codes are recorded before the exception is written, so both calls still reached the
        // service.
        assertEquals(List.of(2, 3), svc.codes);
    }
}
