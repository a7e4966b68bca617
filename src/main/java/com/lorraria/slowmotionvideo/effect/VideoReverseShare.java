package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.d_2;
import com.github.hiteshsondhi88.libffmpeg.e;
import com.github.hiteshsondhi88.libffmpeg.k;
import com.github.hiteshsondhi88.libffmpeg.a.a_2;
import com.github.hiteshsondhi88.libffmpeg.a.b_2;
import com.lorraria.slowmotionvideo.activity.VideoShareActivity;

/**
 * Same reverse command as VideoReverser, but it ends the chain by opening the share screen instead
 * of concatenating.
 */
public class VideoReverseShare {
    private e ffmpegRunner;
    private String inputPath;
    private String outputPath;

    public VideoReverseShare(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpegRunner = e.a(activity);
        loadFfmpegLibrary(activity);
        buildReverseCommand(activity);
    }

    private void buildReverseCommand(Activity activity) {
        // Uses the same REV_ prefix and folder as VideoReverser; only the millisecond timestamp
        // tells their outputs apart.
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/REV_" + System.currentTimeMillis() + ".mp4";
        // The command is split on spaces, so the input and output paths must contain none.
        String command = "-i " + inputPath + " -vf reverse -c:v libx264 -preset ultrafast " + outputPath;
        Log.e("ReverseVideo", "video only");
        runFfmpegCommand(command.split(" "), activity);
    }

    public void loadFfmpegLibrary(Activity activity) {
        e ffmpeg = e.a(activity);
        try {
            ffmpeg.a(new k() {
                @Override
                public void a() {
                }

                @Override
                public void b() {
                }

                @Override
                public void c() {
                }

                @Override
                public void d() {
                }

            });
        } catch (b_2 e) {
            Log.e("ReverseVideo", "loadLib: " + e.getMessage());
        }
    }

    public void runFfmpegCommand(String[] command, Activity activity) {
        try {
            ffmpegRunner.a(command, new d_2() {
                @Override
                public void a(String s) {
                    Log.e("ReverseVideo", "onSuccess: ");
                    // Closes the dialog, opens the share screen with the reversed file, and
                    // finishes this activity.
                    VideoUtils.dismissProgressDialog();
                    activity.startActivity(new Intent(activity, VideoShareActivity.class).putExtra("VideoPath", outputPath));
                    activity.finish();
                }

                @Override
                public void a() {
                    Log.e("ReverseVideo", "onStart: ");
                }

                @Override
                public void b() {
                    Log.e("ReverseVideo", "onFinish:");

                }

                @Override
                public void b(String value) {
                    Log.e("ReverseVideo", "onProgress: ReverseVideo  " + value);
                    // Needs a progress dialog already shown; progressText is null otherwise.
                    VideoUtils.progressText.setText("Reverse");
                }

                @Override
                public void c(String s) {
                    Log.e("ReverseVideo", "onFailure: " + s);
                    // On failure only the dialog is closed; no share screen opens.
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (a_2 e) {
            Log.e("ReverseVideo", "exeCuteCommand: " + e.getMessage());
        }
    }


}
