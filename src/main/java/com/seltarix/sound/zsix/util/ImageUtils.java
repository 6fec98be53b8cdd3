/*
 * Returns a timestamp with one-second precision, so two calls within the same second return the
 * same string.
 */
package com.seltarix.sound.zsix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

    /**
     * The current time as "yyyyMMddHHmmss", for file names.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
