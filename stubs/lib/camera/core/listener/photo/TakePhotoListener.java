// Stand-in for the camera library's photo callback.
package lib.camera.core.listener.photo;

import android.graphics.Bitmap;

public interface TakePhotoListener {
    void onTakePhoto(Bitmap bitmap);
}
