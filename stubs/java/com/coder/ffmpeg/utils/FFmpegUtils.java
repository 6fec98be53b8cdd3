// Small stand-in for FFmpegCommand's FFmpegUtils (library com.coder.ffmpeg, which no registry here serves).
package com.coder.ffmpeg.utils;

public final class FFmpegUtils {

    private FFmpegUtils() {
    }

    /** The command that writes src with its volume multiplied by the given factor to target. */
    public static String[] changeVolume(String src, float volume, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-af", "volume=" + volume, target};
    }
}
