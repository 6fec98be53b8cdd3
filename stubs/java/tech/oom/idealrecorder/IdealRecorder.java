// Small stand-in for IdealRecorder (tech.oom.idealrecorder), which no registry here serves:
// records PCM 16-bit through android.media.AudioRecord on a background thread and writes it to
// the given path as a WAV file (44-byte RIFF header + samples); callbacks come on the main thread.
package tech.oom.idealrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class IdealRecorder {

    private static IdealRecorder sInstance;
    private static Context sContext;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mFilePath;
    private RecordConfig mConfig = new RecordConfig(MediaRecorder.AudioSource.MIC, 16000,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private long mMaxRecordTime = 6000;
    private long mVolumeInterval = 200;
    private StatusListener mListener;
    /** The running recording; stop() clears it and a new start() replaces it. */
    private volatile Object mSession;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized IdealRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new IdealRecorder();
        }
        return sInstance;
    }

    /** Where the WAV file goes; null records without writing a file. */
    public IdealRecorder setRecordFilePath(String path) {
        mFilePath = path;
        return this;
    }

    public IdealRecorder setRecordConfig(RecordConfig config) {
        mConfig = config;
        return this;
    }

    /** The longest recording in milliseconds; it stops by itself then. */
    public IdealRecorder setMaxRecordTime(int maxRecordTime) {
        mMaxRecordTime = maxRecordTime;
        return this;
    }

    /** How often, in milliseconds, onVoiceVolume is reported. */
    public IdealRecorder setVolumeInterval(long volumeInterval) {
        mVolumeInterval = Math.max(1, volumeInterval);
        return this;
    }

    public IdealRecorder setStatusListener(StatusListener listener) {
        mListener = listener;
        return this;
    }

    /** Starts recording on a background thread; false when a recording is already running. */
    public synchronized boolean start() {
        if (mSession != null) {
            return false;
        }
        final Object session = new Object();
        mSession = session;
        final RecordConfig config = mConfig;
        final String path = mFilePath;
        final StatusListener listener = mListener;
        final long maxTime = mMaxRecordTime;
        final long volumeInterval = mVolumeInterval;
        new Thread(() -> record(session, config, path, listener, maxTime, volumeInterval), "IdealRecorder").start();
        return true;
    }

    /** Ends the recording; the file is finished and reported on the recording thread's way out. */
    public synchronized void stop() {
        mSession = null;
    }

    private synchronized void finished(Object session) {
        if (mSession == session) {
            mSession = null;
        }
    }

    private void record(Object session, RecordConfig config, String path, StatusListener listener, long maxTime, long volumeInterval) {
        int channels = config.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int frameRate = config.sampleRate * channels;
        int minBuffer = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat);
        int bufferSize = Math.max(minBuffer, frameRate / 5 * 2);
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        long samples = 0;
        String error = null;
        try {
            audioRecord = new AudioRecord(config.audioSource, config.sampleRate, config.channelConfig,
                    config.audioFormat, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord could not be initialised");
            }
            if (path != null) {
                File file = new File(path);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(new byte[44]);
            }
            audioRecord.startRecording();
            post(listener, l -> l.onStartRecording());
            short[] buffer = new short[Math.max(frameRate / 20, 64)];
            long volumeSamples = Math.max(1, frameRate * volumeInterval / 1000);
            long sinceVolume = 0;
            double sumSquares = 0;
            while (mSession == session && samples * 1000 / frameRate < maxTime) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IllegalStateException("AudioRecord read error " + read);
                }
                if (read == 0) {
                    Thread.sleep(10);
                    continue;
                }
                if (out != null) {
                    byte[] bytes = new byte[read * 2];
                    for (int i = 0; i < read; i++) {
                        bytes[i * 2] = (byte) buffer[i];
                        bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                    }
                    out.write(bytes);
                }
                samples += read;
                final short[] data = Arrays.copyOf(buffer, read);
                post(listener, l -> l.onRecordData(data, data.length));
                for (int i = 0; i < read; i++) {
                    sumSquares += (double) buffer[i] * buffer[i];
                }
                sinceVolume += read;
                if (sinceVolume >= volumeSamples) {
                    double rms = Math.sqrt(sumSquares / sinceVolume);
                    final int volume = (int) Math.min(100, Math.max(0, 20 * Math.log10(Math.max(rms, 1)) * 100 / 90));
                    post(listener, l -> l.onVoiceVolume(volume));
                    sinceVolume = 0;
                    sumSquares = 0;
                }
            }
        } catch (Exception e) {
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            finished(session);
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                audioRecord.release();
            }
        }
        post(listener, l -> l.onStopRecording());
        if (out != null) {
            try {
                out.seek(0);
                out.write(wavHeader(samples * 2, config.sampleRate, channels));
            } catch (IOException e) {
                if (error == null) {
                    error = e.toString();
                }
            } finally {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the header is written or the error is reported
                }
            }
        }
        if (path == null) {
            return;
        }
        final String message = error;
        if (message == null) {
            post(listener, l -> l.onFileSaveSuccess(path));
        } else {
            post(listener, l -> l.onFileSaveFailed(message));
        }
    }

    private static byte[] wavHeader(long dataLength, int sampleRate, int channels) {
        int byteRate = sampleRate * channels * 2;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (dataLength + 36));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        h[32] = (byte) (channels * 2); // block align
        h[34] = 16; // bits per sample
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private interface Call {
        void on(StatusListener listener);
    }

    private void post(StatusListener listener, Call call) {
        if (listener != null) {
            mMainHandler.post(() -> call.on(listener));
        }
    }

    /** The AudioRecord settings: source, sample rate, channel mask and encoding (PCM 16-bit). */
    public static class RecordConfig {
        final int audioSource;
        final int sampleRate;
        final int channelConfig;
        final int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }
}
