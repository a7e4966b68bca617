/*
 * Lets the user choose a span of a video, re-encodes that span with FFmpeg into the app's external
 * files directory, and opens the next editing screen with the result. onCreate reads the video URI
 * and edit type, caps the trimmer's length and loads the FFmpeg binary. The trimmer view then
 * calls onTrimStarted, which shows the progress dialog, and onTrimVideo, which either builds an
 * FFmpeg command or skips encoding and forwards the original file. execFfmpeg reports progress
 * from FFmpeg's output and routes the finished file by editType. The static instance and
 * videoTrimmer fields expose the current activity and its trimmer view to other code.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lorraria.slowmotionvideo.effect.MediaSourceUtils;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.trim.listener.OnTrimVideoListener;
import com.lorraria.slowmotionvideo.trim.videotrimview.K4LVideoTrimmerNew;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;

import net.protyposis.android.mediaplayer.MediaSource;

/**
 * Trim screen that cuts the chosen span with FFmpeg and then opens the screen picked by the edit
 * type in editType: share, reverse, loop, or speed by default.
 */
public class VideoTrimmerActivity extends BaseAdActivity implements OnTrimVideoListener {


    /**
     * Filesystem path of the source video; it stays null when the URI's path is not an existing
     * file.
     */
    private String inputPath;
    /**
     * Read by onPause and onResume, so it must be set in onCreate before either runs.
     */
    public static K4LVideoTrimmerNew videoTrimmer;
    private Uri videoUri;
    private long duration;

    public static VideoTrimmerActivity instance;
    /**
     * Created once in loadFfmpeg, and execFfmpeg relies on it being non-null.
     */
    private FFmpeg ffmpeg2;
    /**
     * A fresh TRIM_<currentTimeMillis>.mp4 path for each encode, read later by the success handler
     * and openVideoSpeed.
     */
    private String outputPath;

