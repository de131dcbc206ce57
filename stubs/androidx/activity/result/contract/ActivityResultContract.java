// Stand-in for androidx.activity's ActivityResultContract (androidx.activity 1.2+ can't be built here).
package androidx.activity.result.contract;

import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract O parseResult(int resultCode, Intent intent);
}
