package com.storyapp.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Counts down the minutes chosen in the sleep timer dialog, showing the time left, then pauses
 * playback and hides its layout.
 */
public class SleepTimer {
    public final TimeFormatter timeFormatter = new TimeFormatter();
    public final RelativeLayout infoLayout;
    public final Context context;
    public final TextView timeText;
    public final MediaPlayer mediaPlayer;
    public CountDownTimer countDownSleepTimer;

    // The third and fourth views are not used; the one caller passes null for both.
    public SleepTimer(RelativeLayout infoLayout, Context context, View unusedView1, View unusedView2, TextView timeText, MediaPlayer mediaPlayer) {
        this.infoLayout = infoLayout;
        this.context = context;
        this.timeText = timeText;
        this.mediaPlayer = mediaPlayer;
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
                mediaPlayer.pause();
                infoLayout.setVisibility(View.GONE);
            }
        }.start();
    }
}