    /**
     * Reuses the existing FFmpeg instance but asks it to load the binary on every call; a load
     * failure only shows a toast.
     */
    private void loadFfmpeg() {
        try {

            if (ffmpeg2 == null) {
                Log.d("Activity_Base_Video_Tri", "fmpeg : null");
                ffmpeg2 = FFmpeg.getInstance(this);
            }

            ffmpeg2.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    Log.d("Activity_Base_Video_Tri", "fmpeg : correct Loaded");
                }

                @Override
                public void onFailure() {
                    Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegNotSupportedException ex) {
            Toast.makeText(this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e2) {
            Log.d("Activity_Base_Video_Tri", "EXception not supported :" + e2);
        }
    }

    /**
     * Runs the command asynchronously; if another command is still running, the exception only
     * closes the progress dialog.
     */
    private void execFfmpeg(final String command[]) {
        try {
            ffmpeg2.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e("Activity_Base_Video_Tri", "onSuccess: " + message);
                    // The input path goes to VideoUtils.deleteFile before the result is opened.
                    VideoUtils.deleteFile(inputPath);

                    VideoUtils.dismissProgressDialog();

                    // Same routing as the skip branch in onTrimVideo, but with outputPath; the
                    // speed screen instead loads the file first through openVideoSpeed.
                    if (editType.equals(VideoUtils.trimmerType)) {
                        startActivity(new Intent(VideoTrimmerActivity.this, VideoShareActivity.class).putExtra("VideoPath", outputPath));
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else if (editType.equals(VideoUtils.reverseType)) {
                        startActivity(new Intent(VideoTrimmerActivity.this, ReverseVideoActivity.class).putExtra("VideoPath", outputPath));
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else if (editType.equals(VideoUtils.loopType)) {
                        startActivity(new Intent(VideoTrimmerActivity.this, LoopVideoActivity.class).putExtra("VideoPath", outputPath));
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        openVideoSpeed();
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.e("Activity_Base_Video_Tri", "onProgress: " + message);
                    // Takes the 11 characters after the last "time=" in the line, for example
                    // "00:00:05.00", and turns them into milliseconds. Against a 10000 ms span,
                    // 5000 ms gives 50%, and anything at or above 100 is shown as 100%.
                    if (message.contains("time=")) {
                        if (((int) ((VideoUtils.parseTimeToMillis(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / ((double) duration)) * 100.0d)) >= 100) {
                            VideoUtils.progressText.setText("100%");
                        } else {
                            VideoUtils.progressText.setText(((int) ((VideoUtils.parseTimeToMillis(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / ((double) duration)) * 100.0d)) + "%");
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    Log.e("Activity_Base_Video_Tri", "onFailure: " + message);
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("Activity_Base_Video_Tri", "execFFmpegBinary: ");
            VideoUtils.dismissProgressDialog();
        }
    }

    /**
     * runOnUiThread runs the block at once on the UI thread, or posts it there from any other
     * thread.
     */
    private void showTrimmingProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoUtils.showProgressDialog(VideoTrimmerActivity.this);
            }
        });
    }

    @Override
    public void onTrimVideo(float startMs, float endMs, boolean flag) {
        String cmd[];
        Log.e("Activity_Base_Video_Tri", "getPosition: ");
        // The command takes seconds, so a span of 2000 to 7000 ms becomes "-ss 2.0" and "-t 5.0".
        float startSeconds = startMs / 1000.0F;
        float endSeconds = endMs / 1000.0F;
        float totalDuration = VideoUtils.getVideoDuration(this, Uri.parse(inputPath)) / 1000.0F;
        // The span in milliseconds, against which the progress is reported.
        duration = (long) (endMs - startMs);

        // The whole clip counts as selected only when start is exactly 0 and end exactly equals
        // the file's duration in seconds, as a float comparison.
        if (0.0 == startSeconds && totalDuration == endSeconds) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);

            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }

            // A whole clip is still re-encoded when it is wider than 720 and taller than 1079, for
            // example 1080x1920. A 720x1280 clip skips FFmpeg entirely.
            if (width > 720 && height > 1079) {
                outputPath = getExternalFilesDir(null).getPath() + "/" + "TRIM_" + System.currentTimeMillis() + ".mp4";
                // -ss before -i seeks in the input, and -y overwrites the output. scale=480:-2
                // sets the width to 480 and keeps the aspect ratio with an even height. Video is
                // encoded as mpeg4 at 2097152 bps, and audio at 48000 bps, stereo, 22050 Hz.
                cmd = new String[]{"-ss", "" + startSeconds, "-y", "-i", inputPath, "-t", "" + (endMs - startMs) / 1000.0f, "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath};
            } else {

                // Without encoding, the original inputPath is forwarded. The speed screen gets the
                // original videoUri instead.
                if (editType.equals(VideoUtils.trimmerType))
                    startActivity(new Intent(VideoTrimmerActivity.this, VideoShareActivity.class).putExtra("VideoPath", inputPath));
                else if (editType.equals(VideoUtils.reverseType))
                    startActivity(new Intent(VideoTrimmerActivity.this, ReverseVideoActivity.class).putExtra("VideoPath", inputPath));
                else if (editType.equals(VideoUtils.loopType))
                    startActivity(new Intent(VideoTrimmerActivity.this, LoopVideoActivity.class).putExtra("VideoPath", inputPath));
                else
                    startActivity(new Intent(VideoTrimmerActivity.this, VideoSpeedActivity.class).setData(videoUri));

                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                return;
            }
        } else {
            // Any partial span always goes through the same downscaling command.
            outputPath = getExternalFilesDir(null).getPath() + "/" + "TRIM_" + System.currentTimeMillis() + ".mp4";
            cmd = new String[]{"-ss", "" + startSeconds, "-y", "-i", inputPath, "-t", "" + (endMs - startMs) / 1000.0f, "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath};
        }
        execFfmpeg(cmd);

    }

    @Override
    public void onBackPressed() {
        // This is the activity's own deleteFile, which works by name on the app's private files,
        // not VideoUtils.deleteFile used after encoding.
        deleteFile(inputPath);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimmer_activity);

        // Assigned on every creation, so it points at the most recent instance.
        instance = this;
        showBannerAd();

        videoUri = getIntent().getData();
        editType = getIntent().getStringExtra(VideoUtils.editTypeKey);

        videoTrimmer = findViewById(R.id.videotrimmer);
        if (videoTrimmer != null) {
            // editType comes from the launching intent, and a missing extra makes equals throw
            // here. Each edit type gets its own cap: trim 200, reverse 60, loop 15, speed 30.
            if (editType.equals(VideoUtils.trimmerType))
                videoTrimmer.setMaxDuration(200);
            else if (editType.equals(VideoUtils.reverseType))
                videoTrimmer.setMaxDuration(60);
            else if (editType.equals(VideoUtils.loopType))
                videoTrimmer.setMaxDuration(15);
            else
                videoTrimmer.setMaxDuration(30);

            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setVideoUri(videoUri, getApplicationContext());
            videoTrimmer.setVideoInformationVisibility(true);
        }
        loadFfmpeg();

        // Only a URI whose path names an existing file yields an inputPath, which the trim and
        // FFmpeg steps use.
        File videoFile = new File(videoUri.getPath());
        if (videoFile.exists())
            inputPath = videoFile.getPath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview while the screen is hidden, and onResume restarts it.
        videoTrimmer.videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoTrimmer.videoView.start();
    }

    @Override
    public void onTrimStarted() {
        Log.e("Activity_Base_Video_Tri", "onTrimStarted: ");
        showTrimmingProgress();
    }

    @Override
    public void onCancelAction() {
        Log.e("Activity_Base_Video_Tri", "cancelAction: ");
        // Cancelling shares the back-press cleanup and exit.
        onBackPressed();
    }

    public void openVideoSpeed() {
        // The speed screen is opened only after the encoded file has loaded as a MediaSource. On
        // error the user stays on this screen with a toast.
        final Uri uri = Uri.fromFile(new File(outputPath));

        MediaSourceUtils.loadMediaSourceAsync(this, uri, new MediaSourceUtils.Callback() {
            @Override
            public void onMediaReady(MediaSource mediaSource) {
                // Save the URI for later use
                videoUri = uri;

                // Navigate to VideoSpeedActivity after the MediaSource is loaded
                startActivity(new Intent(VideoTrimmerActivity.this, VideoSpeedActivity.class).setData(videoUri));
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            @Override
            public void onError(Exception e) {
                Log.e("Activity_Base_Video_Tri", "Error loading video", e);
                Toast.makeText(VideoTrimmerActivity.this, "Video Error", Toast.LENGTH_SHORT).show();
            }
        });
    }}
