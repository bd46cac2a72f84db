package in.dormero.android.activity;

import android.graphics.Bitmap;

/**
 * Values shared between the screens of one run.
 */
public class Constants {

    /**
     * Picture laid over the video the Publisher transcodes for a blurred live stream (saved with
     * Util.savePicture and put in the top-right corner by ffmpeg). Null until a screen sets one.
     */
    public static Bitmap currentTranscodeImage;
}
