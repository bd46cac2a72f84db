/*
 * Takes a captured stream frame, saves it and turns it into a blurred background on a worker
 * thread. When ffmpeg is loaded, the saved photo is mirrored and blurred by an ffmpeg command into
 * finalFile. Otherwise the bitmap is blurred in memory, saved, and shown in screenshotholder
 * through Picasso on the UI thread.
 */
package in.dormero.android.fragments;

import android.graphics.Bitmap;
import android.view.View;

import com.pili.pldroid.streaming.FrameCapturedCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.wingjay.blurimageviewlib.FastBlurUtil;

import java.io.IOException;

class FrameCaptureCallback implements FrameCapturedCallback {
    /**
     * Frame being processed; the worker thread reads it and clears it when it finishes.
     */
    Bitmap bitmap;

    final DismissAndFinishListener owner;

    FrameCaptureCallback(DismissAndFinishListener listener) {
        this.owner = listener;
    }

    @Override
    public void onFrameCaptured(Bitmap bmp) {
        // A null frame is ignored and no thread starts.
        if (bmp != null) {
            bitmap = bmp;
            //blur and save the frame off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (owner.fragment.ffmpegloaded) {
                            owner.fragment.saveToSDCard(bitmap);
                            // The fields are joined with "__" and split again below, giving the
                            // argument array [-i, photo path, -vf, hflip,boxblur=10:5, -y, final
                            // path], so neither path may contain "__" or it would split into extra
                            // arguments.
                            owner.fragment.preparedcommand = "-i__" + owner.fragment.displayPhoto.getAbsolutePath() + "__-vf__hflip,boxblur=10:5__-y" +
                                    "__" + owner.fragment.finalFile.getAbsolutePath();
                            String[] finalcomm = owner.fragment.preparedcommand.split("__");
                            owner.fragment.execFFmpegBinary(finalcomm, null);
                        } else {
                            // Blurs with radius 10 in memory. The result replaces the field, so
                            // the finally block recycles the blurred bitmap.
                            bitmap = FastBlurUtil.doBlur(bitmap, 10, true);
                            owner.fragment.saveToSDCard(bitmap);
                            //showroughblurbackground
                            broadcastFragment.context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //noinspection ConstantConditions
                                    owner.fragment.screenshotholdercontainer.setVisibility(View.VISIBLE);
                                    // NO_CACHE makes Picasso read the freshly saved file rather
                                    // than an earlier cached image stored under the same path.
                                    Picasso.with(broadcastFragment.context)
                                            .load(owner.fragment.displayPhoto)
                                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                                            .into(owner.fragment.screenshotholder);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Recycling frees the bitmap's pixel memory once it is saved, and nulling
                        // the field stops a second recycle.
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }
            }).start();
        }
    }
}
