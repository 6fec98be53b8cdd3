// Small stand-in for IdealRecorder (tech.oom.idealrecorder), which no registry here serves:
// what the recorder reports, always on the main thread.
package tech.oom.idealrecorder;

public interface StatusListener {

    void onStartRecording();

    /** Samples just recorded: the first `length` entries of `data` are valid. */
    void onRecordData(short[] data, int length);

    /** The loudness (0..100) of the last volume interval. */
    default void onVoiceVolume(int volume) {
    }

    void onStopRecording();

    void onFileSaveSuccess(String fileUri);

    void onFileSaveFailed(String error);
}
