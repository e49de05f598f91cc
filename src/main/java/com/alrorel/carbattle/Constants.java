package com.alrorel.carbattle;

/**
 * Values shared across the app.
 */
public class Constants {
    /**
     * Marks an int car value (year, power, speed) that has not been set.
     */
    public static final int DEFAULTINTVALUE = -1;

    /**
     * Yesterday's votes a car needs to exceed for each trophy (Car.whichPokal).
     */
    public static final long broncePokalVotes = 5;
    public static final long silverPokalVotes = 10;
    public static final long goldPokalVotes = 20;
}
