// Small stand-in for RxFFmpeg's RxFFmpegCommandList (library io.microshow.rxffmpeg, which no registry here serves).
package io.microshow.rxffmpeg;

import java.util.ArrayList;

/** An ffmpeg command line, starting with "ffmpeg -y". */
public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    /** Appends one argument as given (a null is kept and makes the run fail with an error). */
    public RxFFmpegCommandList append(String s) {
        add(s);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
