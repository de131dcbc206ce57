/*
 * Sends a view intent for the app's store page through the prompt's context, then finishes that
 * context as an Activity.
 */
package app.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Yes of the rating dialog: opens the app's store page and closes the screen.
 */
public class RateConfirmListener implements DialogInterface.OnClickListener {
    public final RatePrompt prompt;

    public RateConfirmListener(RatePrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dallavan.audiobooks"));
        // Started before finishing; a context that is not an Activity throws ClassCastException at
        // the cast only after the store intent was sent.
        prompt.context.startActivity(intent);
        ((Activity) prompt.context).finish();
    }
}
