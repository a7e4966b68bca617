package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorraria.slowmotionvideo.activity.VideoShareActivity;

/**
 * Converts inputPath into a GIF and opens the share screen with the GIF flag set.
 */
public class GifVideoProcessor {
    private com.github.hiteshsondhi88.libffmpeg.e ffmpeg;
    private String inputPath;
    private String outputPath;

    /**
     * inputPath is set before runGifCommand because the command is built from it.
     */
    public GifVideoProcessor(Activity activity, String inputPath) {
        this.inputPath = inputPath;
        ffmpeg = com.github.hiteshsondhi88.libffmpeg.e.a(activity);
        loadLibrary(activity);
        runGifCommand(activity);
    }

    private void runGifCommand(Activity activity) {
        // The ".gif" extension is what makes ffmpeg write GIF output; changing it changes the
        // format.
        outputPath = VideoUtils.getTempVideoDir(activity).getPath() + "/GIF_" + System.currentTimeMillis() + ".gif";
        // scale=480:-2 fixes the width at 480 and keeps the aspect ratio, with the height rounded
        // to an even number: 1920x1080 becomes 480x270. The string is split on single spaces, so
        // neither path may contain a space.
        executeCommand(("-i " + inputPath + " -strict experimental -filter:v scale=480:-2 " + outputPath).split(" "), activity);
    }

    public void loadLibrary(Activity activity) {
        com.github.hiteshsondhi88.libffmpeg.e ffmpeg = com.github.hiteshsondhi88.libffmpeg.e.a(activity);
        try {
            ffmpeg.a(new com.github.hiteshsondhi88.libffmpeg.k() {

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
        } catch (com.github.hiteshsondhi88.libffmpeg.a.b_2 e) {
            Log.e("SpeedVideo", "loadLib: " + e.getMessage());
        }
    }

    public void executeCommand(String[] commands, Activity activity) {
        try {
            ffmpeg.a(commands, new com.github.hiteshsondhi88.libffmpeg.d_2() {
                @Override
                public void b(String s) {
                    Log.e("SpeedVideo", "onProgress: GIF " + s);
                    VideoUtils.progressText.setText("GIF");
                }

                @Override
                public void c(String s) {
                    VideoUtils.dismissProgressDialog();
                    Log.e("SpeedVideo", "onFailure: " + s);

                }

                @Override
                public void a() {
                    Log.e("SpeedVideo", "onStart: ");
                }

                @Override
                public void b() {
                    Log.e("SpeedVideo", "onFinish:");

                }

                @Override
                public void a(String s) {
                    Log.e("SpeedVideo", "onSuccess: ");
                    VideoUtils.dismissProgressDialog();
                    // Unlike the other processors, this one also sets the VideoUtils.gifType extra
                    // to true, so the receiver can tell the file is a GIF and not an MP4.
                    activity.startActivity(new Intent(activity,
                            VideoShareActivity.class).putExtra("VideoPath",
                            outputPath).putExtra(VideoUtils.gifType, true));
                    activity.finish();
                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.a.a_2 e) {
            Log.e("SpeedVideo", "exeCuteCommand: " + e.getMessage());
        }
    }
}
