// Stand-in for the FFmpeg library's progress listener (failure, progress, success), called on the main looper.
package ffmpeg;

public interface CutProgressListener {
    void onFailure();

    void onProgress(float progress);

    void onSuccess();
}
