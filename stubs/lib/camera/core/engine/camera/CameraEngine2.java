// Stand-in for the camera library's engine (no camera device): the shutter reads the picture file named by property telrovik.camera.image.
package lib.camera.core.engine.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import lib.camera.core.listener.photo.TakePhotoListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraEngine2 {
    public static final String IMAGE_PROPERTY = "telrovik.camera.image";

    public interface FocusCallback {
        void onFocusComplete();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private TakePhotoListener takePhotoListener;
    private boolean flashOn;
    private boolean frontFacing;

    public void setTakePhotoListener(TakePhotoListener listener) {
        takePhotoListener = listener;
    }

    /**
     * Focus completes at once; the callback runs on the main thread.
     */
    public void focusAt(float x, float y, FocusCallback callback) {
        main.post(callback::onFocusComplete);
    }

    /**
     * Turns the flash on or off and returns its state; the front lens has none.
     */
    public boolean switchFlash(boolean on) {
        flashOn = on && !frontFacing;
        return flashOn;
    }

    /**
     * Switches between the back and the front lens; the flash goes off.
     */
    public void switchCamera() {
        frontFacing = !frontFacing;
        flashOn = false;
    }

    /**
     * Reads the frame off the main thread and hands it to the listener on the main thread.
     */
    public void takePhoto() {
        final String path = System.getProperty(IMAGE_PROPERTY);
        new Thread(() -> {
            Bitmap frame = null;
            try {
                // bytes, not decodeFile: the latter fails under Robolectric's native graphics
                byte[] bytes = path == null ? null : Files.readAllBytes(Paths.get(path));
                frame = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                Log.w("CameraEngine2", e);
            }
            final Bitmap bitmap = frame;
            if (bitmap == null) {
                Log.w("CameraEngine2", "no frame: set " + IMAGE_PROPERTY + " to a picture file (now " + path + ")");
                return;
            }
            main.post(() -> {
                flashOn = false;
                if (takePhotoListener != null) {
                    takePhotoListener.onTakePhoto(bitmap);
                }
            });
        }).start();
    }
}
