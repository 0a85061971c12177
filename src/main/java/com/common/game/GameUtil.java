/*
 * Holds one static flag, false until setLocationInEur changes it.
 */
package com.common.game;

public class GameUtil {
    private static boolean locationInEur;

    public static void setLocationInEur(boolean inEur) {
        locationInEur = inEur;
    }

    public static boolean isLocationInEur() {
        return locationInEur;
    }
}
