// Stand-in for the recorder library's listener: the recorder IdealRecorder calls these on the main looper.
package tech.oom.idealrecorder;

public class StatusListener {
    /** Recording has started. */
    public void onStartRecording() {
    }

    /** Recording has stopped. */
    public void onStopRecording() {
    }

    /** Samples just captured: data[0..count). */
    public void onRecordData(short[] data, int count) {
    }

    /** The WAV file at path is complete. */
    public void onFileSaveSuccess(String path) {
    }

    /** The take failed; msg says why. */
    public void onFileSaveFailed(String msg) {
    }
}
