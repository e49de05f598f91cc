package com.alrorel.carbattle;

/**
 * Static logging front end. Lines are handed on to the logger given to init; before init they
 * are dropped.
 */
public class CarLogger {

    private static ILogger mLogger;

    public static void init(ILogger logger) {
        mLogger = logger;
    }

    public static void d(String tag, String msg) {
        if (mLogger != null) {
            mLogger.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (mLogger != null) {
            mLogger.e(tag, msg);
        }
    }
}
