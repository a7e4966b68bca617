/*
 * Shows a video in a looping preview sized to fit its container, and re-encodes it at one of three
 * quality levels. onCreate reads the "VideoPath" extra before initViews, because setupVideoPlayer
 * and every compress handler use that field. A quality button works only when showInterstitialAd
 * returns true. It then pauses the preview, shows the shared progress dialog and calls the
 * matching compress method, which has VideoCompressor write a new timestamped file into the temp
 * video directory. While encoding, the listener updates the dialog's percent text. On success it
 * opens the new file in VideoShareActivity and finishes this screen; on failure it only dismisses
 * the dialog.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.videocompress.VideoCompressor;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;

public class VideoCompressActivity extends BaseAdActivity {
    /**
     * Preview player; onPrepared recomputes its layout size so the video fits inside
     * videoContainer.
     */
    private VideoView videoView;

    /**
     * Source path from the "VideoPath" extra. It is empty until onCreate fills it, and on success
     * it is passed to deleteFile.
     */
    private String videoPath = "";
    /**
     * The container's current width and height set the largest size the preview can take.
     */
    private RelativeLayout videoContainer;

    private ImageView btnBack, btnLowCompressVideo, btnMidiumCompressVideo, btnHighCompressVideo;

    /**
     * Finds the views, starts the preview, then wires the buttons. The three compress handlers
     * differ only in which compress method they call.
     */
    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        videoContainer = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.videoview);
        btnLowCompressVideo = findViewById(R.id.btnLowCompressVideo);
        btnMidiumCompressVideo = findViewById(R.id.btnMidiumCompressVideo);
        btnHighCompressVideo = findViewById(R.id.btnHighCompressVideo);

        setupVideoPlayer();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnLowCompressVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If showInterstitialAd returns false, the click does nothing.
                if (showInterstitialAd()) {
                    try {

                        // The isPlaying check skips pause when the preview is already stopped.
                        if (videoView != null && videoView.isPlaying())
                            videoView.pause();

                        // The dialog is shown before compression starts, so the listener's
                        // progress and dismiss calls have a dialog to act on.
                        VideoUtils.showLoopProgressDialog(VideoCompressActivity.this);
                        compressLowQuality(videoPath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnMidiumCompressVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showInterstitialAd()) {
                    try {

                        if (videoView != null && videoView.isPlaying())
                            videoView.pause();

                        VideoUtils.showLoopProgressDialog(VideoCompressActivity.this);
                        compressMediumQuality(videoPath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnHighCompressVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showInterstitialAd()) {
                    try {

                        if (videoView != null && videoView.isPlaying())
                            videoView.pause();

                        VideoUtils.showLoopProgressDialog(VideoCompressActivity.this);
                        compressHighQuality(videoPath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads videoPath only when it is non-null and names an existing file; otherwise the preview
     * stays empty. The catch keeps any exception from escaping into initViews.
     */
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
                            float videoWidth = mp.getVideoWidth();
                            float videoHeight = mp.getVideoHeight();
                            // Width divided by height; a value above 1 means a landscape video.
                            float videoProportion = videoWidth / videoHeight;

                            int containerWidth = videoContainer.getWidth();
                            int containerHeight = videoContainer.getHeight();
                            float containerProportion = (float) containerWidth / containerHeight;

                            android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                            // Fit the video inside the container while keeping its aspect ratio
                            if (videoProportion > containerProportion) {
                                // The video is wider relative to the container, so it takes the
                                // full width and a reduced height: a 1920x1080 video (1.78) in a
                                // 1080x1440 container (0.75) becomes 1080x607.
                                lp.width = containerWidth;
                                lp.height = (int) (containerWidth / videoProportion);
                            } else {
                                // The video is taller or equally shaped, so it takes the full
                                // height: a 720x1280 video (0.5625) in a 1080x1440 container
                                // becomes 810x1440.
                                lp.width = (int) (videoProportion * containerHeight);
                                lp.height = containerHeight;
                            }

                            // The view is resized before playback starts on the next line.
                            videoView.setLayoutParams(lp);

                            mp.start();

                        }
                    });
                    // Restarting the player at each completion makes the preview loop until the
                    // screen is left.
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
     * Output goes to the temp video directory as "COMP_" plus the current time in milliseconds
     * plus ".mp4", so repeated runs get distinct names. The listener callbacks drive the progress
     * dialog and the hand-off.
     */
    public void compressLowQuality(String path) {
        String filePath = VideoUtils.getTempVideoDir(this).getPath() + "/COMP_" + System.currentTimeMillis() + ".mp4";
        VideoCompressor.compressVideoLow(path, filePath, new VideoCompressor.CompressListener() {
            @Override
            public void onStart() {
                Log.e("VideoEditorActivity", "onStart: ");
            }

            @Override
            public void onSuccess() {
                // Success dismisses the dialog, passes the source path to deleteFile, opens the
                // output in VideoShareActivity, and finishes this screen so going back skips it.
                Log.e("VideoEditorActivity", "onSuccess: ");
                VideoUtils.dismissProgressDialog();

                deleteFile(videoPath);

                Intent intent = new Intent(VideoCompressActivity.this, VideoShareActivity.class);
                intent.putExtra("VideoPath", filePath);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail() {
                // On failure only the dialog closes; the preview stays paused and nothing else
                // opens.
                Log.e("VideoEditorActivity", "onFail: ");
                VideoUtils.dismissProgressDialog();
            }

            @Override
            public void onProgress(float percent) {
                Log.e("VideoEditorActivity", "onProgress: " + percent);

                try {
                    // Shows the integer part of the percent by splitting its text at the decimal
                    // point, which is escaped because split takes a regex. For example, 42.75
                    // becomes "42.75", then ["42", "75"], then "42 %".
                    String str = percent + "";
                    String strArr[] = str.split("\\.");
                    if (strArr != null && strArr.length > 0) {
                        Log.e("VideoEditorActivity", "onProgress: " + strArr[0]);
                        VideoUtils.progressText.setText(strArr[0] + " %");
                    }
                } catch (Exception e) {
                    // A failure while updating the text is logged and ignored, so encoding carries
                    // on.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same steps as compressLowQuality, except that it calls compressVideoMedium.
     */
    public void compressMediumQuality(String path) {
        String filePath = VideoUtils.getTempVideoDir(this).getPath() + "/COMP_" + System.currentTimeMillis() + ".mp4";
        VideoCompressor.compressVideoMedium(path, filePath, new VideoCompressor.CompressListener() {
            @Override
            public void onStart() {
                Log.e("VideoEditorActivity", "onStart: ");
            }

            @Override
            public void onSuccess() {
                Log.e("VideoEditorActivity", "onSuccess: ");
                VideoUtils.dismissProgressDialog();

                deleteFile(videoPath);

                Intent intent = new Intent(VideoCompressActivity.this, VideoShareActivity.class);
                intent.putExtra("VideoPath", filePath);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail() {
                Log.e("VideoEditorActivity", "onFail: ");
                VideoUtils.dismissProgressDialog();
            }

            @Override
            public void onProgress(float percent) {
                Log.e("VideoEditorActivity", "onProgress: " + percent);

                try {
                    String str = percent + "";
                    String strArr[] = str.split("\\.");
                    if (strArr != null && strArr.length > 0) {
                        Log.e("VideoEditorActivity", "onProgress: " + strArr[0]);
                        VideoUtils.progressText.setText(strArr[0] + " %");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same steps as compressLowQuality, except that it calls compressVideoHigh.
     */
    public void compressHighQuality(String path) {
        String filePath = VideoUtils.getTempVideoDir(this).getPath() + "/COMP_" + System.currentTimeMillis() + ".mp4";
        VideoCompressor.compressVideoHigh(path, filePath, new VideoCompressor.CompressListener() {
            @Override
            public void onStart() {
                Log.e("VideoEditorActivity", "onStart: ");
            }

            @Override
            public void onSuccess() {
                Log.e("VideoEditorActivity", "onSuccess: ");
                VideoUtils.dismissProgressDialog();

                deleteFile(videoPath);

                Intent intent = new Intent(VideoCompressActivity.this, VideoShareActivity.class);
                intent.putExtra("VideoPath", filePath);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail() {
                Log.e("VideoEditorActivity", "onFail: ");
                VideoUtils.dismissProgressDialog();
            }

            @Override
            public void onProgress(float percent) {
                Log.e("VideoEditorActivity", "onProgress: " + percent);

                try {
                    String str = percent + "";
                    String strArr[] = str.split("\\.");
                    if (strArr != null && strArr.length > 0) {
                        Log.e("VideoEditorActivity", "onProgress: " + strArr[0]);
                        VideoUtils.progressText.setText(strArr[0] + " %");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the default back behaviour; the on-screen back button routes here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compressvideo_activity);

        showBannerAd();

        // If the screen is launched with no extras, getExtras() returns null and this line throws.
        // The path must be read before initViews, which starts the preview from it.
        videoPath = getIntent().getExtras().getString("VideoPath");

        initViews();
    }
}
