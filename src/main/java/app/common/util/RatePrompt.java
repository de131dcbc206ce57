package app.common.util;

import android.content.Context;

/**
 * The screen that shows the rating dialog on Back.
 */
public class RatePrompt {
    public final Context context;

    public RatePrompt(Context context) {
        this.context = context;
    }
}
