/*
 * Lets the user preview a video at one of five speeds and then export it. Each of the five buttons
 * sets speedMode and the preview playback speed; all but the normal one also build an ffmpeg
 * argument array that stretches or compresses video timestamps and audio tempo together. Saving in
 * mode 2 passes the original file path to VideoEditorActivity, while any other mode runs the
 * prepared command into a timestamped temp file and opens the editor on that file only after
 * ffmpeg reports success. Playback is rebuilt by setupVideoPlayer from onResume and on completion,
 * reusing the cached MediaSource and restarting at seekPosition, which saved instance state
 * carries across recreation.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.lorraria.slowmotionvideo.effect.MediaSourceUtils;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.io.IOException;

import net.protyposis.android.mediaplayer.VideoView;
import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.MediaSource;

public class VideoSpeedActivity extends BaseAdActivity {

    private ImageView backButton, saveButton, minus4xButton, minus2xButton, normalButton, plus2xButton, plus4xButton;
    private VideoView videoView;
    private ProgressBar progressBar;
    private MediaSource videoSource;
    private Uri videoUri;
    private String videoPath;
    /**
     * Position the player seeks to whenever a media source is attached: 0 on a fresh start, or the
     * position stored by onSaveInstanceState after recreation.
     */
    private int seekPosition;
    /**
     * Preview speed applied in onMediaReady, so a reload keeps the last chosen speed; the buttons
     * set 0.5, 0.75, 1, 1.5 or 2.
     */
    private float playbackSpeed;
    private boolean wasPlaying;
    /**
     * sourceDuration is read once in onCreate; targetDuration is the expected output length,
     * recomputed from speedMode on every ffmpeg progress line.
     */
    private long sourceDuration, targetDuration;
    /**
     * outputPath is fixed once per activity instance in onCreate, so repeated exports from the
     * same screen write to the same file.
     */
    private String currentFilter = "null", outputPath;
    /**
     * Selected speed: 0 and 1 slow the video fourfold and twofold, 2 leaves it unchanged, and 3
     * and 4 speed it up twofold and fourfold. It starts at 2, so saving without picking a speed
     * skips ffmpeg.
     */
    private int speedMode = 2;
    public static VideoSpeedActivity instance;

    /**
     * Arguments for the next export. The four non-normal speed buttons replace this array, and it
     * is read only when speedMode is not 2.
     */
    String[] ffmpegCommand = {"null"};

    /**
     * Wires the player listeners and then attaches the media. The first call loads the source
     * asynchronously from videoUri; later calls reuse the cached videoSource and run onMediaReady
     * directly, which seeks to seekPosition and restarts at playbackSpeed.
     */
    private void setupVideoPlayer() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Hides the spinner shown from onCreate and during seeks; if start fails, the
                // exception is only logged.
                progressBar.setVisibility(View.GONE);
                try {
                    mediaPlayer.start();
                } catch (Exception e) {
                    Log.e("VideoSpeedActivity", "onPrepared: " + e);
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, and hiding the spinner keeps it from
                // staying up after a failed load.
                progressBar.setVisibility(View.GONE);
                return true;
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                String info = "";
                switch (what) {
                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        info = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        info = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case android.media.MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        info = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                    case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        info = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                }

                // Codes not matched by the switch are logged with an empty label.
                Log.d("VideoSpeedActivity", "onInfo " + info);
                return false;
            }
        });

        videoView.setOnSeekListener(new MediaPlayer.OnSeekListener() {
            @Override
            public void onSeek(MediaPlayer mediaPlayer) {
                Log.d("VideoSpeedActivity", "onSeek");
                // Shows the spinner for the length of a seek; onSeekComplete hides it again.
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Log.d("VideoSpeedActivity", "onSeekComplete");
                progressBar.setVisibility(View.GONE);
            }
        });

        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                Log.d("VideoSpeedActivity", "onBufferingUpdate " + percent + "%");
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.e("VideoSpeedActivity", "onCompletion: on video complate " );
                // When the player has stopped at the end, rebuilding it reattaches the cached
                // source, seeks back to seekPosition and starts again, so the preview loops.
                if (!videoView.isPlaying()) {
                    setupVideoPlayer();
                }
            }
        });

        MediaSourceUtils.Callback callback = new MediaSourceUtils.Callback() {
            @Override
            public void onError(Exception e) {
                Log.e("VideoSpeedActivity", "error loading video", e);
            }

            @Override
            public void onMediaReady(MediaSource mediaSource) {
                // Cached so that later setupVideoPlayer calls skip the load.
                videoSource = mediaSource;
                videoView.setVideoSource(videoSource);
                // Seek and speed are applied before start, so a restored screen resumes at the
                // saved position and speed.
                videoView.seekTo(seekPosition);
                videoView.setPlaybackSpeed(playbackSpeed);
                videoView.start();
            }
        };
        if (videoSource == null) {
            /* Loads the media source for the URI and hands it to the callback once ready. */
            MediaSourceUtils.loadMediaSourceAsync(this, videoUri, callback);
        } else {
            callback.onMediaReady(videoSource);
        }
    }



    /**
     * Runs the given ffmpeg arguments asynchronously and shows progress in the shared VideoUtils
     * dialog. Only onSuccess leaves this screen, passing outputPath to the editor. On failure the
     * dialog closes and the user stays here, free to choose another speed or save again.
     */
    private void runFfmpeg(String[] cmd){
        try {

            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("VideoSpeedActivity", "Started command : fmpeg " + cmd);
                    VideoUtils.showProgressDialog(VideoSpeedActivity.this);
                }
                @Override
                public void onSuccess(String message) {
                    Log.e("VideoSpeedActivity", "SUCCESS with output : " + message);
                    VideoUtils.dismissProgressDialog();

                    Intent i = new Intent(VideoSpeedActivity.this, VideoEditorActivity.class);
                    i.putExtra("VideoPath", outputPath);
                    startActivity(i);
                    // Finishing removes this screen from the back stack once the editor is open.
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                @Override
                public void onProgress(String message) {
                    Log.e("VideoSpeedActivity", "progress : "+message);
                    // ffmpeg progress lines carry time=HH:MM:SS.xx. The 11 characters after the
                    // last time= are parsed, divided by targetDuration, scaled by 100 and
                    // truncated. Example: a 10 s source in speedMode 0 gives a 40 s target, so a
                    // line with time=00:00:10.00 shows 25%.
                    if(message.contains("time=")) {
                        if(speedMode == 0) {
                            // The multipliers mirror the setpts factors in the button commands:
                            // 4.0 and 2.0 lengthen the output, 0.5 and 0.25 shorten it.
                            targetDuration = sourceDuration * 4;
                            VideoUtils.progressText.setText((int) ((VideoUtils.parseTimeToMillis(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / ((double) targetDuration)) * 100) + "%");
                        }else if(speedMode == 1) {
                            targetDuration = sourceDuration * 2;
                            VideoUtils.progressText.setText((int) ((VideoUtils.parseTimeToMillis(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / ((double) targetDuration)) * 100) + "%");
                        }else if(speedMode == 3) {
                            targetDuration = sourceDuration / 2;
                            VideoUtils.progressText.setText((int) ((VideoUtils.parseTimeToMillis(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / ((double) targetDuration)) * 100) + "%");
                        }else if(speedMode == 4) {
                            targetDuration = sourceDuration / 4;
                            VideoUtils.progressText.setText((int) ((VideoUtils.parseTimeToMillis(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / ((double) targetDuration)) * 100) + "%");
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Log.d("VideoSpeedActivity", "Finished command : fmpeg " + cmd);
                    // Runs after onSuccess or onFailure, so the dialog is dismissed even when that
                    // earlier callback already did it.
                    VideoUtils.dismissProgressDialog();
                }

                @Override
                public void onFailure(String message) {
                    Log.e("VideoSpeedActivity", "FAILED with output : "+message);
                    VideoUtils.dismissProgressDialog();
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            // The user stays on this screen and is told why.
            Log.e("VideoSpeedActivity", "execFFmpegBinary: "+e );
            Toast.makeText(VideoSpeedActivity.this, "Another video is still being processed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }





    @Override
    public void onBackPressed() {
        // Passes the input file to deleteVideoFromMediaStore before leaving; the save paths do not
        // make this call.
        deleteVideoFromMediaStore(getApplicationContext(), new File(videoUri.getPath()));
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_activity);

        // Static reference to the live screen, cleared again in onDestroy.
        instance = this;
        showBannerAd();

        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);

        videoView = findViewById(R.id.vv);

        progressBar = findViewById(R.id.progress);

        minus4xButton = findViewById(R.id.btnMinus4X);
        minus2xButton = findViewById(R.id.btnMinus2X);
        normalButton = findViewById(R.id.btnNormal);
        plus2xButton = findViewById(R.id.btnPlus2X);
        plus4xButton = findViewById(R.id.btnPlus4X);

        progressBar = findViewById(R.id.progress);

        // The name carries the current time in milliseconds, so each opening of this screen gets
        // its own file in the temp video directory. The empty file is created up front, and the -y
        // flag lets ffmpeg overwrite it.
        outputPath = VideoUtils.getTempVideoDir(this).getPath() + "/SPEED_" + System.currentTimeMillis() + ".mp4";
        try {
            new File(outputPath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        progressBar.setVisibility(View.VISIBLE);

        videoUri = getIntent().getData();
        seekPosition = 0;
        playbackSpeed = 1f;
        wasPlaying = false;

        // videoPath is set only when the URI's path names an existing file; otherwise it stays
        // null and a normal-mode save only logs.
        File file = new File(videoUri.getPath());
        if (file.exists()){
            videoPath = file.getPath();
        }
        // A failure here is only logged, which leaves sourceDuration at 0.
        try {
            sourceDuration = VideoUtils.getVideoDuration(this, Uri.parse(videoPath));
        } catch (Exception e) {
            Log.e("VideoSpeedActivity", "onCreate: "+e );
        }

        minus4xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each speed button acts only when isNetworkConnected reports a connection;
                // otherwise the click changes nothing.
                if(isNetworkConnected(VideoSpeedActivity.this)){
                    speedMode = 0;
                    videoView.setPlaybackSpeed(0.5f);
                    playbackSpeed = 0.5f;
                    // setpts=4.0*PTS stretches video timestamps fourfold, and the two atempo=0.5
                    // stages multiply to a 0.25 audio tempo, so both streams last four times as
                    // long. The output is re-encoded at 25 fps and a 5000k video bitrate.
                    ffmpegCommand = new String[] {"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]","-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", outputPath};
                    highlightMinus4x();
                }
            }
        });

        minus2xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkConnected(VideoSpeedActivity.this)){
                    speedMode = 1;
                    videoView.setPlaybackSpeed(.75f);
                    playbackSpeed = .75f;
                    // Twofold slowdown: setpts=2.0 doubles the video timestamps and a single
                    // atempo=0.5 halves the audio tempo.
                    ffmpegCommand = new String[] {"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]","-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", outputPath};
                    highlightMinus2x();
                }
            }
        });

        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkConnected(VideoSpeedActivity.this)){
                    speedMode = 2;
                    videoView.setPlaybackSpeed(1f);
                    playbackSpeed = 1f;
                    // No command is built here, because saving in mode 2 bypasses ffmpeg and
                    // passes the original path on.
                    currentFilter = "null";
                    highlightNormal();
                }
            }
        });

        plus2xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkConnected(VideoSpeedActivity.this)) {
                    speedMode = 3;
                    videoView.setPlaybackSpeed(1.5f);
                    playbackSpeed = 1.5f;
                    // Twofold speed-up: setpts=0.5 halves the timestamps and atempo=2.0 doubles
                    // the audio tempo, so the length is halved.
                    ffmpegCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", outputPath};

                    highlightPlus2x();
                }
            }
        });

        plus4xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkConnected(VideoSpeedActivity.this)){
                    speedMode = 4;
                    videoView.setPlaybackSpeed(2f);
                    playbackSpeed = 2f;
                    // Fourfold speed-up: timestamps are scaled by 0.25, and two atempo=2.0 stages
                    // give an audio tempo of 4.
                    ffmpegCommand = new String[] {"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]","-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", outputPath};
                    highlightPlus4x();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoView != null) {
                    // Stops the preview before the editor opens or the export dialog appears.
                    videoView.pause();
                }

                // Normal speed needs no re-encode, so the original file goes straight to the
                // editor.
                if(speedMode == 2){
                    if(videoPath != null) {
                        Intent i = new Intent(VideoSpeedActivity.this, VideoEditorActivity.class);
                        i.putExtra("VideoPath", videoPath);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }else{
                        Log.e("VideoSpeedActivity", "onClick: null videopath or video uri" );
                    }
                }else{
                    try {
                        if (ffmpegCommand.length != 0) {
                            // The export runs asynchronously; this screen stays until runFfmpeg's
                            // success callback opens the editor.
                            runFfmpeg(ffmpegCommand);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button takes the same path as system back, including the
                // media store call.
                onBackPressed();
            }
        });
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds playback when the screen returns; the first resume after onCreate starts the
        // asynchronous load.
        if(!videoView.isPlaying()) {
            setupVideoPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null) {
            // onResume restarts playback through setupVideoPlayer.
            videoView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The next setupVideoPlayer call from onResume picks up these values, seeking to
        // seekPosition and applying playbackSpeed.
        videoUri = savedInstanceState.getParcelable("uri");
        seekPosition = savedInstanceState.getInt("position");
        playbackSpeed = savedInstanceState.getFloat("playbackSpeed");
        wasPlaying = savedInstanceState.getBoolean("playing");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys onRestoreInstanceState reads when the screen is recreated.
        outState.putParcelable("uri", videoUri);
        outState.putInt("position", videoView.getCurrentPosition());
        outState.putFloat("playbackSpeed", playbackSpeed);
        outState.putBoolean("playing", videoView.isPlaying());
    }

    /**
     * Each highlight method gives its named button the selected drawable and the other four
     * buttons unselected ones, so exactly one speed shows as chosen.
     */
    public void highlightMinus4x() {
        minus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4x_selected));
        minus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2x_unselected));
        normalButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_x_unselected));
        plus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2xm_unselected));
        plus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4xm_unselected));
    }

    public void highlightMinus2x() {
        minus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4x_unselected));
        minus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2x_selected));
        normalButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_x_unselected));
        plus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2xm_unselected));
        plus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4xm_unselected));
    }

    public void highlightNormal() {
        minus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4x_unselected));
        minus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2x_unselected));
        normalButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_x_selected));
        plus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2xm_unselected));
        plus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4xm_unselected));
    }

    public void highlightPlus2x() {
        minus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4x_unselected));
        minus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2x_unselected));
        normalButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_x_unselected));
        plus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2xm_selected));
        plus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4xm_unselected));
    }

    public void highlightPlus4x() {
        minus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4x_unselected));
        minus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2x_unselected));
        normalButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_x_unselected));
        plus2xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_2xm_unselected));
        plus4xButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_4xm_selected));
    }
}
