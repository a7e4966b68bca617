/*
 * Extracts the sound between two timestamps of a video into a temporary MP3, then creates an
 * AudioVideoMerger with that MP3 and the caller's outputName. The constructor runs the whole
 * chain: it gets the FFmpeg instance, requests the binary load and starts the extraction. Unlike
 * the filter, speed and GIF processors, success does not close the progress dialog or open a
 * screen; it only starts the merger. Failure, or FFmpeg being busy, closes the dialog.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public class ReverseVideoProcessor {
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private String inputPath;
    private String outputPath;
    /**
     * startTime and endTime are passed unchanged to -ss and -to, so they must be text FFmpeg
     * accepts, such as "12.5" or "00:00:12.5". outputName is only forwarded to AudioVideoMerger.
     */
    private String startTime, endTime, outputName;

    public ReverseVideoProcessor(Activity activity, String inputPath,
                                 String outputName,
                                 String startTime, String endTime) {
        this.inputPath = inputPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.outputName = outputName;
        ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(activity);
        loadLibrary(activity);
        extractSegment(activity);
    }


    /**
     * -ss and -to follow -i, so they act as output options on the input timeline, and -to is an
     * end position, not a length. For example, start "5" and end "12" give 7 seconds of audio.
     */
    public void extractSegment(Activity activity) {
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/Audio_" + System.currentTimeMillis() + ".mp3";
        ArrayList<String> cmdList = new ArrayList<>();
        cmdList.add("-i");
        cmdList.add(inputPath);
        cmdList.add("-ss");
        cmdList.add(startTime);
        cmdList.add("-to");
        cmdList.add(endTime);
        // Only the sound is kept, encoded as MP3 whatever the track's own codec.
        cmdList.add("-vn");
        cmdList.add(outputPath);

        // toArray fills the presized array, which gives the String[] that execute expects.
        String[] cmd = new String[cmdList.size()];
        cmd = cmdList.toArray(cmd);
        executeCommand(cmd, activity);
    }




    public void executeCommand(String[] commands, Activity activity) {
        try {
            ffmpeg.execute(commands, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String s) {
                    Log.e("ReverseVideo", "onProgress: ReverseVideo  " + s);
                    // This step shows "Trim" on the shared progress label.
                    VideoUtils.progressText.setText("Trim");
                }

                @Override
                public void onFailure(String s) {
                    Log.e("ReverseVideo", "onFailure: " + s);
                    VideoUtils.dismissProgressDialog();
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
                public void onSuccess(String s) {
                    Log.e("ReverseVideo", "onSuccess: ");
                    // The extracted MP3 path and outputName go to the merger. The dialog stays
                    // open here.
                    new AudioVideoMerger(activity, outputPath, outputName);
                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            // Another command is running, so the extraction is dropped and the dialog closed.
            Log.e("ReverseVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }

    /**
     * Load result handlers are empty; only an unsupported-device exception is logged.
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
            Log.e("ReverseVideo", "loadLib: " + e.getMessage());
        }
    }
}
