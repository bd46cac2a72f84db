// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg, not served at the API the app calls):
// runs the host's ffmpeg (/usr/bin/ffmpeg, Debian's package) on the arguments the app gives, one
// command at a time, and reports start, output lines, result and finish on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One process-wide runner of the ffmpeg binary. The command array holds ffmpeg's arguments without
 * the program name. Every callback is posted to a Handler on the main looper.
 */
public class FFmpeg {

    private static final String BINARY = "/usr/bin/ffmpeg";
    private static FFmpeg instance;

    private Process process;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Throws when the binary is missing; otherwise runs "ffmpeg -version" in the background and
     * reports onSuccess when it exits with 0, onFailure when not.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!new File(BINARY).canExecute()) {
            throw new FFmpegNotSupportedException("No executable ffmpeg at " + BINARY);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    Process p = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
                    p.getOutputStream().close();
                    drain(p);
                    ok = p.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    ok = false;
                }
                final boolean loaded = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                    }
                });
            }
        }, "ffmpeg-load").start();
    }

    /**
     * Starts ffmpeg with the given arguments. Each output line (stdout and stderr, progress lines
     * included) goes to onProgress; exit code 0 gives onSuccess(output, tag), anything else
     * (also a killed process or a start error) onFailure(output, tag); onFinish comes last. The
     * command counts as running until the process has ended, before the result is reported.
     */
    public synchronized void execute(String[] command, final Object tag, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> args = new ArrayList<>();
        args.add(BINARY);
        args.addAll(Arrays.asList(command));
        final StringBuilder output = new StringBuilder();
        final Process p;
        try {
            p = new ProcessBuilder(args).redirectErrorStream(true).start();
            p.getOutputStream().close();
        } catch (IOException e) {
            post(handler, null, true, e.toString(), false, tag);
            return;
        }
        process = p;
        post(handler, null, true, null, false, tag);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        post(handler, line, false, null, false, tag);
                    }
                    success = p.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e.toString());
                }
                synchronized (FFmpeg.this) {
                    if (process == p) {
                        process = null;
                    }
                }
                post(handler, null, false, output.toString(), success, tag);
            }
        }, "ffmpeg-execute").start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null && process.isAlive();
    }

    /**
     * Kills the running ffmpeg; the command then ends with onFailure.
     */
    public synchronized void killRunningProcesses() {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Posts to the main thread: onStart when start is set, onProgress when line is set, or the
     * result with onFinish when result is set (a start error gives onStart, onFailure, onFinish).
     */
    private void post(final ExecuteBinaryResponseHandler handler, final String line, final boolean start,
                      final String result, final boolean success, final Object tag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    handler.onStart();
                }
                if (line != null) {
                    handler.onProgress(line);
                }
                if (result != null) {
                    if (success) {
                        handler.onSuccess(result, tag);
                    } else {
                        handler.onFailure(result, tag);
                    }
                    handler.onFinish();
                }
            }
        });
    }

    private static void drain(Process p) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        while (reader.readLine() != null) {
            // only waits for the end of the output
        }
    }
}
