package com.storyapp.core;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dallavan.audiobooks.R;

/**
 * The sleep timer dialog's button: starts the timer for the minutes typed, then closes the
 * dialog. An empty field starts nothing.
 */
public class SleepTimerDialogListener implements View.OnClickListener {
    public final SleepTimer sleepTimer;
    public final Dialog dialog;

    public SleepTimerDialogListener(SleepTimer sleepTimer, Dialog dialog) {
        this.sleepTimer = sleepTimer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String minutes = ((EditText) dialog.findViewById(R.id.txtMinutes)).getText().toString().trim();
        if (minutes.length() > 0) {
            sleepTimer.start(Integer.parseInt(minutes));
        }
        dialog.dismiss();
    }
}
