/*
 * Overlays a second input on the bottom-right corner of a video with FFmpeg and hands the new file
 * to VideoShareActivity. The constructor does all the work: it gets the FFmpeg instance, requests
 * the binary load, then builds and runs the command, so creating the object is the only call a
 * caller makes. Results come back only through the execute handler. Success closes the progress
 * dialog, opens the share screen with the output path and finishes the calling activity. Failure
 * only closes the dialog and leaves the activity open.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorraria.slowmotionvideo.activity.VideoShareActivity;

public class FilterVideoProcessor {
    /**
     * Instance that runs the command; loadLibrary fetches its own through getInstance instead of
     * reading this field.
     */
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private String videoPath;
    private String overlayPath;
    private String outputPath;

    public FilterVideoProcessor(Activity activity, String videoPath, String overlayPath) {
        this.videoPath = videoPath;
        this.overlayPath = overlayPath;
        ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(activity);
        loadLibrary(activity);
        runFilterCommand(activity);
    }

    private void runFilterCommand(Activity activity) {
        // Named from the current time in milliseconds inside the temporary video directory, and
        // "-y" lets FFmpeg overwrite a file already at that path. onSuccess reads this field
        // later, so it has to be set before executeCommand starts.
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/FILTER" + System.currentTimeMillis() + ".mp4";
        // The overlay is pinned to the bottom-right corner: on a 1920x1080 video, a 200x100
        // overlay lands at x=1720, y=980. Output is forced to 30 fps. Each argument is its own
        // entry, so a path may contain spaces.
        String[] cmd = {"-y",
                "-i", videoPath,
                "-i", overlayPath,
                "-filter_complex",
                "overlay=main_w-overlay_w:main_h-overlay_h",
                "-r", "30",
                "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-acodec", "copy",
                "-ab", "48000",
                "-ac", "2",
                "-ar", "22050",
                "-c:v", "libx264", "-preset", "superfast", outputPath};
        executeCommand(cmd, activity);
    }

    /**
     * Every load handler is empty, so the outcome of the load is never reported. Only the
     * unsupported-device exception is caught, and it is just logged.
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
     * Runs the argument array and reports the outcome back to the UI through the static VideoUtils
     * helpers and the given activity.
     */
    public void executeCommand(String[] commands, Activity activity) {
        try {
            ffmpeg.execute(commands, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String s) {
                    Log.e("SpeedVideo", "onProgress: SpeedVideo " + s);
                    // Sets the shared progress label to "Filter" on every output line; no
                    // percentage is computed from the line.
                    VideoUtils.progressText.setText("Filter");
                }

                @Override
                public void onFailure(String s) {
                    Log.e("SpeedVideo", "onFailure: " + s);
                    VideoUtils.dismissProgressDialog();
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
                    // The output file travels under the "VideoPath" extra, and finishing the
                    // activity afterwards keeps back navigation from returning to it.
                    activity.startActivity(new Intent(activity,
                            VideoShareActivity.class).putExtra("VideoPath", outputPath));
                    activity.finish();
                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            // Thrown when another FFmpeg command is still running. The dialog is closed and this
            // command is dropped, not queued.
            Log.e("SpeedVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }
}
