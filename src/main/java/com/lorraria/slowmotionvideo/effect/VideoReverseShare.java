/*
 * Reverses the picture of a video with ffmpeg and opens the share screen on the result, with no
 * merge stage after it. The constructor does the whole job: it gets the FFmpeg instance, requests
 * the binary load, builds the command with a timestamped output name in the temp video folder, and
 * starts it. On success the shared progress dialog closes, VideoShareActivity starts with the
 * output path under "VideoPath", and the calling activity finishes. On failure, or when a command
 * is already running, only the dialog closes.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lorraria.slowmotionvideo.activity.VideoShareActivity;

public class VideoReverseShare {
    private FFmpeg ffmpegRunner;
    private String inputPath;
    private String outputPath;

    public VideoReverseShare(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpegRunner = FFmpeg.getInstance(activity);
        loadFfmpegLibrary(activity);
        buildReverseCommand(activity);
    }

    private void buildReverseCommand(Activity activity) {
        // Uses the same REV_ prefix and millisecond timestamp as VideoReverser, so both write into
        // the same folder with the same naming.
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/REV_" + System.currentTimeMillis() + ".mp4";
        // Each argument is its own entry, so the input and output paths may contain spaces.
        String[] command = {"-i", inputPath, "-vf", "reverse", "-c:v", "libx264", "-preset", "ultrafast", outputPath};
        Log.e("ReverseVideo", "video only");
        runFfmpegCommand(command, activity);
    }

    public void loadFfmpegLibrary(Activity activity) {
        FFmpeg ffmpeg = FFmpeg.getInstance(activity);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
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
        } catch (FFmpegNotSupportedException e) {
            Log.e("ReverseVideo", "loadLib: " + e.getMessage());
        }
    }

    public void runFfmpegCommand(String[] command, Activity activity) {
        try {
            ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.e("ReverseVideo", "onSuccess: ");
                    // The dialog closes before the share screen starts, and the caller then
                    // finishes so that going back does not return to it.
                    VideoUtils.dismissProgressDialog();
                    activity.startActivity(new Intent(activity, VideoShareActivity.class).putExtra("VideoPath", outputPath));
                    activity.finish();
                }

                @Override
                public void onStart() {
                    Log.e("ReverseVideo", "onStart: ");
                }

                @Override
                public void onFinish() {
                    Log.e("ReverseVideo", "onFinish:");

                }

                @Override
                public void onProgress(String value) {
                    Log.e("ReverseVideo", "onProgress: ReverseVideo  " + value);
                    // The label is reset to "Reverse" on each progress update; the value is only
                    // logged.
                    VideoUtils.progressText.setText("Reverse");
                }

                @Override
                public void onFailure(String s) {
                    Log.e("ReverseVideo", "onFailure: " + s);
                    // Only the dialog closes; the calling activity stays open.
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("ReverseVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }


}
