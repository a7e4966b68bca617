/*
 * Lets the user pick a range of a video in a trimmer view capped with setMaxDuration(5). On each
 * trim callback it starts a background task that constructs a TrimVideoProcessor over that range
 * of the file. The activity registers itself as the trimmer's listener, and a cancel from the
 * trimmer goes through the same back path as the system key. The trimmer's video view starts in
 * onResume and pauses in onPause.
 */
package com.lorraria.slowmotionvideo.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lorraria.slowmotionvideo.effect.TrimVideoProcessor;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.trim.listener.OnTrimVideoListener;
import com.lorraria.slowmotionvideo.trim.videotrimview.K4LVideoTrimmerNew;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;

public class VideoToGIFTrimmerActivity extends BaseAdActivity implements OnTrimVideoListener {
    public static VideoToGIFTrimmerActivity instance;
    private final String logTag = "VideoToGIFTrimActivity";
    /**
     * Static so the trimmer can be reached from outside; onCreate replaces it each time it runs.
     */
    public static K4LVideoTrimmerNew trimmer;
    private String videoPath;
    private Uri videoUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gifmaker_activity);
        instance = this;
        showBannerAd();
        videoUri = getIntent().getData();
        trimmer = this.findViewById(R.id.videotrimmer);
        if (trimmer != null) {
            trimmer.setMaxDuration(5);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setVideoUri(videoUri, getApplicationContext());
            trimmer.setVideoInformationVisibility(true);
        }
        // videoPath stays null unless the URI's path names an existing file; GifExportTask
        // receives it unchanged.
        File file = new File(videoUri.getPath());
        if (file.exists()) {
            videoPath = file.getPath();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trimmer.videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        trimmer.videoView.pause();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onTrimStarted() {
        Log.e(this.logTag, "onTrimStarted: ");

    }

    @Override
    public void onCancelAction() {
        Log.e(this.logTag, "cancelAction: ");

        onBackPressed();

    }

    @Override
    public void onTrimVideo(final float start, final float end, boolean byUser) {
        Log.e(this.logTag, "getPosition: ");
        // Posting to the UI thread keeps AsyncTask.execute on the main thread, whichever thread
        // delivers the trim callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GifExportTask(videoPath, start, end).execute();
            }
        });
    }

    /**
     * Shows the loop progress dialog and constructs a TrimVideoProcessor off the main thread with
     * the captured path and range. It then returns null, which onPostExecute hands to
     * finishExport.
     */
    class GifExportTask extends AsyncTask<String, Void, String> {

        private String videoPath;
        private float startTime, endTime;


        public GifExportTask(String videoPath, float start, float end){
            this.videoPath = videoPath;
            this.startTime = start;
            this.endTime = end;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            VideoUtils.showLoopProgressDialog(VideoToGIFTrimmerActivity.this);
        }

        @Override
        protected String doInBackground(String... strings) {
            return convertToGif(strings);
        }
        @Override
        protected void onPostExecute(String s) {

            // finishExport only forwards the result to the base onPostExecute.
            finishExport(s);
        }

        protected void finishExport(String s) {
            super.onPostExecute(s);
        }

        protected String convertToGif(String... strings){

            new TrimVideoProcessor(VideoToGIFTrimmerActivity.this, videoPath, startTime, endTime);
            return null;
        }
    }
}
