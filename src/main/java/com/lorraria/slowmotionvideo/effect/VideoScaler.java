package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.d_2;
import com.github.hiteshsondhi88.libffmpeg.e;
import com.github.hiteshsondhi88.libffmpeg.k;
import com.github.hiteshsondhi88.libffmpeg.a.a_2;
import com.github.hiteshsondhi88.libffmpeg.a.b_2;

/**
 * First step of the chain: a scaled, muted copy goes to VideoReverser, then ConcatVideoMerger,
 * then SpeedVideoProcessor.
 */
public class VideoScaler {
    private e ffmpegRunner;
    private String inputPath;
    private String outputPath;

    public VideoScaler(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpegRunner = e.a(activity);
        loadFfmpegLibrary(activity);
        buildScaleCommand(activity);
    }

    private void buildScaleCommand(Activity activity) {
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/SCALE_" + System.currentTimeMillis() + ".mp4";
        // Mutes the audio and scales the video to 480 px width
        String command = "-i " + inputPath + " -strict experimental -af volume=0.0 -filter:v scale=480:-2 -c:v libx264 -preset ultrafast " + outputPath;
        // scale=480:-2 keeps the aspect ratio with an even height; for example, 1920x1080 becomes
        // 480x270. volume=0.0 keeps an audio track but silences it.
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
            Log.e("ScaleVideo", "loadLib: " + e.getMessage());
        }
    }

    public void runFfmpegCommand(String[] command, Activity activity) {
        try {
            ffmpegRunner.a(command, new d_2() {
                @Override
                public void a(String s) {
                    Log.e("ScaleVideo", "onSuccess: ");
                    // On success the scaled file goes to the next step, and the dialog stays open.
                    new VideoReverser(activity, outputPath);
                }

                @Override
                public void a() {
                    Log.e("ScaleVideo", "onStart: ");
                }

                @Override
                public void b() {
                    Log.e("ScaleVideo", "onFinish:");

                }

                @Override
                public void b(String value) {
                    Log.e("ScaleVideo", "onProgress: SpeedVideo " + value);
                    // Needs a progress dialog already shown; progressText is null otherwise.
                    VideoUtils.progressText.setText("Scale");
                }

                @Override
                public void c(String s) {
                    Log.e("ScaleVideo", "onFailure: " + s);
                    // On failure the chain stops and only the dialog is closed.
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (a_2 e) {
            Log.e("ScaleVideo", "exeCuteCommand: " + e.getMessage());
        }
    }

}
