/*
 * Joins two video files end to end with ffmpeg's concat demuxer, copying streams without
 * re-encoding, and then passes the merged file to SpeedVideoProcessor as the next stage. The
 * constructor runs the whole step: it gets the FFmpeg instance, requests the binary load, writes a
 * temporary list file naming both inputs in order, and starts the command. Success starts the next
 * processor with the merged path and leaves the progress dialog open for it. A failure, or a
 * command that is already running, closes the shared dialog and ends the chain. Since streams are
 * copied, both inputs need matching codecs and stream parameters for the join to work.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ConcatVideoMerger {
    private FFmpeg ffmpegRunner;
    /**
     * Only the first path is kept as a field; the second goes straight into the list file.
     */
    private String firstInputPath;
    private String outputPath;


    public ConcatVideoMerger(Activity activity, String videoPath1, String videoPath2) {
        this.firstInputPath = videoPath1;
        ffmpegRunner = FFmpeg.getInstance(activity);
        loadFfmpegLibrary(activity);
        buildConcatCommand(activity, videoPath2);
    }

    // Writes a list file for the concat demuxer; returns "/" if it could not be written
    private static String writeConcatListFile(String[] fileList) {
        File ffmpegList = null;
        BufferedWriter writer = null;
        try {
            // createTempFile puts the list in the default temp directory with a generated unique
            // name.
            ffmpegList = File.createTempFile("ffmpeg-list", ".txt");
            writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(ffmpegList))
            );

            for (String file : fileList) {
                // Each entry becomes a line such as file '/dir/a.mp4'. Paths must not contain a
                // single quote, because that would end the quoted value early.
                writer.write("file '" + file + "'\n");
                Log.d("SpeedVideo", "Writing to list file: file '" + file + "'");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the sentinel "/" is returned instead of a list path, and
            // buildConcatCommand passes it on unchanged as the -i value.
            return "/";
        } finally {
            // Closing the writer flushes its buffer; without the close, the lines could stay
            // unwritten and the list on disk could be empty.
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when no IOException was thrown, so the temp file exists here.
        Log.d("SpeedVideo", "Wrote list file to " + ffmpegList.getAbsolutePath());

        return ffmpegList.getAbsolutePath();
    }

    private void buildConcatCommand(Activity activity, String videoPath2) {
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/MERG_" + System.currentTimeMillis() + ".mp4";
        // Array order is playback order: the first path plays first, then the second.
        String listFilePath = writeConcatListFile(new String[]{firstInputPath, videoPath2});
        // -safe 0 lets the list hold absolute paths. Each argument is its own entry, so the list
        // and output paths may contain spaces.
        String[] command = {"-f", "concat", "-safe", "0", "-i", listFilePath, "-c", "copy", outputPath};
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
            Log.e("SpeedVideo", "loadLib: " + e.getMessage());
        }
    }

    public void runFfmpegCommand(String[] command, Activity activity) {
        try {
            ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.e("SpeedVideo", "onSuccess: ");
                    // Hands the merged file to the next stage, and the progress dialog stays up
                    // for it.
                    new SpeedVideoProcessor(activity, outputPath);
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
                    // The label is set to "Merge" on every progress callback; the raw value is
                    // only logged.
                    VideoUtils.progressText.setText("Merge");
                }

                @Override
                public void onFailure(String s) {
                    Log.e("SpeedVideo", "onFailure: " + s);
                    // Ends the chain by closing the shared dialog; no later stage is started.
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("SpeedVideo", "exeCuteCommand: " + e.getMessage());
            VideoUtils.dismissProgressDialog();
        }
    }
}
