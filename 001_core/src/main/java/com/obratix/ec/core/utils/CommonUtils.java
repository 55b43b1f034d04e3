package com.obratix.ec.core.utils;

public class CommonUtils {

    /**
     * milliseconds as days, hours, minutes and seconds, e.g. 93784000 gives "1d 2h 3m 4s"
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return seconds / 86400 + "d " + seconds % 86400 / 3600 + "h " + seconds % 3600 / 60 + "m " + seconds % 60 + "s";
    }
}
