package com.alrorel.carbattle;

/**
 * Receives the log lines CarLogger hands on.
 */
public interface ILogger {
    void d(String tag, String msg);

    void e(String tag, String msg);
}
