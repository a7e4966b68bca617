/*
 * Makes a reversed copy of a video and then starts ConcatVideoMerger with the original first and
 * the reversed copy second, so the joined clip plays forward and then backward. The constructor
 * does all the work: it gets the FFmpeg instance, requests the binary load, builds the command
 * with a timestamped output name in the temp video folder, and starts it. A failure, or a command
 * that is already running, closes the shared progress dialog and ends the chain. On success the
 * dialog stays open for the merge stage.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class VideoReverser {
    private FFmpeg ffmpegRunner;
    private String inputPath;
    private String outputPath;

    public VideoReverser(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpegRunner = FFmpeg.getInstance(activity);
        loadFfmpegLibrary(activity);
        buildReverseCommand(activity);
    }

    /**
     * The output name has a REV_ prefix plus a millisecond timestamp; this path is later given to
     * the merger as its second input.
     */
    private void buildReverseCommand(Activity activity) {
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/REV_" + System.currentTimeMillis() + ".mp4";
        // The filter reverses only the picture, and any audio stays in its original order. Each
        // argument is its own entry, so paths may contain spaces.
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
                    // Argument order sets playback order: the input path first, the reversed
                    // output second.
                    new ConcatVideoMerger(activity, inputPath, outputPath);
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
                    // The label becomes "Reverse" on every progress update.
                    VideoUtils.progressText.setText("Reverse");
                }

                @Override
                public void onFailure(String s) {
                    Log.e("ReverseVideo", "onFailure: " + s);
                    // Stops the chain here, and no merge is started.
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("ReverseVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }


}
