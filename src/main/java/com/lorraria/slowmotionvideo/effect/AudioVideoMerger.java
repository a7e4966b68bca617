/*
 * Builds a new MP4 from the video stream of one file and the audio of another, using the libffmpeg
 * wrapper, and writes it to the temp video folder. The constructor does the whole job: it gets the
 * FFmpeg instance, requests the binary load, builds the argument list and starts the command, so
 * no further calls are needed. Results arrive through callbacks. On success the shared progress
 * dialog closes, any open VideoEditorActivity finishes, the share screen opens with the output
 * path, and the calling activity finishes. On failure only the dialog closes.
 * VideoUtils.progressText must already be set by a progress dialog, because progress callbacks
 * write to it.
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
import com.lorraria.slowmotionvideo.activity.VideoEditorActivity;
import com.lorraria.slowmotionvideo.activity.VideoShareActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioVideoMerger {
    private FFmpeg ffmpegRunner;
    private String videoSource;
    private String audioSource;
    /**
     * Set before the command starts and read later by the success callback to tell the share
     * screen which file to open.
     */
    private String outputPath;

    public AudioVideoMerger(Activity activity, String audioPath, String videoPath) {
        this.audioSource = audioPath;
        this.videoSource = videoPath;
        ffmpegRunner = FFmpeg.getInstance(activity);
        // The load is requested before the command is built and run. Its callbacks are empty, so
        // nothing here waits on the load result or reports it.
        loadFfmpegLibrary(activity);
        buildMergeCommand(activity);
    }

    private void buildMergeCommand(Activity activity) {
        // The millisecond timestamp in the name keeps outputs from separate runs apart when they
        // start in different milliseconds.
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/AUD_VID_" + System.currentTimeMillis() +".mp4";

        // Video stream from the first input, looped audio from the second, cut to the shorter one
        List<String> commandBuilder = new ArrayList<>();
        commandBuilder.add("-i");
        commandBuilder.add(videoSource);
        // -stream_loop is an input option, so it has to come before the -i it applies to, which is
        // the audio file here.
        commandBuilder.add("-stream_loop");
        commandBuilder.add("-1");
        commandBuilder.add("-i");
        commandBuilder.add(audioSource);
        commandBuilder.add("-shortest");
        // The first video stream of input 0 and the first audio stream of input 1 are the only
        // streams kept, so the video's own sound is dropped. An audio file with no audio stream
        // makes the command fail.
        commandBuilder.add("-map");
        commandBuilder.add("0:v:0");
        commandBuilder.add("-map");
        commandBuilder.add("1:a:0");
        commandBuilder.add("-flags");
        commandBuilder.add("-global_header");
        commandBuilder.add("-segment_time");
        commandBuilder.add("10");
        // Both streams are copied without re-encoding, so the audio codec must be one the MP4
        // container can hold.
        commandBuilder.add("-c");
        commandBuilder.add("copy");
        commandBuilder.add(outputPath);


        String[] convertToArray = commandBuilder.toArray(new String[0]);
        runFfmpegCommand(convertToArray, activity);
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
            Log.e("SpeedVideo", "loadLib: " + e.getMessage());
        }
    }

    public void runFfmpegCommand(String[] command, Activity activity) {
        try {
            ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.e("SpeedVideo", "onSuccess: ");

                    VideoUtils.dismissProgressDialog();

                    if (VideoEditorActivity.instance!=null) {
                        VideoEditorActivity.instance.finish();
                    }

                    // The output path goes under the "VideoPath" extra, and the share screen is
                    // opened before the calling activity closes.
                    activity.startActivity(new Intent(activity, VideoShareActivity.class).putExtra("VideoPath", outputPath));
                    activity.finish();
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
                public void onProgress(String value) {
                    Log.e("SpeedVideo", "onProgress: MergeVideo " + value);
                    // Each progress update resets the dialog label to "Merge"; the raw progress
                    // value is only logged.
                    VideoUtils.progressText.setText("Merge");
                }

                @Override
                public void onFailure(String s) {
                    // The calling activity stays open, and no share screen is started.
                    Log.e("SpeedVideo", "onFailure: " + s);
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If the command cannot start, this is logged and the progress dialog closes.
            Log.e("SpeedVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }
}
