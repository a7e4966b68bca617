/*
 * Cuts a time range out of a video into a temporary MP4 with FFmpeg, then passes that clip to
 * GifVideoProcessor. The constructor gets the FFmpeg instance, requests the binary load and runs
 * the trim. The progress dialog is not closed on success because the GIF step carries on with it.
 * Failure, or FFmpeg being busy, closes it.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.util.Log;

public class TrimVideoProcessor {

    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private String inputPath;
    private String outputPath;
    /**
     * Start and end in milliseconds, converted to seconds only when the command is built.
     */
    private float startMs, endMs;

    public TrimVideoProcessor(Activity activity, String inputPath, float startMs, float endMs) {
        this.inputPath = inputPath;
        this.startMs = startMs;
        this.endMs = endMs;
        ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(activity);
        loadLibrary(activity);
        runTrimCommand(activity);

    }


    /**
     * Float division keeps fractions. With startMs 2500 and endMs 7500, "-ss" gets "2.5" and "-t"
     * gets "5.0", a 5-second clip. Because -ss comes before -i, FFmpeg seeks in the input before
     * decoding, and -t is a length, not an end time.
     */
    private void runTrimCommand(Activity activity) {
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";
        String cmd[] = {
                "-ss",
                "" + startMs / 1000,
                "-y",
                "-i",
                inputPath,
                "-t",
                "" + (endMs - startMs) / 1000,
                "-vcodec",
                "mpeg4",
                "-b:v",
                "2097152",
                "-b:a",
                "48000",
                "-ac",
                "2",
                "-ar",
                "22050",
                outputPath
        };
        // Runs the trim; its success handler starts the GIF step.
        executeCommand(cmd, activity);
    }

    /**
     * All load handlers are empty; an unsupported device is only logged.
     */
    public void loadLibrary(Activity activity) {
        com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(activity);
        try {
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            Log.e("TrimVideo", "loadLib: " + e.getMessage());
        }
    }

    public void executeCommand(String[] commands, Activity activity) {
        try {
            ffmpeg.execute(commands, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String s) {
                    Log.e("TrimVideo", "onProgress: ReverseVideo  " + s);
                    // The label reads "Trim" while this step runs.
                    VideoUtils.progressText.setText("Trim");
                }

                @Override
                public void onFailure(String s) {
                    Log.e("TrimVideo", "onFailure: " + s);
                    VideoUtils.dismissProgressDialog();
                }

                @Override
                public void onStart() {
                    Log.e("TrimVideo", "onStart: ");
                }

                @Override
                public void onFinish() {
                    Log.e("TrimVideo", "onFinish:");

                }

                @Override
                public void onSuccess(String s) {
                    Log.e("TrimVideo", "onSuccess: ");
                    // The trimmed clip becomes the GIF input, and GifVideoProcessor later closes
                    // the dialog and opens the share screen.
                    new GifVideoProcessor(activity, outputPath);
                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            // Another command is running, so the trim and the GIF step are both skipped and the
            // dialog closed.
            Log.e("TrimVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }

}
