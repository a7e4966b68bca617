/*
 * Previews a video passed in the "VideoPath" intent extra and reverses it with ffmpeg, either
 * without audio or with the audio reversed too, into a new timestamped file in the temp video
 * directory. onCreate reads the path and calls initViews, which sets up the looping preview, reads
 * the duration, creates the output file and wires the buttons. Each reverse button pauses playback
 * and hands a command array to runFfmpeg. Its handler updates the shared progress dialog from the
 * "time=" values in ffmpeg output and, on success, opens VideoShareActivity with the output path
 * and closes this screen.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.io.IOException;

public class ReverseVideoActivity extends BaseAdActivity {

    /**
     * Starts empty and is replaced in onCreate. The preview and the duration lookup are both
     * skipped when no file exists at this path.
     */
    private String inputPath = "";
    private String outputPath;
    private ImageView backButton;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private ImageView reverseButton;
    private ImageView reverseAudioButton;
    /**
     * Input duration in milliseconds, used only as the denominator of the progress percentage. It
     * stays 0 when the input file does not exist.
     */
    private long durationMs;

    /**
     * Runs one command through the inherited ffmpeg instance. If a command is already running,
     * FFmpegCommandAlreadyRunningException is thrown and only logged, so the press has no visible
     * effect.
     */
    private void runFfmpeg(String[] cmd) {
        try {


            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("VideoEditorActivity", "Started command : fmpeg " + cmd);

                    VideoUtils.showProgressDialog(ReverseVideoActivity.this);
                }

                @Override
                public void onSuccess(final String message) {

                    Log.e("VideoEditorActivity", "SUCCESS with output : " + message);
                    VideoUtils.dismissProgressDialog();

                    // On success the output path goes to the share screen as "VideoPath", and
                    // finish removes this screen so that back does not return here.
                    Intent intent = new Intent(ReverseVideoActivity.this, VideoShareActivity.class);
                    intent.putExtra("VideoPath", outputPath);
                    startActivity(intent);
                    finish();

                    // Called after startActivity and finish so the slide animation covers this
                    // transition.
                    ReverseVideoActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                }

                @Override
                public void onProgress(String message) {
                    Log.e("VideoEditorActivity", "progress : " + message);

                    // Percentage from the "time=" position in the ffmpeg output against the video duration
                    if (message.contains("time=")) {
                        // Takes the 11 characters after the last "time=", e.g. "00:00:05.00" from
                        // "time=00:00:05.00 bitrate=...", converts them to milliseconds and
                        // divides by durationMs. If that gives 5000 for a 20000 ms video, (5000 /
                        // 20000) * 100 = 25 and "25%" is shown; any result of 100 or more is shown
                        // as "100%".
                        if ((int) (((double) VideoUtils.parseTimeToMillis(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / (double) durationMs) * 100d) >= 100) {
                            VideoUtils.progressText.setText("100%");
                        } else {
                            VideoUtils.progressText.setText(((int) (((double) VideoUtils.parseTimeToMillis(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / (double) durationMs) * 100d)) + "%");

                        }
                    }

                }

                @Override
                public void onFinish() {
                    Log.d("VideoEditorActivity", "Finished command : fmpeg " + cmd);

                    // The dialog is also dismissed in onSuccess and onFailure, so it is closed on
                    // every outcome.
                    VideoUtils.dismissProgressDialog();
                }

                @Override
                public void onFailure(String message) {
                    Log.e("VideoEditorActivity", "FAILED with output : " + message);

                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            Log.e("VideoEditorActivity", "execFFmpegBinary: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView and after inputPath is set, since it looks up views and uses
     * the path for the preview, the duration and both commands.
     */
    private void initViews() {
        backButton = findViewById(R.id.btnBack);
        videoLayout = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.videoview);

        reverseButton = findViewById(R.id.btnReverse);
        reverseAudioButton = findViewById(R.id.btnReverseWithAudio);


        // setupVideoPlayer uses videoView and videoLayout, so it must follow the lookups above.
        setupVideoPlayer();
        File outputMoviesDir;
        if (new File(inputPath).exists()) {
            // The duration is read only for a file that exists.
            durationMs = VideoUtils.getVideoDuration(this, Uri.parse(inputPath));
        }
        outputMoviesDir = VideoUtils.getTempVideoDir(this);

        // The current time in milliseconds makes a new REV_ file name on each visit, inside the
        // temp video directory.
        outputPath = outputMoviesDir.getPath() + "/REV_" + System.currentTimeMillis() + ".mp4";
        File outputFile = new File(outputPath);
        try {
            // The file is created empty up front, and a failure is only printed. Both commands
            // start with -y so ffmpeg overwrites this existing file instead of stopping to ask.
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showInterstitialAd()) {
                    try {

                        // Playback is paused before the command is started.
                        if (videoView != null && videoView.isPlaying()) {
                            videoView.pause();
                        }

                        // -vf reverse reverses the frames and -an drops the audio. The remaining
                        // options set 25 fps, a constant 5000k video bitrate and the libx264
                        // superfast preset for the file at outputPath.
                        String[] cmd = new String[]{"-y", "-i", inputPath, "-vf", "reverse", "-an", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                                "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", outputPath};
                        runFfmpeg(cmd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });



        reverseAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showInterstitialAd()) {
                    try {

                        if (videoView != null && videoView.isPlaying()) {
                            videoView.pause();
                        }

                        // Same as the silent command except that -af areverse replaces -an, so the
                        // audio is kept and reversed as well.
                        String[] cmd = new String[]{"-y", "-i", inputPath, "-vf", "reverse", "-af", "areverse", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                                "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", outputPath};
                        runFfmpeg(cmd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only a path to an existing file is loaded into the view; otherwise the preview stays empty
     * and any exception is printed.
     */
    private void setupVideoPlayer() {
        try {
            if (inputPath != null && new File(inputPath).exists()) {
                if (inputPath.equals("")) {
                    Log.e("VideoEditorActivity", "onCreate: null path");
                } else {
                    videoView.setVideoPath(inputPath);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Fits the video inside videoLayout while keeping its aspect ratio. A
                            // 1920x1080 video (ratio 1.78) in a 1080x1500 container (ratio 0.72)
                            // is wider, so its width becomes 1080 and its height 1080 / 1.78 =
                            // 607. A relatively taller video fills the container height and scales
                            // its width instead.
                            float videoRatio = mp.getVideoWidth() / (float) mp.getVideoHeight();

                            int containerWidth = videoLayout.getWidth();
                            int containerHeight = videoLayout.getHeight();
                            float containerRatio = containerWidth / (float) containerHeight;

                            ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                            if (videoRatio > containerRatio) {
                                lp.width = containerWidth;
                                lp.height = (int) (containerWidth / videoRatio);
                            } else {
                                lp.width = (int) (videoRatio * containerHeight);
                                lp.height = containerHeight;
                            }
                            videoView.setLayoutParams(lp);
                            mp.start();
                        }
                    });
                    // Restarting on completion makes the preview loop.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reverse_video_activity);

        showBannerAd();

        // getExtras returns null for an intent without extras, so callers must start this screen
        // with a "VideoPath" extra.
        inputPath = getIntent().getExtras().getString("VideoPath");

        initViews();
    }
}
