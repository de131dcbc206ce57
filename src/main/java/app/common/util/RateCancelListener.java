/*
 * Finishes the screen without opening anything; the prompt's context must be an Activity or the
 * cast throws ClassCastException.
 */
package app.common.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * No of the rating dialog: closes the screen.
 */
public class RateCancelListener implements DialogInterface.OnClickListener {
    public final RatePrompt prompt;

    public RateCancelListener(RatePrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Activity) prompt.context).finish();
    }
}
