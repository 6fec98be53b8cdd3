// Small stand-in for RxFFmpeg's RxFFmpegProgress (library io.microshow.rxffmpeg, which no registry here serves).
package io.microshow.rxffmpeg;

/** One event of a running command: its progress, or that it was cancelled. */
public class RxFFmpegProgress {

    public static final int STATE_PROGRESS = 0;
    public static final int STATE_CANCEL = 1;

    /** STATE_PROGRESS or STATE_CANCEL. */
    public int state;
    /** Percent done, 0..100. */
    public int progress;
    /** Position reached in the output, in milliseconds. */
    public long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
