package in.dormero.android.models;

/**
 * Otto event: progress of the video resampler, as a fraction (0 to 1).
 */
public class VideoResamplerProgress {

    public float progress;
}
