/*
 * Shows a picked video looping in a preview, lets the user choose a filter from a horizontal list,
 * and turns that choice into a full-size overlay image that is handed to a background task.
 * onCreate reads the path from the intent and makes a thumbnail. initViews reads the video's size
 * and rotation, starts playback sized to fit its container, and builds the filter adapter from
 * icons, unlock flags, names and the thumbnail. Picking a filter stores its index in two static
 * fields and shows its icon over the video. Saving scales that icon to the video's pixel size,
 * writes it as a PNG and starts ProcessFilterTask.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorraria.slowmotionvideo.adapter.FilterAdapter;
import com.lorraria.slowmotionvideo.effect.FilterVideoProcessor;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.listeners.TripleCallback;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFilterActivity extends BaseAdActivity {
    /**
     * Index of the chosen filter into filterIcons, with -1 meaning none; each selection also
     * writes the same value to VideoUtils.selectedFilter.
     */
    public static int selectedFilter = -1;
    private String videoPath = null;
    private Bitmap thumbnail = null;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    public FilterAdapter adapter;
    private ImageView backButton, saveButton, overlayImage;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    /**
     * Drawable ids by filter position; the same index picks both the preview overlay and the image
     * that is saved.
     */
    private Integer[] filterIcons;
    private String videoRotation;
    /**
     * Pixel size of the video as stored in its metadata, before rotation; saveFilteredImage uses
     * it as the size of the scaled overlay.
     */
    private int videoHeight, videoWidth;
    private String[] filterNames;
    /**
     * Registered in onResume for the action of the package name plus ".USER_ACTION". Each
     * broadcast rebuilds the layout manager and adapter, so the unlock flags are read again from
     * preferences, and the list scrolls to the saved "UnlockFilterPosition".
     */
    BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("FilterActivity_Key");
            name.equals(getClass());
            VideoFilterActivity.this.recyclerView.setHasFixedSize(true);
            VideoFilterActivity.this.layoutManager = new LinearLayoutManager(VideoFilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
            VideoFilterActivity.this.recyclerView.setLayoutManager(VideoFilterActivity.this.layoutManager);
            VideoFilterActivity.this.adapter = new FilterAdapter(VideoFilterActivity.this, VideoFilterActivity.this.filterIcons, VideoFilterActivity.this.getUnlockedFilters(), VideoFilterActivity.this.filterNames, VideoFilterActivity.this.thumbnail);
            VideoFilterActivity.this.recyclerView.setAdapter(VideoFilterActivity.this.adapter);
            VideoFilterActivity.this.recyclerView.scrollToPosition( VideoFilterActivity.this.prefs.getIntPref("UnlockFilterPosition", 0));
            // Same handling as the listener set in initViews, so a selection behaves alike before
            // and after a rebuilt list.
            VideoFilterActivity.this.adapter.setListener(new TripleCallback<Boolean, Integer, Integer>(){
                @Override
                public void accept(Boolean aBoolean, Integer integer, Integer integer2) {
                    selectedFilter = integer;
                    VideoUtils.selectedFilter = integer;
                    VideoFilterActivity.this.overlayImage.setVisibility(View.VISIBLE);
                    VideoFilterActivity.this.overlayImage.setImageResource(VideoFilterActivity.this.filterIcons[integer.intValue()]);
                    VideoFilterActivity.this.adapter.refresh();
                }
            });
        }
    };

    /**
     * Fills videoHeight, videoWidth and videoRotation from the file's metadata; saveFilteredImage
     * reads them later.
     */
    private void retrieveVideoMetadata(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            // A file that can't be read, or a missing or non-numeric height or width, is caught
            // here. In that case the fields keep their previous values.
            this.videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            this.videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            // Adding "" turns a missing rotation into the text "null", which matches neither "90"
            // nor "270", so the unrotated size is used.
            this.videoRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) + "";
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Kept in its own try so the retriever is released even when reading the metadata failed
        // above.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * The views must be found before setupVideoPlayer and the listener use them, and filterIcons
     * must be set before the adapter and the callback index into it.
     */
    private void initViews() {
        this.backButton = findViewById(R.id.btnBack);
        this.saveButton = findViewById(R.id.btnSave);
        this.videoLayout  = findViewById(R.id.videoLayout);
        this.videoView = findViewById(R.id.videoview);
        this.overlayImage = findViewById(R.id.overlay_iv);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.filterIcons = getThumbnailResIds();
        this.filterNames = getFilterNames();
        // If the intent had no "VideoPath", setDataSource gets null and the exception is caught
        // inside, so the size stays 0.
        retrieveVideoMetadata(this.videoPath);
        setupVideoPlayer();
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new FilterAdapter(this, this.filterIcons, this.getUnlockedFilters(),this.filterNames, this.thumbnail);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setListener(new TripleCallback<Boolean, Integer, Integer>() {
            @Override
            public void accept(Boolean aBoolean, Integer integer, Integer integer2) {
                // The second callback argument is the adapter position and the third is ignored.
                // The icon is shown over the video as a preview, and refresh lets the adapter
                // redraw the selection.
                VideoFilterActivity.selectedFilter = integer;
                VideoUtils.selectedFilter = integer;
                VideoFilterActivity.this.overlayImage.setVisibility(View.VISIBLE);
                VideoFilterActivity.this.overlayImage.setImageResource(VideoFilterActivity.this.filterIcons[integer.intValue()]);
                VideoFilterActivity.this.adapter.refresh();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The save runs only when showInterstitialAd returns true; otherwise that tap
                // saves nothing.
                if(showInterstitialAd()){
                    saveFilteredImage();
                }
            }
        });
    }

    private void setupVideoPlayer() {
        this.videoView.setVideoPath(this.videoPath);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Fits the video inside videoLayout and keeps its shape. Example: a 1920x1080
                // video has ratio 1.778; in a 1080x1920 layout (ratio 0.5625) the first branch
                // gives 1080 wide by 607 high. A narrower video gets the full height instead.
                float calculatedRatio = ((float) mediaPlayer.getVideoWidth()) / mediaPlayer.getVideoHeight();
                int width = VideoFilterActivity.this.videoLayout.getWidth();
                int height = VideoFilterActivity.this.videoLayout.getHeight();
                ViewGroup.LayoutParams layoutParams = VideoFilterActivity.this.videoView.getLayoutParams();
                if (calculatedRatio > (float) width / height) {
                    layoutParams.width = width;
                    layoutParams.height = (int) (width / calculatedRatio);
                } else {
                    layoutParams.width = (int) (calculatedRatio * height);
                    layoutParams.height = height;
                }
                VideoFilterActivity.this.videoView.setLayoutParams(layoutParams);
                // The overlay gets the same size, so the filter icon covers exactly the video
                // area.
                VideoFilterActivity.this.overlayImage.setLayoutParams(layoutParams);
                VideoFilterActivity.this.videoView.start();
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Starting again on completion makes the preview loop.
                mediaPlayer.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_filter_activity);
        showBannerAd();
        // A filter picked on an earlier visit is not kept.
        selectedFilter = VideoUtils.selectedFilter = -1;
        Intent intent = getIntent();
        if (intent != null) {
            this.videoPath = intent.getStringExtra("VideoPath");
            // The thumbnail may be null if no frame could be read; it is only passed on to the
            // adapter.
            this.thumbnail = ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.filterReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.videoView != null) {
            this.videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered on every resume and removed only in onDestroy.
        registerReceiver(this.filterReceiver, new IntentFilter(getPackageName() + ".USER_ACTION"));
        super.onResume();
        if (this.videoView != null) {
            this.videoView.resume();
        }
    }

    /**
     * Reads a count from key "unlockFilter" and one flag per index from "unlockFilter_" plus the
     * index, each false by default. Example: count 3 with only "unlockFilter_1" true gives {false,
     * true, false}. A missing count gives an empty array.
     */
    public boolean[] getUnlockedFilters() {
        SharedPreferences prefs = getSharedPreferences("unlockFilter", MODE_PRIVATE);
        int length = prefs.getInt("unlockFilter", 0);
        boolean[] unlocked = new boolean[length];
        for (int i = 0; i < length; i++) {
            unlocked[i] = prefs.getBoolean("unlockFilter_" + i, false);
        }
        return unlocked;
    }
    public void saveFilteredImage() {
        VideoUtils.showProgressDialog(this);
        // Playback stops so the preview does not run while the overlay is built.
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        if (selectedFilter != -1) {
            try {
                Bitmap overlay;
                int overlayWidth;
                int overlayHeight;
                // Swap the overlay size for portrait (rotated) videos
                if ("90".equals(this.videoRotation) || "270".equals(this.videoRotation)) {
                    overlay = BitmapFactory.decodeResource(getResources(), this.filterIcons[selectedFilter]);
                    // Example: a 1920x1080 video with rotation 90 gives a 1080x1920 overlay,
                    // matching the upright frame.
                    overlayWidth = this.videoHeight;
                    overlayHeight = this.videoWidth;
                } else {
                    overlay = BitmapFactory.decodeResource(getResources(), this.filterIcons[selectedFilter]);
                    overlayWidth = this.videoWidth;
                    overlayHeight = this.videoHeight;
                }
                // Stretches the icon to the exact video size without filtering. A width or height
                // of 0, as when the metadata was never read, makes this throw
                // IllegalArgumentException, which the catch below handles.
                Bitmap scaledOverlay = Bitmap.createScaledBitmap(overlay, overlayWidth, overlayHeight, false);
                String path = VideoUtils.getTempImageDir(this).getPath();
                // One fixed file name, deleted first, so each save replaces the previous overlay.
                File file = new File(path + "/fx_filter" +".PNG");
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                scaledOverlay.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // This success path returns early and leaves the progress dialog showing. The
                // no-filter path and the IO- or size-failure path both fall through to the
                // dismiss call below.
                new ProcessFilterTask(VideoFilterActivity.this.videoPath, file.getPath()).execute(new String[0]);
                return;
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please any Video Filter.", Toast.LENGTH_SHORT).show();
        }
        VideoUtils.dismissProgressDialog();
    }

    /**
     * Moves the filter call off the main thread. Its only input is the two paths given at
     * creation.
     */
    class ProcessFilterTask extends AsyncTask<String, String, String> {
        private String inputVideoPath;
        private String fxImageFile;

        public ProcessFilterTask(String inputVideoPath, String fxImageFile) {
            this.inputVideoPath = inputVideoPath;
            this.fxImageFile = fxImageFile;
        }

        @Override
        protected String doInBackground(String... strArr) {
            // The work done is whatever the FilterVideoProcessor constructor runs with this
            // activity and both paths. The object is not kept, and null is returned.
            new FilterVideoProcessor(VideoFilterActivity.this, this.inputVideoPath, this.fxImageFile);
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // Only calls super, so finishing the task changes nothing in this activity.
            super.onPostExecute(str);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
