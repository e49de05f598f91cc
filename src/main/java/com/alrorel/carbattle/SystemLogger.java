package com.alrorel.carbattle;

import android.util.Log;

/**
 * Writes CarLogger's lines to the Android log.
 */
public class SystemLogger implements ILogger {
    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
