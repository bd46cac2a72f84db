package in.dormero.android.extras;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Camera checks for the capture screens.
 */
public class CameraUtil {

    /**
     * True if the device has a back or a front camera.
     */
    public static boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
