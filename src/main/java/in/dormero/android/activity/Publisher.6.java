package in.dormero.android.activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.ParseUser;
import com.pili.pldroid.player.widget.VideoView;
import com.squareup.picasso.Picasso;
import in.dormero.android.commonvideolibrary.Resolution;
import in.dormero.android.extras.Util;
import in.dormero.android.handlers.HubConnectionFactory;
import in.dormero.android.views.SendChatButton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Publisher extends ImmersiveActivity implements SendChatButton.OnSendClickListener {

    File finalfile;
    File finalfile2;

    File finalblur;

    String videoUrl;

    /**
     * Upper length limit in milliseconds; 240000 ms is 4 minutes.
     */
    private long upperTimeLimit = 240000;
    private HubListener hl = new HubListener();


    private boolean isInternetCheckCompleted = false;

    boolean fileConverted = false;
    /**
     * Compared in fileConversionOverUI: 0 blocks streaming, 1 shows SLOW, anything higher shows
     * FAST.
     */
    int internetState = 0; //0-Slow, 1-LowSpeed, 2-Fast
    /**
     * "0" no turn, "1" for 90 degree video, "2" for 270 degree video, as passed to ffmpeg
     * transpose.
     */
    private String transpose = "0";
    /**
     * An ffmpeg scale argument in width:height form, where -2 means derived from the other side.
     */
    private String intendedResolution = "480:272";

    String preparedcommand = "";


    private long duration = 0;
    private String durationins = "0.00";

    private String username = "someone";

    private AlertDialog creatingProgress;

    ImageView previewImage;

    TextView mLiveBanner;
    String lastStatus;
    RelativeLayout progresscontentripple;

    ImageButton btnvideopreview2;
    private String fImagename;
    ImageButton btnstartstreaming;

    VideoView previewPlaybackpublisher;

    /**
     * Reads duration, rotation and first frame of videoUrl, checks length and size, picks the
     * scale and transpose, then starts conversion into finalfile, finalfile2 or finalblur plus a
     * preview thumbnail.
     */
    private void convertFile(final boolean isBlur) {
        try {

            // Without a logged-in user nothing is converted and the screen closes.
            if (ParseUser.getCurrentUser() == null) {
                Toast.makeText(Publisher.this, "Please logout and login again", Toast.LENGTH_SHORT).show();

                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_file_conversion_failed_error", ("Invalid User"));
                values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                values.put("analytics_event_attributes_file_conversion_failed_command", ("metaRetriever.setDataSource(videoUrl)"));
                Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                Crashlytics.log(videoUrl);
                Crashlytics.logException(new Exception("Invalud Exception"));

                finish();
                return;
            }

            // A blurred publish hides the real username.
            if (!isBlur) {
                username = ParseUser.getCurrentUser().getUsername();
            } else {
                username = "Someone";
            }


            // res is resized below to the frame's scaled size and handed to ResampleTask.
            final Resolution res = Resolution.RESOLUTION_270P;


            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                metaRetriever.setDataSource(videoUrl);
            } catch (IllegalArgumentException iae) {
                Toast.makeText(Publisher.this, "This video does not exist on the phone", Toast.LENGTH_SHORT).show();

                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_file_conversion_failed_error", iae.getMessage());
                values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                values.put("analytics_event_attributes_file_conversion_failed_command", ("metaRetriever.setDataSource(videoUrl)"));
                Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                Crashlytics.log(videoUrl);
                Crashlytics.logException(iae);

                finish();
            }

            String Duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String audiocodec = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            String videocodec = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);

            try {
                duration = Long.valueOf(Duration);
            } catch (NumberFormatException nfx) {
                Toast.makeText(Publisher.this, "Could not fetch information for this file", Toast.LENGTH_SHORT).show();

                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_file_conversion_failed_error", nfx.getMessage());
                values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                values.put("analytics_event_attributes_file_conversion_failed_command", ("metaRetriever.setDataSource(videoUrl)"));
                Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                Crashlytics.log(videoUrl);
                Crashlytics.logException(nfx);

                finish();
            }

            // Milliseconds to seconds with two decimals, e.g. 83456 becomes "83.46"; this feeds
            // the estimated time shown while processing.
            durationins = String.format("%.2f", (float) duration / (float) 1000);

            // Accepted length is 5 seconds up to upperTimeLimit; 240000 ms is the 4 minute limit.
            if (duration < (long) 5000) {
                Toast.makeText(this, "Video cannot be shorter than 5 second", Toast.LENGTH_SHORT).show();
                finish();
            } else if (duration > upperTimeLimit) {
                if (upperTimeLimit == 240000) {
                    Toast.makeText(this, "Video cannot be longer than 4 mins", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Video cannot be longer than 5 mins", Toast.LENGTH_SHORT).show();
                }

                finish();
            }

            Bitmap frame = metaRetriever.getFrameAtTime();
            String rot = "0";

            if (Util.isAPI17()) {
                // The rotation key only exists from API 17; older devices keep "0", so no
                // transpose is applied there.
                rot = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                if (rot == null || rot.isEmpty()) rot = "0";
            }

            // Every metadata read and the frame grab must come before release().
            metaRetriever.release();


            if (frame == null) {
                Toast.makeText(this, "Incompatible video", Toast.LENGTH_SHORT).show();

                Map<String, String> values = new HashMap<>();
                values.put("analytics_event_attributes_file_conversion_failed_error", ("frame_null"));
                values.put("analytics_event_attributes_file_conversion_file", videoUrl);
                values.put("analytics_event_attributes_file_conversion_failed_command", ("metaRetriever.getFrameAtTime(1000000): AudioCodec: " + audiocodec + ", VideoCodec: " + videocodec));
                Localytics.tagEvent("analytics_event_stream_conversion_failed", values);

                finish();
            } else {
                float height = frame.getHeight();
                float width = frame.getWidth();

                // At least one side must be 176 px or more; a 160x120 frame falls through to the
                // unsupported branch.
                if ((width >= 176 || height >= 176) && width < height) {
                    int intendedHeight = (int) 480;

                    if (height < intendedHeight) intendedHeight = (int) height;

                    res.setHeight(intendedHeight);
                    // Worked example: a 720x1280 frame gives height 480 and width 480*720/1280 =
                    // 270; a 600-high frame keeps its own height.
                    res.setWidth((int) ((intendedHeight * width) / height));

                    if (rot.equals("90")) {
                        transpose = "1";
                        if (Util.isLollipop()) {
                            // A rotated portrait frame pins the height to the left or right side
                            // of scale depending on the platform branch; Lollipop and older builds
                            // take different conversion paths below.
                            intendedResolution = "-2:" + String.valueOf(intendedHeight);
                        } else {
                            intendedResolution = String.valueOf(intendedHeight) + ":-2";
                        }
                    } else if (rot.equals("270")) {
                        transpose = "2";
                        if (Util.isLollipop()) {
                            intendedResolution = "-2:" + String.valueOf(intendedHeight);
                        } else {
                            intendedResolution = String.valueOf(intendedHeight) + ":-2";
                        }
                    } else {
                        transpose = "0";
                        intendedResolution = "-2:" + String.valueOf(intendedHeight);
                    }


                } else if ((width >= 176 || height >= 176) && width > height) {
                    int intendedWidth = (int) 480;

                    if (width < intendedWidth) intendedWidth = (int) width;

                    res.setWidth(intendedWidth);
                    // Worked example: a 1920x1080 frame gives width 480 and height 480*1080/1920 =
                    // 270.
                    res.setHeight((int) ((intendedWidth * height) / width));


                    if (rot.equals("90")) {
                        transpose = "1";
                        if (Util.isLollipop()) {
                            intendedResolution = String.valueOf(intendedWidth) + ":-2";
                        } else {
                            intendedResolution = "-2:" + String.valueOf(intendedWidth);
                        }
                    } else if (rot.equals("270")) {
                        transpose = "2";
                        if (Util.isLollipop()) {
                            intendedResolution = String.valueOf(intendedWidth) + ":-2";
                        } else {
                            intendedResolution = "-2:" + String.valueOf(intendedWidth);
                        }
                    } else {
                        transpose = "0";
                        intendedResolution = String.valueOf(intendedWidth) + ":-2";
                    }

                } else if ((width >= 176 || height >= 176) && width == height) {
                    if (rot.equals("90")) {
                        transpose = "1";
                    } else if (rot.equals("270")) {
                        transpose = "2";
                    } else {
                        transpose = "0";
                    }

                    // Square frames are capped at 360 per side instead of 480, so a 1080x1080
                    // frame becomes 360:360.
                    int intendedWidth = (int) Math.min(width, 360);
                    intendedResolution = String.valueOf(intendedWidth) + ":" + String.valueOf(intendedWidth);
                    res.setWidth(intendedWidth);
                    res.setHeight(intendedWidth);

                } else {
                    // Too small to process
                    Toast.makeText(this, "This resolution is not currently supported", Toast.LENGTH_SHORT).show();
                    finish();
                }


                btnvideopreview2.setVisibility(View.GONE);

                fileConverted = false;
                // Before the internet check finishes the banner is left alone;
                // fileConversionOverUI sets it once both are known.
                if (isInternetCheckCompleted) {
                    mLiveBanner.setText("PREPARING FILE");
                    lastStatus = "PREPARING FILE";
                    progresscontentripple.setVisibility(View.VISIBLE);
                }


                // Streaming stays disabled until fileConversionOverUI re-enables it.
                btnstartstreaming.setAlpha((float) 0.5);
                btnstartstreaming.setEnabled(false);
                // On Lollipop an unblurred video goes through ResampleTask; every other case runs
                // the ffmpeg binary on a background thread.
                if (Util.isLollipop()) {
                    if (!isBlur) {
                        // An existing output file is reused as is, skipping conversion.
                        if (finalfile2.exists()) {
                            previewPlaybackpublisher.setVideoPath(finalfile2.getAbsolutePath());
                            fileConversionOverUI(false);
                        } else {
                            creatingProgress.setMessage("Processing...\n\nTotal Estimated time: " + durationins + " secs");
                            creatingProgress.show();
                            (new ResampleTask(res)).execute(Uri.parse(videoUrl), Uri.parse(finalfile.getAbsolutePath()));
                        }
                    } else {
                        if (finalblur.exists()) {

                            previewPlaybackpublisher.setVideoPath(finalblur.getAbsolutePath());
                            fileConversionOverUI(false);

                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String file = Util.savePicture(Constants.currentTranscodeImage, fImagename);
                                    // The saved picture is overlaid 10 px in from the top-right
                                    // corner and the result is then box-blurred, so the overlay is
                                    // blurred too; audio is passed through unchanged.
                                    preparedcommand = "-i__" + videoUrl + "__-vf__movie=" + file + " [logo];[in][logo] overlay=(main_w-overlay_w-10):10 [temp];[temp] boxblur=10:5 [out]" + "__-vcodec__flv__-acodec__copy__-q:v__11__-b:v__512k__-vf__scale=" + intendedResolution + ",transpose=" + transpose + "__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalblur.getAbsolutePath();
                                    // The command is built as one string and split on double
                                    // underscores so that filter graphs containing spaces stay a
                                    // single argument; no path or filter text may itself contain a
                                    // double underscore, or it would be split apart.
                                    String[] finalcomm = preparedcommand.split("__");
                                    execFFmpegBinary(finalcomm, file);
                                }
                            }).start();

                        }
                    }
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A transpose of "0" means no turn, so the filter is left out of the
                            // command.
                            if (transpose != null && !transpose.isEmpty() && !transpose.equals("0")) {
                                if (!isBlur) {
                                    if (finalfile2.exists()) {
                                        // This runs on a worker thread, so the player and buttons
                                        // are touched only through runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewPlaybackpublisher.setVideoPath(finalfile2.getAbsolutePath());
                                                fileConversionOverUI(false);
                                            }
                                        });
                                    } else {
                                        // In ffmpeg, scale runs before transpose, "-2" lets scale
                                        // pick that side to keep the aspect ratio at an even size,
                                        // transpose 1 or 2 turns the picture a quarter turn, and
                                        // rotate=0 clears the rotation tag so players do not turn
                                        // it again.
                                        preparedcommand = "-i__" + videoUrl + "__-vcodec__flv__-acodec__copy__-q:v__6__-b:v__600k__-vf__scale=" + intendedResolution + ",transpose=" + transpose + "__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalfile2.getAbsolutePath();
                                        String[] finalcomm = preparedcommand.split("__");
                                        execFFmpegBinary(finalcomm, null);

                                    }
                                } else {
                                    if (finalblur.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewPlaybackpublisher.setVideoPath(finalblur.getAbsolutePath());
                                                fileConversionOverUI(false);
                                            }
                                        });
                                    } else {
                                        preparedcommand = "-i__" + videoUrl + "__-vcodec__flv__-acodec__copy__-q:v__11__-b:v__512k__-vf__scale=" + intendedResolution + ",transpose=" + transpose + ",boxblur=10:5__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalblur.getAbsolutePath();
                                        String[] finalcomm = preparedcommand.split("__");
                                        execFFmpegBinary(finalcomm, null);
                                    }
                                }
                            } else {
                                if (!isBlur) {
                                    if (finalfile2.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewPlaybackpublisher.setVideoPath(finalfile2.getAbsolutePath());
                                                fileConversionOverUI(false);
                                            }
                                        });
                                    } else {
                                        preparedcommand = "-i__" + videoUrl + "__-vcodec__flv__-acodec__copy__-q:v__6__-b:v__600k__-vf__scale=" + intendedResolution + "__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalfile2.getAbsolutePath();
                                        String[] finalcomm = preparedcommand.split("__");
                                        execFFmpegBinary(finalcomm, null);
                                    }
                                } else {
                                    if (finalblur.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewPlaybackpublisher.setVideoPath(finalblur.getAbsolutePath());
                                                fileConversionOverUI(false);
                                            }
                                        });
                                    } else {
                                        preparedcommand = "-i__" + videoUrl + "__-vcodec__flv__-acodec__copy__-q:v__11__-b:v__512k__-vf__scale=" + intendedResolution + ",boxblur=10:5__-r__30__-movflags__faststart__-y__-metadata:s:v:0__rotate=0__" + finalblur.getAbsolutePath();
                                        String[] finalcomm = preparedcommand.split("__");
                                        execFFmpegBinary(finalcomm, null);
                                    }
                                }
                            }
                        }
                    }).start();
                }


                // The thumbnail is generated in parallel with conversion using the same blur,
                // transpose and scale; a failure is only logged and leaves previewImage unchanged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            final File path = Util.generateVideoPreview(Publisher.this, videoUrl, fImagename, isBlur, transpose, intendedResolution);

                            if (path != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.with(Publisher.this).load(path).into(previewImage);
                                    }
                                });
                            }
                        } catch (Exception ioex) {
                            Crashlytics.logException(ioex);
                        }
                    }
                }).start();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * Shows the preview button, and enables streaming only when the internet check is done and the
     * state is LowSpeed or Fast; if the check is still pending, only the preview button changes.
     */
    final void fileConversionOverUI(boolean reconnectRealtimeServer) {
        btnvideopreview2.setVisibility(View.VISIBLE);

        if (isInternetCheckCompleted && internetState > 0) {
            progresscontentripple.setVisibility(View.GONE);
            btnstartstreaming.setAlpha((float) 1.0);
            btnstartstreaming.setEnabled(true);

            if (internetState == 1) {
                mLiveBanner.setText("READY | SLOW");
                lastStatus = "READY | SLOW";
            } else {
                mLiveBanner.setText("READY | FAST");
                lastStatus = "READY | FAST";
            }

            // Subscribes hl to the broadcast hub only when the hub exists after the connection
            // check.
            if (reconnectRealtimeServer) {
                Util.CheckSignalRConnection();
                if (HubConnectionFactory.getInstance().getBroadcastHub() != null) {
                    HubConnectionFactory.getInstance().getBroadcastHub().subscribe(hl);
                }
            }
        } else if (isInternetCheckCompleted && internetState == 0) {
            mLiveBanner.setText("INTERNET TOO SLOW");
            lastStatus = "INTERNET TOO SLOW";
        }
    }

}
