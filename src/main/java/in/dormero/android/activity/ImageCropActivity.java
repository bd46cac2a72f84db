package in.dormero.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets a profile picture for its caller, with no screen of its own: extra "ACTION" chooses the
 * camera ("action-camera") or the gallery ("action-gallery"). The picture is cut to the largest
 * centred square, scaled down to at most MAX_SIZE pixels a side and saved as a JPEG in the cache.
 * Returns RESULT_OK with the file's path in "image-path", RESULT_CANCELED when the user backs out,
 * or RESULT_FIRST_USER with a message in "error_msg".
 */
public class ImageCropActivity extends ImmersiveActivity {

    public static final String ACTION_CAMERA = "action-camera";
    public static final String ACTION_GALLERY = "action-gallery";
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;
    private static final int REQUEST_CODE_PICK_GALLERY = 2;
    private static final int MAX_SIZE = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The picker is already open; its result comes to onActivityResult.
            return;
        }
        Intent intent;
        int requestCode;
        if (ACTION_CAMERA.equals(getIntent().getStringExtra("ACTION"))) {
            // Without EXTRA_OUTPUT the camera returns the picture as a Bitmap extra "data".
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            requestCode = REQUEST_CODE_TAKE_PICTURE;
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            requestCode = REQUEST_CODE_PICK_GALLERY;
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException ex) {
            Crashlytics.logException(ex);
            finishWithError(requestCode == REQUEST_CODE_TAKE_PICTURE ? "No camera app could be opened" : "No gallery app could be opened");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap picture;
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                picture = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
            } else {
                picture = data != null && data.getData() != null ? decode(data.getData()) : null;
            }
            if (picture == null) {
                finishWithError("The picture could not be read");
                return;
            }
            File file = new File(getCacheDir(), "profile-picture-cropped.jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                cropSquare(picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Intent result = new Intent();
            result.putExtra("image-path", file.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException ex) {
            Crashlytics.logException(ex);
            finishWithError("The picture could not be saved");
        }
    }

    /**
     * Decodes the picked image, read at a power-of-two reduction that keeps its shorter side at
     * least MAX_SIZE where it can.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int shorter = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (shorter / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Bitmap cropSquare(Bitmap picture) {
        int size = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2, (picture.getHeight() - size) / 2, size, size);
        return size > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
    }

    private void finishWithError(String message) {
        Intent result = new Intent();
        result.putExtra("error_msg", message);
        setResult(RESULT_FIRST_USER, result);
        finish();
    }
}
