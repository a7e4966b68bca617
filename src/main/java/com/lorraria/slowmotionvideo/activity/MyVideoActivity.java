/*
 * Lists the device's mp4 videos in a three-column grid. When one is picked and the interstitial
 * check passes, it copies that video to a fixed temp file and opens the editor chosen by the edit
 * type passed in the intent. onCreate reads that edit type, finds the views and calls
 * setupVideoList, which starts LoadVideosTask. That task queries MediaStore in doInBackground,
 * fills the shared videos list and hands it to the adapter in onPostExecute. CopyVideoTask then
 * copies the selected path and starts either the compress screen or the trimmer, and both tasks
 * open and dismiss the shared VideoUtils progress dialog.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorraria.slowmotionvideo.model.VideoItem;
import com.lorraria.slowmotionvideo.adapter.VideoAdapter;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyVideoActivity extends BaseAdActivity {

    private ImageView closeImage;

    private VideoAdapter videoAdapter;

    /**
     * Filled by LoadVideosTask in doInBackground and handed to the adapter only in onPostExecute,
     * after the query has finished.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private RecyclerView videoList;


    /**
     * Must run after videoList has been found in onCreate, because it sets the layout manager and
     * adapter on that view before starting the load.
     */
    private void setupVideoList() {

        videoAdapter = new VideoAdapter(this);
        // Three columns per row.
        videoList.setLayoutManager(new GridLayoutManager(this, 3));
        videoList.setAdapter(videoAdapter);
        videoAdapter.setListener(new VideoAdapter.OnVideoSelectedListener() {
            @Override
            public void onVideoSelected(VideoItem item) {
                // The copy starts only when showInterstitialAd returns true; otherwise the tap
                // does nothing here.
                if (showInterstitialAd()) {
                    VideoUtils.showProgressDialog(MyVideoActivity.this);
                    CopyVideoTask copyVideoTask = new CopyVideoTask(item.getPath());
                    copyVideoTask.execute();
                }

            }
        });

        // The empty string reaches doInBackground, but queryVideos never reads its parameters.
        new LoadVideosTask().execute("");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        showBannerAd();

        // Read before setupVideoList so that CopyVideoTask can choose an editor later. If the
        // extra is missing, editType is null, the equals call in the copy task throws, and its
        // catch dismisses the dialog without opening an editor.
        editType = getIntent().getStringExtra(VideoUtils.editTypeKey);
        closeImage = findViewById(R.id.close_btn_images);
        videoList = findViewById(R.id.recyclerView);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupVideoList();
    }

    // Copies the chosen video to the temp file, then opens the matching editor
    private class CopyVideoTask extends AsyncTask<Void, String, Void> {

        /**
         * Absolute source path taken from the selected VideoItem.
         */
        private String path;

        public CopyVideoTask(String path) {
            this.path = path;
        }

        /**
         * Copies the file in 1024-byte chunks until read returns -1. Then it closes the progress
         * dialog and starts the editor. Any exception is printed and closes the dialog, and no
         * editor is opened.
         */
        protected Void copyVideoInBackground(Void... voids) {
            try {

                // The temp directory path is joined directly with tempVideoName, so every copy
                // writes the same file, replacing the previous one, and both editors open that
                // file.
                File outputPath = new File(VideoUtils.getTempVideoDir(MyVideoActivity.this).getPath() + VideoUtils.tempVideoName);

                // try-with-resources closes both streams before the dialog is dismissed and the
                // editor starts, so the editor gets a fully written file.
                try (InputStream in = new FileInputStream(path);
                     OutputStream out = new FileOutputStream(outputPath.getPath())) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }

                VideoUtils.dismissProgressDialog();


                // Compress edits go to VideoCompressActivity with the path as a "VideoPath" extra.
                // Every other edit type goes to VideoTrimmerActivity with a file Uri set as the
                // intent data.
                Intent intent;
                if (editType.equals(VideoUtils.compressType)) {
                    intent = new Intent(MyVideoActivity.this, VideoCompressActivity.class).
                            putExtra(VideoUtils.editTypeKey, editType).
                            putExtra("VideoPath", outputPath.getPath());

                } else {

                    Uri pathUri = Uri.fromFile(new File(outputPath.getPath()));

                    intent = new Intent(MyVideoActivity.this, VideoTrimmerActivity.class).
                            putExtra(VideoUtils.editTypeKey, editType).
                            setData(pathUri);
                }
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                VideoUtils.dismissProgressDialog();
            }

            return null;
        }

        /**
         * Pass-through to the base AsyncTask behavior; publishProgress is never called by this
         * task.
         */
        protected void reportProgress(String... progress) {
            super.onProgressUpdate(progress);
        }

        protected void finishCopy(Void result) {
            super.onPostExecute(result);
        }

        /**
         * The AsyncTask callbacks below only delegate to the helper methods above; doInBackground
         * runs off the main thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return copyVideoInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishCopy(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            reportProgress(values);
        }
    }

    /**
     * Queries MediaStore for videos and adds to videos each one whose file exists, whose duration
     * is positive and whose extension is exactly mp4 or MP4.
     */
    private class LoadVideosTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the query, so the dialog is up for the whole load.
            VideoUtils.showProgressDialog(MyVideoActivity.this);
        }

        protected String queryVideos(String... params) {

            File defaultFile = new File(getExternalFilesDir(null).getPath() + "/defaultVideo.mp4");
            if (defaultFile.exists()) {
                defaultFile.mkdirs();
            }

            // Column order matters, because VideoItem is built from indexes 0, 1, 2 and 4: id,
            // data path, display name and duration. SIZE at index 3 is fetched but not used.
            String[] proj = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
            };

            // With no selection, every external video row is returned, sorted by DATE_ADDED
            // descending so the newest appear first.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

            try {
                while (cursor.moveToNext()) {
                    String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    Uri path = Uri.parse(videoPath);
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                    File file = new File(path.getPath());

                    // Rows whose file is gone or whose duration is 0 are logged and skipped.
                    if (file.exists() && duration > 0) {

                        String extension = org.apache.commons.io.FilenameUtils.getExtension(file.getAbsolutePath());
                        try {
                            // Only mp4 videos are listed
                            if (extension.equals("mp4") || extension.equals("MP4")) {

                                VideoItem video = new VideoItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(4));
                                videos.add(video);
                            }
                        } catch (Exception e) {
                            Log.e("MainActivity", "Exception run: " + e);
                        }
                    } else {
                        Log.e("MainActivity", "doInBackground: file not exist or duration 0");
                    }

                }

            } catch (Exception e) {
                // A failure part-way through dismisses the dialog here. The method still returns
                // normally, so finishLoading still hands over whatever was collected.
                e.printStackTrace();
                VideoUtils.dismissProgressDialog();

            } finally {
                // The cursor is closed whether the loop ends normally or by an exception.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread once the query returns, then passes the collected videos to the
         * adapter and closes the dialog.
         */
        protected void finishLoading(String string) {
            super.onPostExecute(string);
            videoAdapter.setItems(videos);
            VideoUtils.dismissProgressDialog();
        }

        @Override
        protected String doInBackground(String... paths) {
            return queryVideos(paths);
        }

        @Override
        protected void onPostExecute(String s) {
            finishLoading(s);
        }
    }
}
