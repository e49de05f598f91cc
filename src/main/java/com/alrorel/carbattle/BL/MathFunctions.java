/*
 * Random-number helpers; each call creates a fresh Random.
 */
package com.alrorel.carbattle.BL;

import java.util.Random;

public class MathFunctions {

    public static long getRandLong(Long max){
        Random r = new Random();

        Long l = r.nextLong();
        // The remainder keeps the sign of nextLong, so the negation below folds it into 0..max-1.
        // max must not be zero.
        Long index= l%max;

        if(index<0){
            index = index *(-1);
        }
        return index;
    }

    public static int getRandInt(int min,int max){
        Random r = new Random();

        int index= r.nextInt(max);

        if(index<0){
            index = index *(-1);
        }

        // Values below min are raised to min, so min is more likely than the others. For min 3 and
        // max 10, the draws 0 to 3 all return 3.
        if(index < min){
           index = min;
        }
        return index;
    }

}
