// Small stand-in for RxFFmpeg's RxFFmpegInvoke (library io.microshow.rxffmpeg, which no registry here serves).
// Instead of a bundled native ffmpeg it runs the `ffmpeg` program found on the PATH (Debian's package).
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.reactivestreams.Subscriber;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {

    private static final String TAG = "RxFFmpeg";
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private volatile boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Runs the command (args[0] is "ffmpeg") on a background thread. Events reach the subscriber on the
     * main thread: progress through onNext, success through onComplete, a failure (with the end of
     * ffmpeg's output) through onError. Cancelling stops the process and sends a STATE_CANCEL event.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return new Flowable<RxFFmpegProgress>() {
            @Override
            protected void subscribeActual(Subscriber<? super RxFFmpegProgress> s) {
                Run run = new Run(command);
                Scheduler main = Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r));
                Flowable.<RxFFmpegProgress>create(run::execute, BackpressureStrategy.LATEST)
                        .subscribeOn(Schedulers.io())
                        .observeOn(main)
                        .doOnCancel(() -> {
                            if (run.cancel()) {
                                new Handler(Looper.getMainLooper()).post(() ->
                                        s.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0)));
                            }
                        })
                        .subscribe(s);
            }
        };
    }

    /** A failed ffmpeg run: its exit code, and the last lines it wrote as the message. */
    public static class FFmpegException extends IOException {
        private final int exitCode;

        public FFmpegException(int exitCode, String message) {
            super(message);
            this.exitCode = exitCode;
        }

        public int getExitCode() {
            return exitCode;
        }
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final int KEPT_LINES = 6;

    /** One ffmpeg process. */
    private final class Run {
        private final String[] command;
        private Process process;
        private boolean cancelled;
        private boolean finished;

        Run(String[] command) {
            this.command = command;
        }

        /** Stops the process; true when it had not finished yet. */
        synchronized boolean cancel() {
            if (finished || cancelled) return false;
            cancelled = true;
            if (process != null) process.destroy();
            return true;
        }

        void execute(FlowableEmitter<RxFFmpegProgress> emitter) {
            List<String> args = new ArrayList<>(Arrays.asList(command));
            // This stub puts -hide_banner right after args[0] of every command, which the library
            // does not do, so ffmpeg's version banner stays out of the lines kept for the error
            // message.
            if (!args.isEmpty()) args.add(1, "-hide_banner");
            if (debug) Log.d(TAG, "run: " + args);
            Deque<String> lastLines = new ArrayDeque<>();
            int exitCode;
            try {
                synchronized (this) {
                    if (cancelled) return;
                    ProcessBuilder builder = new ProcessBuilder(args)
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD);
                    process = builder.start();
                }
                process.getOutputStream().close(); // no interactive input
                readProgress(process, emitter, lastLines);
                exitCode = process.waitFor();
            } catch (Exception e) {
                finish(emitter, new FFmpegException(-1, "ffmpeg could not run: " + e));
                return;
            }
            if (exitCode == 0) {
                finish(emitter, null);
            } else {
                finish(emitter, new FFmpegException(exitCode, String.join("\n", lastLines)));
            }
        }

        private void finish(FlowableEmitter<RxFFmpegProgress> emitter, Throwable error) {
            synchronized (this) {
                if (cancelled) return;
                finished = true;
            }
            if (debug) Log.d(TAG, error == null ? "finished" : "failed: " + error.getMessage());
            if (error == null) emitter.onComplete();
            else emitter.tryOnError(error);
        }

        /** Reads ffmpeg's stderr line by line ('\r' ends the stats lines) and emits the percent done. */
        private void readProgress(Process p, FlowableEmitter<RxFFmpegProgress> emitter, Deque<String> lastLines)
                throws IOException {
            double total = outputSeconds();
            long lastMillis = -1;
            StringBuilder line = new StringBuilder();
            try (Reader reader = new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8)) {
                int c;
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) continue;
                    String text = line.toString();
                    line.setLength(0);
                    if (debug) Log.v(TAG, text);
                    Matcher m = TIME.matcher(text);
                    if (m.find()) {
                        double seconds = seconds(m);
                        long millis = (long) (seconds * 1000);
                        if (millis != lastMillis) {
                            lastMillis = millis;
                            int percent = total > 0 ? (int) Math.min(100, seconds * 100 / total) : 0;
                            emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_PROGRESS, percent, millis));
                        }
                        continue;
                    }
                    m = DURATION.matcher(text);
                    if (total <= 0 && m.find()) total = seconds(m);
                    lastLines.addLast(text);
                    if (lastLines.size() > KEPT_LINES) lastLines.removeFirst();
                }
            }
        }

        /** The length of the output when the command says it ("-t"), else 0 (the input's Duration is used). */
        private double outputSeconds() {
            for (int i = 0; i + 1 < command.length; i++) {
                if ("-t".equals(command[i]) && command[i + 1] != null) {
                    try {
                        double s = 0;
                        for (String part : command[i + 1].split(":")) s = s * 60 + Double.parseDouble(part);
                        return s;
                    } catch (NumberFormatException ignored) {
                        return 0;
                    }
                }
            }
            return 0;
        }

        private double seconds(Matcher m) {
            return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Double.parseDouble(m.group(3));
        }
    }
}
