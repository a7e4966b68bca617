/*
 * Plays the video named by the "VideoPath" extra, fits it to its container and restarts it each
 * time it completes, so it loops. The loop button starts a background export of that video.
 * onCreate reads the path before initViews runs. initViews finds the views before setupVideoPlayer
 * reads them, so that order must hold. The loop button pauses playback and runs LoopExportTask,
 * which shows a progress dialog on the UI thread and then builds a VideoScaler for the same path
 * on a worker thread.
 */
package com.lorraria.slowmotionvideo.activity;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorraria.slowmotionvideo.effect.VideoScaler;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;

public class LoopVideoActivity extends BaseAdActivity {
    private VideoView videoView;
    private ImageView loopButton;
    private ImageView backButton;
    private RelativeLayout videoLayout;
    /**
     * Starts empty and is replaced in onCreate; setupVideoPlayer attaches nothing unless this
     * names an existing file.
     */
    private String videoPath = "";

    private void initViews() {
        this.backButton = findViewById(R.id.btnBack);
        this.videoLayout = findViewById(R.id.videoLayout);
        this.videoView = findViewById(R.id.videoview);
        this.loopButton = findViewById(R.id.btnLoopVideo);
        // Called after the four lookups because the player setup reads videoView and, once the
        // player is prepared, videoLayout.
        setupVideoPlayer();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoopVideoActivity.this.onBackPressed();
            }
        });
        this.loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoopVideoActivity.this.isClickAllowed()) {
                    try {
                        // Playback is paused before the export starts; a null or stopped view
                        // skips the pause.
                        if (LoopVideoActivity.this.videoView != null && LoopVideoActivity.this.videoView.isPlaying()) {
                            LoopVideoActivity.this.videoView.pause();
                        }
                        new LoopExportTask().execute(new String[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setupVideoPlayer() {
        try {
            // A null path or a file that does not exist leaves the view without a source and with
            // no listeners attached.
            if (videoPath != null && new File(videoPath).exists()) {

            if (this.videoPath.equals("")) {
                Log.e("VideoEditorActivity", "onCreate: null path");
            } else {
                this.videoView.setVideoPath(this.videoPath);
                this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Fit the video inside the layout while keeping its aspect ratio
                        float videoRatio = ((float) mediaPlayer.getVideoWidth()) / mediaPlayer.getVideoHeight();
                        int parentWidth = LoopVideoActivity.this.videoLayout.getWidth();
                        int parentHeight = LoopVideoActivity.this.videoLayout.getHeight();
                        float parentRatio = ((float) parentWidth) / parentHeight;
                        ViewGroup.LayoutParams lp = LoopVideoActivity.this.videoView.getLayoutParams();
                        // A video wider than the layout fills the width and shrinks its height;
                        // otherwise it fills the height. For example, a 1920x1080 video (ratio
                        // 1.78) in a 1080x1920 layout (ratio 0.56) gets width 1080 and height 1080
                        // / 1.78 = 607.
                        if (videoRatio > parentRatio) {
                            lp.width = parentWidth;
                            lp.height = (int) (parentWidth / videoRatio);
                        } else {
                            lp.width = (int) (videoRatio * parentHeight);
                            lp.height = parentHeight;
                        }

                        LoopVideoActivity.this.videoView.setLayoutParams(lp);
                        // Playback starts here, once the player is prepared and the view is
                        // resized.
                        mediaPlayer.start();
                    }
                });
                this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Restarting the finished player makes the preview replay each time it
                        // completes.
                        mediaPlayer.start();
                    }
                });
            }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loopvideo_activity);
        // getExtras() returns null when the intent has no extras, so the caller must supply them.
        // A missing "VideoPath" key yields null, and setupVideoPlayer then skips playback.
        this.videoPath = getIntent().getExtras().getString("VideoPath");
        showBannerAd();
        initViews();
    }

    class LoopExportTask extends AsyncTask<String, String, String> {
        LoopExportTask() {
        }

        protected String exportLoop(String... strings) {
            // The scaler is built for the current videoPath and no value is returned, so
            // onPostExecute receives null.
            new VideoScaler(LoopVideoActivity.this, LoopVideoActivity.this.videoPath);
            return null;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... strings) {
            return exportLoop(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is showing
            // before the export begins.
            VideoUtils.showLoopProgressDialog(LoopVideoActivity.this);
        }
    }
}
