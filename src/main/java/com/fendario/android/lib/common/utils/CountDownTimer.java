/*
 * Repeating timer driven by a Handler: start posts a Runnable that, every countDownInterval ms,
 * calls onTick and subtracts the interval. It stops once the remaining time reaches zero or cancel
 * is called, then calls onFinish once.
 */
package com.fendario.android.lib.common.utils;

import android.os.Handler;

public abstract class CountDownTimer {
    private long millisInFuture;
    private long countDownInterval;
    private boolean cancelled;
    
    public CountDownTimer(long aMillisInFuture, long aCountDownInterval) {
        millisInFuture = aMillisInFuture;
        countDownInterval = aCountDownInterval;
    }
    public void start() {
        cancelled = false;
        // Posts to the calling thread's Looper, so start must run on a thread that has one.
        final Handler handler = new Handler();
        final Runnable counter = new Runnable() {
            @Override
            public void run() {
                // For 1000 ms at 300 ms intervals, ticks run at 300, 600, 900 and 1200 ms and
                // onFinish at 1500; cancelling still ends with onFinish.
                if (millisInFuture > 0 && !cancelled) {
                    onTick();
                    millisInFuture -= countDownInterval;
                    handler.postDelayed(this, countDownInterval);
                } else {
                    onFinish();
                }
            }
        };
        handler.postDelayed(counter, countDownInterval);
    }
    public void cancel() {
        cancelled = true;
    }
    abstract public void onFinish();
    abstract public void onTick();
}
