/*
 * Starts the processing chain. It scales the input to 480 px wide with silenced audio and passes
 * the result to VideoReverser, which reverses it and hands both clips to ConcatVideoMerger, which
 * then starts SpeedVideoProcessor. Each stage writes a new timestamped file in the temp video
 * folder and starts the next one from its success callback. One shared progress dialog carries
 * through all of them. The constructor does all the work of this stage: it gets the FFmpeg
 * instance, requests the binary load, builds the command and runs it. A failure at any stage
 * closes the dialog and ends the chain.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class VideoScaler {
    private FFmpeg ffmpegRunner;
    private String inputPath;
    private String outputPath;

    public VideoScaler(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpegRunner = FFmpeg.getInstance(activity);
        loadFfmpegLibrary(activity);
        buildScaleCommand(activity);
    }

    private void buildScaleCommand(Activity activity) {
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/SCALE_" + System.currentTimeMillis() + ".mp4";
        // Mutes the audio and scales the video to 480 px width
        String[] command = {"-i", inputPath, "-strict", "experimental", "-af", "volume=0.0", "-filter:v", "scale=480:-2", "-c:v", "libx264", "-preset", "ultrafast", outputPath};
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
            Log.e("ScaleVideo", "loadLib: " + e.getMessage());
        }
    }

    public void runFfmpegCommand(String[] command, Activity activity) {
        try {
            ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.e("ScaleVideo", "onSuccess: ");
                    // The scaled, silent file becomes the input of the reverse stage.
                    new VideoReverser(activity, outputPath);
                }

                @Override
                public void onStart() {
                    Log.e("ScaleVideo", "onStart: ");
                }

                @Override
                public void onFinish() {
                    Log.e("ScaleVideo", "onFinish:");

                }

                @Override
                public void onProgress(String value) {
                    Log.e("ScaleVideo", "onProgress: SpeedVideo " + value);
                    // The label is reset to "Scale" on each progress update; the value is only
                    // logged.
                    VideoUtils.progressText.setText("Scale");
                }

                @Override
                public void onFailure(String s) {
                    Log.e("ScaleVideo", "onFailure: " + s);
                    // Ends the chain before the reverse stage starts.
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("ScaleVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }

}
