/*
 * Wraps a CountDownTimer so that the countdown's length can grow or shrink while it runs. Start
 * records the elapsed-realtime clock and runs the full total. updateMinutes cancels the running
 * timer and starts a new one for the rest, and every tick and the finish are passed on to the
 * callback when one is set. Start must come before updateMinutes; until then startTime is 0 and
 * all the time since boot counts as spent. A total that is already used up gives a length of zero
 * or less, which CountDownTimer ends at once with onFinish; for example, 25 minutes after Start,
 * updateMinutes(20) asks for minus 5 minutes.
 */
package com.evleno.vpn.util;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * A countdown over CountDownTimer whose total can be changed while it runs: updateMinutes keeps
 * the time already spent since Start().
 */
public class DynamicCountdownTimer {

    public interface DynamicCountdownCallback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final long interval;
    private long totalMillis;
    private long startTime;
    private CountDownTimer timer;
    private DynamicCountdownCallback callback;

    public DynamicCountdownTimer(int minutes, long interval) {
        // 60000L makes the product a long; in int arithmetic anything above 35791 minutes would
        // overflow.
        this.totalMillis = minutes * 60000L;
        this.interval = interval;
    }

    public void setDynamicCountdownCallback(DynamicCountdownCallback callback) {
        this.callback = callback;
    }

    public void Start() {
        // elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes, so the
        // measured time spent stays accurate.
        startTime = SystemClock.elapsedRealtime();
        startTimer(totalMillis);
    }

    public void Cancel() {
        // Before the first start timer is null, and this does nothing.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Restarts the count with totalMinutes minus the time spent since Start(). For example, 10
     * minutes after starting, updateMinutes(30) leaves 20 minutes.
     */
    public void updateMinutes(int totalMinutes) {
        Cancel();
        totalMillis = totalMinutes * 60000L;
        long spent = SystemClock.elapsedRealtime() - startTime;
        // Spent time is always counted from Start, not from the last update, so repeated updates
        // never count the same time twice.
        startTimer(totalMillis - spent);
    }

    private void startTimer(long millis) {
        timer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The callback field is read on every tick, so a callback set or replaced mid-run
                // takes effect from the next tick.
                if (callback != null) {
                    callback.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        // timer holds only the newest CountDownTimer, which is the one Cancel stops.
        timer.start();
    }
}
