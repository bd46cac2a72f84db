/*
 * Setters collect the clips and output settings, and start() turns them into one ffmpeg argument
 * list and runs it as a child process. The child's merged output is read character by character
 * and split at \r or \n. Lines with a Duration are summed into the total length, and lines with a
 * time are turned into a fraction of that total, which is posted to the bus on the main thread.
 * clips is only appended to, so the order of addSamplerClip calls is the order of joining. All
 * setters must be called before start(), which blocks until ffmpeg exits.
 */
package in.dormero.android.commonvideolibrary;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.dormero.android.DormeroApplication;
import in.dormero.android.models.VideoResamplerProgress;

/**
 * Re-encodes the video of its clips (joined in order) into one H.264 MP4 file at the set frame
 * size, frame rate and bit rate, without sound. It runs the machine's ffmpeg and, while it works,
 * posts {@link VideoResamplerProgress} (the fraction done) on the app bus from the main thread.
 */
public class VideoResampler {

    private static final String FFMPEG = "/usr/bin/ffmpeg";
    /**
     * Captures hours, minutes and seconds with an optional fraction; seconds() adds them up.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * Clip i becomes ffmpeg input i and is referenced as [i:v:0] in the filter, so list order is
     * join order.
     */
    private final List<SamplerClip> clips = new ArrayList<>();
    private Uri output;
    private int outputWidth;
    /**
     * Frame size, frame rate and bit rate stay 0 until set, and buildCommand leaves out the
     * matching option for any value that isn't positive.
     */
    private int outputHeight;
    private int outputFrameRate;
    private int outputBitRate;

    /**
     * Posting through the main looper delivers bus events on the main thread, whichever thread
     * start() runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addSamplerClip(SamplerClip clip) {
        clips.add(clip);
    }

    public void setOutput(Uri output) {
        this.output = output;
    }

    public void setOutputResolution(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setOutputFrameRate(int frameRate) {
        outputFrameRate = frameRate;
    }

    /**
     * Bit rate of the video in bits per second.
     */
    public void setOutputBitRate(int bitRate) {
        outputBitRate = bitRate;
    }

    /**
     * Resamples on the calling thread and returns when the output file is written. It stops
     * (throwing CancellationException) when task is cancelled, and throws IOException when
     * ffmpeg fails.
     */
    public void start(AsyncTask task) throws IOException, InterruptedException {
        if (clips.isEmpty() || output == null) {
            throw new IllegalStateException("No clip or no output");
        }
        // Errors are merged into the read stream, where ffmpeg writes its progress, and the loop
        // must keep draining it or the child could stall on a full pipe.
        Process process = new ProcessBuilder(buildCommand()).redirectErrorStream(true).start();
        StringBuilder log = new StringBuilder();
        double totalSeconds = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // ffmpeg ends its progress lines with \r, so lines end at \r as well as at \n.
            while ((line = readLine(reader)) != null) {
                // The check runs once per line read, so a cancel takes effect at the next output
                // line, and the finally block then destroys the process.
                if (task != null && task.isCancelled()) {
                    throw new CancellationException("Resampling cancelled");
                }
                // Everything read is kept, so a failure can quote the last part of it.
                log.append(line).append('\n');
                Matcher duration = DURATION.matcher(line);
                // Each input reports its own length, so the total is their sum; clips of 10 and
                // 5.5 seconds give 15.5.
                if (duration.find()) {
                    totalSeconds += seconds(duration);
                }
                Matcher time = TIME.matcher(line);
                // Needs a known total to divide by, and the fraction is capped at 1;
                // time=00:00:07.75 of 15.5 seconds posts 0.5.
                if (time.find() && totalSeconds > 0) {
                    postProgress((float) Math.min(1.0, seconds(time) / totalSeconds));
                }
            }
            // Reached only after ffmpeg closes its output; a non-zero exit becomes an IOException
            // quoting the log tail.
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new IOException("ffmpeg failed (" + exitCode + "): " + tail(log));
            }
        } finally {
            process.destroy();
        }
        // The final 1 is posted only after a successful exit.
        postProgress(1f);
    }

    private List<String> buildCommand() {
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.add("-nostdin");
        command.add("-y");
        // For two clips at 480 by 270, the filter is
        // [0:v:0][1:v:0]concat=n=2:v=1:a=0,scale=480:270[v].
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < clips.size(); i++) {
            command.add("-i");
            command.add(path(clips.get(i).getUri()));
            filter.append('[').append(i).append(":v:0]");
        }
        filter.append("concat=n=").append(clips.size()).append(":v=1:a=0");
        if (outputWidth > 0 && outputHeight > 0) {
            filter.append(",scale=").append(outputWidth).append(':').append(outputHeight);
        }
        filter.append("[v]");
        command.add("-filter_complex");
        command.add(filter.toString());
        command.add("-map");
        command.add("[v]");
        // -map takes only the filter's [v] output, and -an writes no audio stream.
        command.add("-an");
        command.add("-c:v");
        command.add("libx264");
        command.add("-pix_fmt");
        command.add("yuv420p");
        if (outputBitRate > 0) {
            command.add("-b:v");
            // The value is passed as a plain number of bits per second, without a unit suffix.
            command.add(String.valueOf(outputBitRate));
        }
        if (outputFrameRate > 0) {
            command.add("-r");
            command.add(String.valueOf(outputFrameRate));
        }
        command.add("-f");
        command.add("mp4");
        command.add(path(output));
        return command;
    }

    private static String path(Uri uri) {
        // A file Uri gives its path; a Uri with no path is passed as its full string.
        return uri.getPath() != null ? uri.getPath() : uri.toString();
    }

    /** Reads up to the next \n or \r, or null at the end. */
    private static String readLine(BufferedReader reader) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // A \r\n pair yields an extra empty line, which matches neither pattern. Text after the
        // last break is still returned, and null comes only when nothing is left.
        while ((c = reader.read()) != -1) {
            if (c == '\n' || c == '\r') {
                return line.toString();
            }
            line.append((char) c);
        }
        return line.length() > 0 ? line.toString() : null;
    }

    private static double seconds(Matcher matcher) {
        // For example, 01:02:03.5 gives 3600 + 120 + 3.5 = 3723.5 seconds.
        return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
    }

    private static String tail(StringBuilder log) {
        // Only the last 500 characters go into the exception message.
        return log.length() > 500 ? log.substring(log.length() - 500) : log.toString();
    }

    private void postProgress(final float fraction) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new event object per post carries the fraction captured when postProgress was
                // called.
                VideoResamplerProgress progress = new VideoResamplerProgress();
                progress.progress = fraction;
                DormeroApplication.bus.post(progress);
            }
        });
    }
}
