/*
 * Makes a video play twice as fast with FFmpeg and hands the result to VideoShareActivity. The
 * constructor gets the FFmpeg instance, requests the binary load, then builds and runs the
 * command. Picture and sound are both rewritten in one filter graph, and only its two labelled
 * outputs are written. Success closes the dialog, opens the share screen and finishes the
 * activity. Failure only closes the dialog.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorraria.slowmotionvideo.activity.VideoShareActivity;

public class SpeedVideoProcessor {
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private String inputPath;
    private String outputPath;

    /**
     * Creating the object starts the job at once; there is no separate start call.
     */
    public SpeedVideoProcessor(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(activity);
        loadLibrary(activity);
        runSpeedCommand(activity);
    }

    /**
     * The filter needs [0:a], so an input without an audio stream makes FFmpeg fail and reach
     * onFailure. The labels [v] and [a] must match the two -map arguments, or those streams are
     * not written.
     */
    private void runSpeedCommand(Activity activity) {
        // Time-based name in the temporary directory, read later by onSuccess. "-y" overwrites a
        // file already at that path.
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/SPEED_" + System.currentTimeMillis() + ".mp4";
        // Video timestamps are halved and audio tempo is doubled together, so picture and sound
        // stay in step: a 10 s clip comes out 5 s long. Each argument is its own entry, so a path
        // may contain spaces.
        String[] cmd = {"-y",
                "-i", inputPath,
                "-strict", "experimental",
                "-filter_complex",
                "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]",
                "-map", "[v]",
                "-map", "[a]",
                "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4",
                "-ab", "48000",
                "-ac", "2",
                "-ar", "22050",
                "-c:v", "libx264", "-preset", "superfast", outputPath};
        executeCommand(cmd, activity);
    }

    /**
     * The load outcome is ignored because every handler is empty.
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
     * Reports the command's outcome through the shared VideoUtils dialog and label and through the
     * activity.
     */
    public void executeCommand(String[] commands, Activity activity) {
        try {
            ffmpeg.execute(commands, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String s) {
                    Log.e("SpeedVideo", "onProgress: SpeedVideo " + s);
                    // Sets the shared label to "Speed" on each progress line.
                    VideoUtils.progressText.setText("Speed");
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
                    // The output path goes under "VideoPath". The activity is finished after the
                    // share screen starts.
                    activity.startActivity(new Intent(activity,
                            VideoShareActivity.class).putExtra("VideoPath", outputPath));
                    activity.finish();
                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            // A command is already running, so this one is dropped and the dialog closed.
            Log.e("SpeedVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }
}
