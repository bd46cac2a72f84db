package in.dormero.android.extras;

import android.app.Activity;
import android.view.Surface;

/**
 * Angle arithmetic for the camera preview: the display's rotation, the orientation the preview
 * has to be turned by, and mirroring for the front camera.
 */
public class Degrees {

    /**
     * Rotation of the display from its natural orientation: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Clockwise angle between the camera sensor and the display. The front camera's sensor faces
     * the user, so the display rotation adds to its orientation instead of subtracting from it.
     */
    public static int getDisplayOrientation(int sensorOrientation, int displayRotation, boolean frontFacing) {
        if (frontFacing) {
            return (sensorOrientation + displayRotation) % 360;
        }
        return (sensorOrientation - displayRotation + 360) % 360;
    }

    /**
     * 0 and 180 degrees of display rotation are portrait (for a phone's natural orientation).
     */
    public static boolean isPortrait(int degrees) {
        return degrees == 0 || degrees == 180;
    }

    /**
     * The same angle turned the other way, as a mirrored (front camera) image needs.
     */
    public static int mirror(int orientation) {
        return (360 - orientation) % 360;
    }
}
