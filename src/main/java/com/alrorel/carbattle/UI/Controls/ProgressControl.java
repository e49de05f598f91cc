/*
 * Countdown bar. initCounter sets how many seconds to count and fills the progress bar. startTimer
 * then runs an Android CountDownTimer that lowers the bar on each tick and hides it when time runs
 * out. mTimerRunning is set on start and cleared on finish, so a second startTimer call during a
 * countdown only logs. initCounter must come first; otherwise mSeconds is 0 and the countdown has
 * no length.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alrorel.carbattle.R;

public class ProgressControl extends RelativeLayout {
    private static final String TAG = ProgressControl.class.getSimpleName();

    private int mSeconds;
    CountDownTimer countDownTimer;
    private long timeBlinkInMilliseconds;

    ProgressBar mProgressBar;

    private boolean mTimerRunning = false;

    int mLayout = R.layout.progress_control;

    public ProgressControl(Context context) {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        this.findViewsById();
    }

    public ProgressControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        this.findViewsById();
    }

    public ProgressControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        this.findViewsById();
    }

    private void findViewsById() {
        mProgressBar = (ProgressBar) this.findViewById(R.id.counter_progressbar);
    }

    public void initCounter(int seconds, boolean clickable) {
        // Max and progress both equal seconds, so the bar starts full.
        mProgressBar.setMax(seconds);
        mProgressBar.setProgress(seconds);
        mSeconds = seconds;
    }

    public void startTimer() {
        if (mTimerRunning) {
            Log.d(TAG, "Timer is still running");
        } else {
            mTimerRunning = true;

            mProgressBar.setVisibility(VISIBLE);

            timeBlinkInMilliseconds = 5000;

            // The total length is mSeconds converted to milliseconds, with a tick every 500 ms;
            // e.g. 30 seconds gives a 30000 ms countdown and about 60 ticks.
            countDownTimer = new CountDownTimer(mSeconds * 1000, 500) {

                public void onTick(long leftTimeInMilliseconds) {
                    // Shows whole seconds left, rounded down: 7400 ms left shows 7.
                    mProgressBar.setProgress((int) (leftTimeInMilliseconds / 1000));

                    if (leftTimeInMilliseconds < timeBlinkInMilliseconds) {
                    }
                }

                public void onFinish() {
                    // Clearing the flag here lets a later startTimer call run a new countdown.
                    mTimerRunning = false;
                    mProgressBar.setVisibility(GONE);
                }
            }.start();
        }
    }

}
