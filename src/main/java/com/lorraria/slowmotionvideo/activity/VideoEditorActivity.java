/*
 * Previews a video in a looping player sized to fit its container, and sends it on to editing
 * steps. onCreate stores itself in the static instance field, reads the "VideoPath" extra and then
 * wires the buttons; each button except back works only when showInterstitialAd returns true. Loop
 * and reverse pause the preview and run VideoScaler or VideoReverseShare in an AsyncTask, with the
 * progress dialog shown first. Music, filter and GIF open other screens with the path. Music also
 * receives the duration in whole seconds, which the player records once prepared.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorraria.slowmotionvideo.effect.VideoReverseShare;
import com.lorraria.slowmotionvideo.effect.VideoScaler;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoEditorActivity extends BaseAdActivity {
    /**
     * Static handle to the most recently created editor, set in onCreate; this class never clears
     * it.
     */
    public static VideoEditorActivity instance;

    private VideoView videoView;
    private String videoPath = "";
    /**
     * Whole seconds, 0 until the player is prepared; sent to MusicActivity as "VIDEO_SECONDS".
     */
    private long videoSeconds = 0;
    private RelativeLayout videoContainer;

    private ImageView btnBack, btnReverseVideo, btnLoopVideo, btnMusicVideo, btnFilterVideo, btnVideoGif;

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        videoContainer = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.videoview);
        btnLoopVideo = findViewById(R.id.btnLoopVideo);
        btnReverseVideo = findViewById(R.id.btnReverseVideo);
        btnMusicVideo = findViewById(R.id.btnMusicVideo);
        btnFilterVideo = findViewById(R.id.btnFilterVideo);
        btnVideoGif = findViewById(R.id.btnVideoGif);

        setupVideoPlayer();

        btnLoopVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showInterstitialAd()) {
                    try {

                        if (videoView != null && videoView.isPlaying())
                            videoView.pause();

                        // The String[] becomes the whole varargs array of the raw execute call, so
                        // the String[] cast in doInBackground succeeds.
                        new LoopVideoTask().execute(new String[0]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnReverseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showInterstitialAd()) {
                    try {

                        if (videoView != null && videoView.isPlaying())
                            videoView.pause();

                        new ReverseVideoTask().execute(new String[0]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnMusicVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showInterstitialAd()) {
                    // A click before the player is prepared sends a videoSeconds value of 0.
                    Intent intent = new Intent(VideoEditorActivity.this, MusicActivity.class);
                    intent.putExtra("VideoPath", videoPath);
                    intent.putExtra("VIDEO_SECONDS", videoSeconds);
                    startActivity(intent);
                }
            }
        });

        btnFilterVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showInterstitialAd()) {
                    Intent intent = new Intent(VideoEditorActivity.this, VideoFilterActivity.class);
                    intent.putExtra("VideoPath", videoPath);
                    startActivity(intent);
                }
            }
        });

        btnVideoGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showInterstitialAd()) {
                    // The GIF trimmer gets the video both as a "VideoPath" extra and as a file URI
                    // in the intent data.
                    Uri uri = Uri.fromFile(new File(videoPath));

                    Intent intent = new Intent(VideoEditorActivity.this, VideoToGIFTrimmerActivity.class);
                    intent.putExtra("VideoPath", videoPath);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupVideoPlayer() {
        try {
            if (videoPath != null && new File(videoPath).exists()) {
                if (videoPath.equals("")) {
                    Log.e("VideoEditorActivity", "onCreate: null path");
                } else {
                    videoView.setVideoPath(videoPath);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The conversion truncates, so 12,900 ms gives 12 seconds.
                            videoSeconds = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());

                            float videoWidth = mp.getVideoWidth();
                            float videoHeight = mp.getVideoHeight();
                            float videoProportion = videoWidth / videoHeight;

                            int containerWidth = videoContainer.getWidth();
                            int containerHeight = videoContainer.getHeight();
                            float containerProportion = (float) containerWidth / containerHeight;

                            android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                            // Fit the video inside the container while keeping its aspect ratio
                            if (videoProportion > containerProportion) {
                                // Same fit as the compress screen: a 1280x720 video in a 1080x1080
                                // container becomes 1080x607.
                                lp.width = containerWidth;
                                lp.height = (int) (containerWidth / videoProportion);
                            } else {
                                // A taller video takes the full height: 720x1280 in 1080x1080
                                // becomes 607x1080.
                                lp.width = (int) (videoProportion * containerHeight);
                                lp.height = containerHeight;
                            }

                            videoView.setLayoutParams(lp);

                            mp.start();

                        }
                    });
                    // Restarting on completion makes the preview loop.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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

    /**
     * Raw AsyncTask. doInBackground casts its arguments to String[] and calls loopVideo, so
     * building the VideoScaler runs off the UI thread; the result is always null.
     */
    class LoopVideoTask extends AsyncTask {
        protected String loopVideo(String... sUrl) {
            new VideoScaler(VideoEditorActivity.this, videoPath);
            return null;
        }

        /**
         * Only forwards the null result to AsyncTask's own onPostExecute.
         */
        protected void onLoopResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            return loopVideo((String[]) objs);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onLoopResult((String) obj);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
            // the work starts.
            super.onPreExecute();
            VideoUtils.showLoopProgressDialog(VideoEditorActivity.this);
        }
    }

    /**
     * Same shape as LoopVideoTask, but it builds a VideoReverseShare from videoPath.
     */
    class ReverseVideoTask extends AsyncTask {

        protected String reverseVideo(String... sUrl) {
            new VideoReverseShare(VideoEditorActivity.this, videoPath);
            return null;
        }

        /**
         * Only forwards the null result to AsyncTask's own onPostExecute.
         */
        protected void onReverseResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            return reverseVideo((String[]) objs);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onReverseResult((String) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            VideoUtils.showLoopProgressDialog(VideoEditorActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor_activity);

        // Set before the views are wired, so instance already points here when any button can be
        // clicked.
        instance = this;

        showBannerAd();

        // If the screen is launched with no extras, getExtras() returns null and this line throws.
        // The path must be read before initViews, which uses it for the preview and every button.
        videoPath = getIntent().getExtras().getString("VideoPath");

        initViews();
    }
}
