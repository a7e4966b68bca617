// Stand-in for FFmpegAndroid's FFmpeg: the served AAR runs ffmpeg executables built for Android,
// which no machine here can execute. This keeps the called API and runs Debian's `ffmpeg` from the
// PATH with the same arguments, one command at a time, reporting to the handlers on the main looper.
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpeg {

    private static FFmpeg instance;

    private final AtomicBoolean running = new AtomicBoolean(false);

    private FFmpeg() {
    }

    /** The context is not needed and may be null. */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Reports onStart, onSuccess (ffmpeg found on the PATH) or onFailure, then onFinish. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        boolean found = isOnPath("ffmpeg");
        post(() -> {
            handler.onStart();
            if (found) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
            handler.onFinish();
        });
    }

    /** Runs `ffmpeg cmd...` on a background thread; throws while another command runs. */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (!running.compareAndSet(false, true)) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(List.of(cmd));
        post(handler::onStart);
        new Thread(() -> run(command, handler), "ffmpeg").start();
    }

    private void run(List<String> command, ExecuteBinaryResponseHandler handler) {
        List<String> lines = new ArrayList<>();
        boolean success;
        String output;
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(new File("/dev/null"))
                    .start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String progress = line;
                    lines.add(line);
                    post(() -> handler.onProgress(progress));
                }
            }
            success = process.waitFor() == 0;
            output = String.join("\n", lines);
        } catch (IOException | InterruptedException e) {
            success = false;
            output = e.getMessage();
        }
        // Cleared before the result callbacks, so an onSuccess can start the next command.
        running.set(false);
        boolean ok = success;
        String result = output;
        post(() -> {
            if (ok) {
                handler.onSuccess(result);
            } else {
                handler.onFailure(result);
            }
            handler.onFinish();
        });
    }

    private static boolean isOnPath(String name) {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.isFile() && file.canExecute()) {
                return true;
            }
        }
        return false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
