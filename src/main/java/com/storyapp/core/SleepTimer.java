package com.storyapp.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.audiobooks.ActivityPlayStory;

/**
 * Counts down the minutes chosen in the sleep timer dialog, showing the time left, then pauses
 * playback and hides its layout.
 */
public class SleepTimer {
    public final TimeFormatter timeFormatter = new TimeFormatter();
    public final RelativeLayout infoLayout;
    public final Context context;
    public final TextView timeText;
    public CountDownTimer countDownSleepTimer;

    // The third and fourth views are not used; the one caller passes null for both. The player is
    // not kept either: next, previous and a finished track replace it before the timer ends.
    public SleepTimer(RelativeLayout infoLayout, Context context, View unusedView1, View unusedView2, TextView timeText, MediaPlayer unusedPlayer) {
        this.infoLayout = infoLayout;
        this.context = context;
        this.timeText = timeText;
    }

    public void start(int minutes) {
        infoLayout.setVisibility(View.VISIBLE);
        countDownSleepTimer = new CountDownTimer(minutes * 60000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(timeFormatter.format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The screen's current player, if playback ever started.
                MediaPlayer player = ((ActivityPlayStory) context).mediaPlayer;
                if (player != null) player.pause();
                infoLayout.setVisibility(View.GONE);
            }
        }.start();
    }
}
