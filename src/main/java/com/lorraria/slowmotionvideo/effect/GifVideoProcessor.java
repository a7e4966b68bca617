/*
 * Converts a video into a GIF 480 pixels wide with FFmpeg and hands it to VideoShareActivity with
 * a GIF flag. The constructor gets the FFmpeg instance, requests the binary load, then builds and
 * runs the command. TrimVideoProcessor creates one of these from its own success handler, so a
 * trim flows straight into this conversion. On success the dialog closes, the share screen opens
 * and the activity finishes. On failure only the dialog closes.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorraria.slowmotionvideo.activity.VideoShareActivity;

public class GifVideoProcessor {
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private String inputPath;
    private String outputPath;

    public GifVideoProcessor(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(activity);
        loadLibrary(activity);
        runGifCommand(activity);
    }

    private void runGifCommand(Activity activity) {
        // The .gif extension alone selects GIF output, since the command names no format or codec.
        // The name comes from the current time in milliseconds.
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/GIF_" + System.currentTimeMillis() + ".gif";
        // scale=480:-2 fixes the width at 480 and keeps the aspect ratio, with the height rounded
        // to an even number: 1920x1080 becomes 480x270. Each argument is its own entry, so a path
        // may contain spaces.
        executeCommand(new String[]{"-i", inputPath, "-strict", "experimental", "-filter:v", "scale=480:-2", outputPath}, activity);
    }

    /**
     * The load handlers are all empty, and an unsupported device is only logged, so the command is
     * run either way.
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
            Log.e("SpeedVideo", "loadLib: " + e.getMessage());
        }
    }

    /**
     * Runs the command and turns each FFmpeg callback into a log line, a label change or the final
     * hand-off.
     */
    public void executeCommand(String[] commands, Activity activity) {
        try {
            ffmpeg.execute(commands, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String s) {
                    Log.e("SpeedVideo", "onProgress: GIF " + s);
                    // Overwrites the shared progress label with "GIF" on each output line.
                    VideoUtils.progressText.setText("GIF");
                }

                @Override
                public void onFailure(String s) {
                    VideoUtils.dismissProgressDialog();
                    Log.e("SpeedVideo", "onFailure: " + s);

                }

                @Override
                public void onStart() {
                    Log.e("SpeedVideo", "onStart: ");
                }

                @Override
                public void onFinish() {
                    Log.e("SpeedVideo", "onFinish:");

                }

                @Override
                public void onSuccess(String s) {
                    Log.e("SpeedVideo", "onSuccess: ");
                    VideoUtils.dismissProgressDialog();
                    // Besides the path under "VideoPath", it adds a boolean true under the
                    // VideoUtils.gifType key. That extra is the only difference from the other
                    // processors' hand-off.
                    activity.startActivity(new Intent(activity,
                            VideoShareActivity.class).putExtra("VideoPath",
                            outputPath).putExtra(VideoUtils.gifType, true));
                    activity.finish();
                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            // Another command is still running, so this conversion is skipped and only the dialog
            // is closed.
            Log.e("SpeedVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }
}
