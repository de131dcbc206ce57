/*
 * Tracks launches by a caller's string key. register gives each key a random request code and
 * stores its contract and callback. dispatchResult maps an incoming request code back to the key
 * and either delivers the parsed result at once or stores the raw result in savedResults. The next
 * register for that key passes held results to the new callback. unregister drops the callback and
 * any held results, and frees the request code unless the key is in pendingKeys.
 */
package activity.result;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class ActivityResultRegistry {
    /**
     * Holds the current callback and contract for each key; register overwrites the entry and
     * unregister removes it, so a result with no entry here is saved instead of delivered.
     */
    public final transient Map<String, CallbackEntry<?>> callbackEntries = new HashMap<>();
    public final Map<String, LauncherHolder> callbacksByKey = new HashMap<>();
    /**
     * This map and keyByRequestCode are inverse lookups; register writes both together and
     * unregister removes both together.
     */
    public final Map<String, Integer> requestCodeByKey = new HashMap<>();
    public final Map<Integer, String> keyByRequestCode = new HashMap<>();
    public Random random = new Random();

    public ArrayList<String> pendingKeys = new ArrayList<>();

    public final Map<String, Object> pendingResults = new HashMap<>();

    public final Bundle savedResults = new Bundle();

    public static class CallbackEntry<O> {
        public final ActivityResultCallback<O> callback;
        public final ActivityResultContract<?, O> contract;

        public CallbackEntry(ActivityResultCallback<O> callback, ActivityResultContract<?, O> contract) {
            this.callback = callback;
            this.contract = contract;
        }
    }

    public static class LauncherHolder {
    }

    /**
     * Returns false only for a request code that register never issued; for a known key it returns
     * true whether the result was delivered or saved.
     */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = this.keyByRequestCode.get(requestCode);
        if (key == null) {
            return false;
        }
        this.pendingKeys.remove(key);
        CallbackEntry entry = this.callbackEntries.get(key);
        if (entry != null && entry.callback != null) {
            entry.callback.onActivityResult(entry.contract.parseResult(resultCode, data));
            return true;
        }
        // With no live callback, the raw code and Intent are stored rather than a parsed value,
        // because register later parses them with the contract passed to that call.
        this.pendingResults.remove(key);
        this.savedResults.putParcelable(key, new ActivityResult(resultCode, data));
        return true;
    }

    public final <I, O> ActivityResultLauncher<I> register(final String key, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        int requestCode;
        Integer existing = this.requestCodeByKey.get(key);
        if (existing == null) {
            // Pick an unused request code of at least 65536
            requestCode = this.random.nextInt(2147418112);
            while (true) {
                requestCode += 65536;
                if (!this.keyByRequestCode.containsKey(requestCode)) {
                    break;
                }
                requestCode = this.random.nextInt(2147418112);
            }
            this.keyByRequestCode.put(requestCode, key);
            this.requestCodeByKey.put(key, requestCode);
        } else {
            requestCode = existing.intValue();
        }
        this.callbackEntries.put(key, new CallbackEntry<>(callback, contract));
        // Results that are already parsed are handed over first, then saved raw results are parsed
        // with this call's contract; each is removed before delivery so it is delivered once.
        if (this.pendingResults.containsKey(key)) {
            O result = (O) this.pendingResults.get(key);
            this.pendingResults.remove(key);
            callback.onActivityResult(result);
        }
        ActivityResult savedResult = this.savedResults.getParcelable(key);
        if (savedResult != null) {
            this.savedResults.remove(key);
            callback.onActivityResult(contract.parseResult(savedResult.resultCode, savedResult.data));
        }

        return new ActivityResultLauncher<I>() {
            @Override
            public void unregister() {
                ActivityResultRegistry.this.unregister(key);
            }
        };
    }

    public final void unregister(String key) {
        Object rc;
        // While the key is in pendingKeys its request code stays mapped, so dispatchResult can
        // still match and save a result that arrives later.
        if (!this.pendingKeys.contains(key) && (rc = this.requestCodeByKey.remove(key)) != null) {
            this.keyByRequestCode.remove(rc);
        }
        this.callbackEntries.remove(key);
        if (this.pendingResults.containsKey(key)) {
            StringBuilder sb = new StringBuilder().append("Dropping pending result for request ").append(key).append(": ");
            sb.append(this.pendingResults.get(key));
            Log.w("ActivityResultRegistry", sb.toString());
            this.pendingResults.remove(key);
        }
        if (this.savedResults.containsKey(key)) {
            StringBuilder sb = new StringBuilder().append("Dropping pending result for request ").append(key).append(": ");
            sb.append((Parcelable) this.savedResults.getParcelable(key));
            Log.w("ActivityResultRegistry", sb.toString());
            this.savedResults.remove(key);
        }
        LauncherHolder holder = this.callbacksByKey.get(key);
        // A holder for this key is not expected here
        if (holder != null) {
            throw null;
        }
    }
}
