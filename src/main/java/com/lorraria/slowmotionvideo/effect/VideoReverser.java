package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.d_2;
import com.github.hiteshsondhi88.libffmpeg.e;
import com.github.hiteshsondhi88.libffmpeg.k;
import com.github.hiteshsondhi88.libffmpeg.a.a_2;
import com.github.hiteshsondhi88.libffmpeg.a.b_2;

/**
 * Middle step: reverses the video, then concatenates the original and the reversed copy, which
 * play forward then backward.
 */
public class VideoReverser {
    private e ffmpegRunner;
    private String inputPath;
    private String outputPath;

    public VideoReverser(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpegRunner = e.a(activity);
        loadFfmpegLibrary(activity);
        buildReverseCommand(activity);
    }

    private void buildReverseCommand(Activity activity) {
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/REV_" + System.currentTimeMillis() + ".mp4";
        // The filter reverses only the picture, and any audio stays in its original order. Paths
        // must contain no spaces because the command is split on them.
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
                    // The original goes first and the reversed copy second; swapping them changes
                    // the playback direction.
                    new ConcatVideoMerger(activity, inputPath, outputPath);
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
                    // On failure the chain stops here and only the dialog is closed.
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (a_2 e) {
            Log.e("ReverseVideo", "exeCuteCommand: " + e.getMessage());
        }
    }


}
