/*
 * Shows a finished clip as a looping preview, either a GIF or a video, and lets the user share it
 * or save a copy to the gallery. onCreate reads the file path, a saved flag and a GIF flag from
 * the launching intent, then picks the Glide GIF preview or the VideoView preview. The GIF flag
 * also decides, for each share button in onClick, whether a GIF or an MP4 share method runs. Share
 * methods turn the path into a FileProvider content URI under one authority and send ACTION_SEND
 * either to a named package, opening a market link when that package has no launch intent, or to a
 * chooser. Saving runs through SaveTask on a background thread, guarded by saveState, with a
 * progress dialog and snackbars on the main thread. Each share or save action runs only when
 * showInterstitialAd returns true.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.lorraria.slowmotionvideo.ads.AdHelper;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

public class VideoShareActivity extends BaseAdActivity implements View.OnClickListener {
    /**
     * gifView and videoView are alternative previews; showGifPreview and setupVideoPreview each
     * make one visible and hide the other.
     */
    private ImageView btnBack, gifView, btnShare, btnShareFacebook, btnShareInstagram, btnShareWhatsApp, btnShareDownlaod;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    /**
     * Source file for preview, sharing and saving. It starts empty and is replaced in onCreate by
     * the VideoPath extra, which is null if the extras lack that key.
     */
    private String VideoPath = "";
    private ProgressDialog progressDialog;
    /**
     * 0 means a save may start; 1 means a save is running or has finished without failing.
     */
    private int saveState=0;
    /**
     * SAVED comes only from the intent and makes the download button show a snackbar instead of
     * saving; isGif also picks the file extension and the media store table in SaveTask.
     */
    private boolean SAVED=false,isGif=false;

    /**
     * Builds the non-cancelable spinner dialog and stores it in the field so
     * SaveTask.onSaveFinished can dismiss it from another callback.
     */
    private void saveVideo(final View view) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loader_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // mutate() gives this drawable its own state, so the accent tint does not change other
        // progress bars that share the same drawable state.
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();

        // saveState is set to 1 before the task starts and goes back to 0 only when the copy
        // fails, so each activity instance saves the file at most once. Later taps still show the
        // dialog and then dismiss it at once with a snackbar.
        if (saveState == 0) {
            saveState=1;
            startSaveTask(VideoPath, view);
        } else {
            progressDialog.dismiss();
            Snackbar.make(view, "Video Already Saved", Snackbar.LENGTH_LONG).show();
        }

    }
    private void startSaveTask(String videoPath, View view) {
        SaveTask saveTask = new SaveTask(videoPath, view);
        // execute must be called on the main thread; the copy runs in doInBackground and its
        // result comes back to onPostExecute on the main thread.
        saveTask.execute(new String[]{""});
    }

    /**
     * A null path skips the preview silently, while an empty path only logs; any exception during
     * setup is printed and the screen stays without a preview.
     */
    private void setupVideoPreview() {
        try {
            if (VideoPath != null) {
                if (!VideoPath.equals("")) {
                    gifView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(VideoPath);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            // Fits the video inside videoLayout while keeping its shape. Example:
                            // a 1920x1080 clip gives 1.78 against a 1080x1200 layout at 0.9, so
                            // the width stays 1080 and the height becomes 1080 / 1.78 = 607; a
                            // 1080x1920 clip gives 0.5625, so the height stays 1200 and the width
                            // becomes 675.
                            float aspectRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();
                            int width = videoLayout.getWidth();
                            int height = videoLayout.getHeight();

                            float viewAspectRatio = (float) width / height;

                            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

                            if (aspectRatio > viewAspectRatio) {
                                layoutParams.width = width;
                                layoutParams.height = (int) (width / aspectRatio);
                            } else {
                                layoutParams.width = (int) (height * aspectRatio);
                                layoutParams.height = height;
                            }
                            videoView.setLayoutParams(layoutParams);
                            // Playback starts only after the view has been resized, so the first
                            // frame is drawn at the fitted size.
                            mp.start();
                        }
                    });
                    // Restarting on completion makes the preview loop until onPause pauses it.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                } else {
                    Log.e("VideoShareActivity", "onCreate: null path");
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Must run after setContentView and before either preview method, since both read the views
     * found here; every button routes to onClick.
     */
    private void bindViews() {
        videoLayout = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.videoview);
        btnShare = findViewById(R.id.btnShare);
        btnShareFacebook = findViewById(R.id.btnShareFacebook);
        btnShareInstagram = findViewById(R.id.btnShareInstagram);
        btnShareWhatsApp = findViewById(R.id.btnShareWhatsApp);
        btnShareDownlaod = findViewById(R.id.btnShareDownlaod);
        btnBack = findViewById(R.id.btnBack);
        gifView=findViewById(R.id.gif1);

        btnBack.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnShareFacebook.setOnClickListener(this);
        btnShareInstagram.setOnClickListener(this);
        btnShareWhatsApp.setOnClickListener(this);
        btnShareDownlaod.setOnClickListener(this);
    }

    public void shareToWhatsApp(Activity activity, String gifFilePath) {
        String appPackage = "com.whatsapp";

        // A package counts as installed when the package manager can give a launch intent for it.
        boolean isAppInstalled = activity.getPackageManager()
                .getLaunchIntentForPackage(appPackage) != null;

        if (isAppInstalled) {
            Uri mediaUri = null;
            try {
                // The authority must match the FileProvider declared for the app; getUriForFile
                // throws for a file outside that provider's configured paths, which the catch here
                // swallows so nothing is sent.
                mediaUri = FileProvider.getUriForFile(this, "com.videoeditor.slowmotionvideo", new File(gifFilePath));

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/gif");
                sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                sendIntent.setPackage(appPackage);
                activity.startActivity(sendIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The app is not installed, so open the app store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is added so the market link can be started from any context passed in as
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appPackage));
            activity.startActivity(intent);
        }
    }

    /**
     * Offers the MP4 to any app through a chooser. No try block wraps getUriForFile, so a path
     * outside the provider's paths throws to the caller.
     */
    public void  shareVideo(String outputFilePath) {

        Uri videoURI = FileProvider.getUriForFile(this, "com.videoeditor.slowmotionvideo", new File(outputFilePath));
        Intent videoShare = new Intent(Intent.ACTION_SEND);
        videoShare.setType("video/mp4");
        videoShare.putExtra(Intent.EXTRA_STREAM, videoURI);
        videoShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(videoShare, "Share with"));

    }

    /**
     * Sends the MP4 straight to the named package without a chooser, or opens its market page when
     * no launch intent exists.
     */
    public void shareToInstagram(final String path, final View view) {
        final String appName = "com.instagram.android";
        final boolean isAppInstalled =
                getApplicationContext().getPackageManager().getLaunchIntentForPackage(appName) != null;

        if (isAppInstalled) {
            Uri mediaUri = FileProvider.getUriForFile(this, "com.videoeditor.slowmotionvideo", new File(path));
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, mediaUri);
            share.setPackage(appName);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(share);
        } else {
            // The app is not installed, so open the app store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appName));
            startActivity(intent);
        }
    }

    /**
     * Both the install check and the intent target the same package, so the chooser only lists
     * activities from that package.
     */
    public void shareGifToFacebook(Activity activity, String gifFilePath) {

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.facebook.katana");

        String appPackage = "com.facebook.katana";

        boolean isAppInstalled = activity.getPackageManager()
                .getLaunchIntentForPackage(appPackage) != null;

        if (isAppInstalled) {
            try {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.videoeditor.slowmotionvideo", new File(gifFilePath)));
                shareIntent.setType("image/gif");
                // The read grant lets the receiving app open the content URI without its own
                // storage access.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                activity.startActivity(Intent.createChooser(shareIntent, "Share Gif."));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The app is not installed, so open the app store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appPackage));
            activity.startActivity(intent);
        }


    }

    /**
     * The content URI is built before the install check, so a bad path throws here even when the
     * market link would have been opened.
     */
    public void shareVideoToFacebook(String VideoPath, final View view) {
        String appName = "com.facebook.katana";
        Uri mediaUri = FileProvider.getUriForFile(this, "com.videoeditor.slowmotionvideo", new File(VideoPath));


        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.facebook.katana");
        boolean isAppInstalled =
                getApplicationContext().getPackageManager().getLaunchIntentForPackage(appName) != null;

        if (isAppInstalled) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            shareIntent.setType("video/mp4");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Share Gif."));
        } else {
            // The app is not installed, so open the app store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appName));
            startActivity(intent);
        }

    }

    public void shareGifToInstagram(Activity activity, String gifFilePath) {

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.facebook.katana");

        String appPackage = "com.instagram.android";

        boolean isAppInstalled = activity.getPackageManager()
                .getLaunchIntentForPackage(appPackage) != null;

        // If getUriForFile throws below, the exception is printed and the intent is still started,
        // with no EXTRA_STREAM attached.
        if (isAppInstalled) {
            Uri mediaUri = null;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage("com.instagram.android");
            try {
                mediaUri = FileProvider.getUriForFile(this, "com.videoeditor.slowmotionvideo", new File(gifFilePath));
                sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendIntent.setType("image/*");
            startActivity(sendIntent);

            // The app is installed
        } else {
            // The app is not installed, so open the app store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appPackage));
            startActivity(intent);
        }

    }

    /**
     * Tries the first package, then the second, and only falls back to the market when neither has
     * a launch intent; the market link always names the first package.
     */
    public void shareVideoToWhatsApp(final String outputFilePath, final View view) {
        final String appName = "com.whatsapp";
        final String appName2 = "com.whatsapp.w4b";
        final boolean isAppInstalled =
                getApplicationContext().getPackageManager().getLaunchIntentForPackage(appName) != null;
        final boolean isAppInstalled2 =
                getApplicationContext().getPackageManager().getLaunchIntentForPackage(appName2) != null;
        // Built before the branch, so an invalid path throws before any intent is started,
        // including the market fallback.
        Uri videoURI = FileProvider.getUriForFile(this, "com.videoeditor.slowmotionvideo", new File(outputFilePath));
        final Intent share;
        if (isAppInstalled) {
            share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            share.setPackage(appName);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(share);

            // The app is installed
        } else if (isAppInstalled2) {
            share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setPackage(appName2);
            startActivity(share);
        } else {
            // The app is not installed, so open the app store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appName));
            startActivity(intent);
        }
    }

    /**
     * Sends through a chooser with no package and no read-grant flag added to the intent.
     */
    public void shareGif(Activity activity, String gifFilePath) {
        Uri mediaUri = FileProvider.getUriForFile(this, "com.videoeditor.slowmotionvideo", new File(gifFilePath));

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/gif");
        sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        activity.startActivity(Intent.createChooser(sendIntent, "Share with"));
    }


    /**
     * Finishes the earlier editor screens through their static instance fields so back does not
     * land on them, and runs deleteOldFiles before the default handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (VideoToGIFTrimmerActivity.instance != null) {
            VideoToGIFTrimmerActivity.instance.finish();
        }
        if (VideoEditorActivity.instance != null) {
            VideoEditorActivity.instance.finish();
        }
        deleteOldFiles();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Back runs the same path as the system back button, so those editor screens are also
        // closed.
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnShare:
                // Each share and save branch proceeds only when showInterstitialAd returns true;
                // otherwise the tap has no further effect.
                if(showInterstitialAd()){
                    if (isGif){
                        shareGif(this, VideoPath);}
                    else {
                        shareVideo(VideoPath);
                    }
                }
                break;
            case R.id.btnShareFacebook:
                if(showInterstitialAd()){
                    if(isGif){
                        shareGifToFacebook(this, VideoPath);}
                    else {
                        shareVideoToFacebook(VideoPath, v);
                    }
                }
                break;
            case R.id.btnShareInstagram:
                if (showInterstitialAd()) {
                    if (isGif) {
                        shareGifToInstagram(this, VideoPath);}
                    else {
                        shareToInstagram(VideoPath, v);
                    }
                }
                break;
            case R.id.btnShareWhatsApp:
                if (showInterstitialAd()) {
                    if (isGif){
                        shareToWhatsApp(this, VideoPath);}
                    else {
                        shareVideoToWhatsApp(VideoPath, v);
                    }
                }
                break;
            case R.id.btnShareDownlaod:
                if (showInterstitialAd()){
                    // SAVED only reflects the intent; repeat taps after a save started here are
                    // handled by saveState inside saveVideo.
                    if (SAVED) {
                        Snackbar.make(v, "Video Already Saved", Snackbar.LENGTH_LONG).show();
                    } else {
                        saveVideo(v);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        showBannerAd();
        // Without extras, VideoPath stays empty and both flags stay false, so setupVideoPreview
        // just logs.
        if (getIntent().getExtras()!= null) {
            VideoPath = getIntent().getExtras().getString("VideoPath");
            SAVED = getIntent().getExtras().getBoolean("SAVED");
            isGif= getIntent().getExtras().getBoolean(VideoUtils.gifType);
        }
        // Views must be bound before the preview methods touch gifView and videoView.
        bindViews();

        if (isGif) {
            showGifPreview();
        } else {
            setupVideoPreview();
        }
        // The rate dialog appears only when the stored preference is true and pickRandomAdIndex
        // returns 0.
        if (prefs.getBooleanPref(AdHelper.showRateDialogKey,false)) {
            if (AdHelper.pickRandomAdIndex(this)==0) {
                showRateDialog();
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and starting in onResume keeps playback tied to the screen being visible.
        if (videoView!=null) {
            if (videoView.isPlaying()) {
                videoView.pause();

            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView!=null) {
            // start is called on each resume, including the first one right after onCreate, while
            // playback is not yet prepared.
            videoView.start();
        }
    }

    public void showGifPreview() {
        videoView.setVisibility(View.GONE);
        gifView.setVisibility(View.VISIBLE);
        // Turning off both the disk and memory cache makes Glide decode the GIF from the file on
        // every load instead of reusing an earlier result for the same path.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

        // The application context ties the Glide request to the application rather than to this
        // activity's lifecycle.
        Glide.with(getApplicationContext())
                .asGif()
                .load(VideoPath)
                .apply(options)
                .into(gifView);


    }

    /**
     * Raw AsyncTask: doInBackground runs copyVideoFile on a worker thread and onPostExecute passes
     * its Boolean to onSaveFinished on the main thread. It reads isGif, progressDialog and
     * saveState from the enclosing activity.
     */
    private class SaveTask extends AsyncTask {
        private String sPath;
        private View anchorView;
        /**
         * Destination of the latest copy, set inside copyVideoFile before the streams open.
         */
        private File fileNew;

        public SaveTask(String sPath, View anchorView) {
            this.sPath = sPath;
            this.anchorView = anchorView;
        }


        /**
         * Copies sPath into the slowmotion dir under a name stamped with the current milliseconds,
         * then registers the copy with the media store. Returns false after a caught exception.
         */
        protected Boolean copyVideoFile(String... params) {
            try {
                int byteread = 0;

                // The name is the prefix, the current time in milliseconds and the extension, so
                // two saves started in the same millisecond would use the same file, and
                // FileOutputStream would overwrite it.
                if (isGif){
                    fileNew = new File(VideoUtils.getSlowmotionDir(VideoShareActivity.this).getPath() + "/GIF_" + System.currentTimeMillis() + ".gif");
                }else {
                    fileNew = new File(VideoUtils.getSlowmotionDir(VideoShareActivity.this).getPath() + "/VID_" + System.currentTimeMillis() + ".mp4");
                }
                // try-with-resources closes both streams even when a read or write throws. The
                // loop copies 1024 bytes at a time and stops when read returns -1 at end of file.
                try (FileInputStream inStream = new FileInputStream(sPath);
                     FileOutputStream fs = new FileOutputStream(fileNew.getPath())) {
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) > 0) {
                        fs.write(buffer, 0, byteread);
                    }
                }
                Log.e("VideoShareActivity", "doInBackground: 0");

                // The gallery row is added only after the copy has completed; if the insert
                // throws, the method returns false even though the copied file exists.
                if (isGif){
                    addGifToGallery(fileNew.getPath());
                }
                else {
                    addVideoToGallery(fileNew.getPath());
                }

            } catch (Exception e) {
                Log.e("VideoShareActivity", "doInBackground:1 ");
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Runs on the main thread; the dialog is dismissed first so it closes on both outcomes.
         */
        protected void onSaveFinished(Boolean saved) {

            progressDialog.dismiss();
            super.onPostExecute(saved);
            if (saved) {
                Snackbar.make(anchorView, "File Saved", Snackbar.LENGTH_LONG).show();
            } else {
                // A failed copy may be tried again.
                saveState = 0;
                Snackbar.make(anchorView, "File Not Saved", Snackbar.LENGTH_LONG).show();
            }
        }

        /**
         * Inserts a row into the external video table that points at the copied file by path.
         */
        public void addVideoToGallery(String filePath) {
            Log.e("VideoShareActivity", "addVideoToGallery: 1");
            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.TITLE, new File(filePath).getName());
            values.put(MediaStore.Video.Media.DATA, filePath);
            values.put(MediaStore.Video.Media.DESCRIPTION, "video");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // The bucket id is the hash of the lower-cased folder path, so saves to one folder
            // share one bucket.
            values.put(MediaStore.Video.Media.BUCKET_ID, new File(filePath).getParent().toLowerCase(Locale.US).hashCode());
            // The album name is the lower-cased folder name, so a file in a folder named Clips is
            // listed under "clips".
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, new File(filePath).getParentFile().getName().toLowerCase(Locale.US));
            values.put("_data", filePath);

            Log.e("VideoShareActivity", "addVideoToGallery: 1");

            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            Log.e("VideoShareActivity", "addVideoToGallery: 1");
        }
        /**
         * Same row layout as addVideoToGallery, but for the external images table with the GIF
         * MIME type.
         */
        public void addGifToGallery(String filePath) {
            Log.e("VideoShareActivity", "addVideoToGallery: 1");
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.TITLE, new File(filePath).getName());
            values.put(MediaStore.Images.Media.DATA, filePath);
            values.put(MediaStore.Images.Media.DESCRIPTION, "image");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // As for videos, the bucket id is the hash of the lower-cased folder path, so GIFs
            // saved to one folder share one album.
            values.put(MediaStore.Images.Media.BUCKET_ID, new File(filePath).getParent().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(filePath).getParentFile().getName().toLowerCase(Locale.US));
            values.put("_data", filePath);

            Log.e("VideoShareActivity", "addImageToGallery: 1");

            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Log.e("VideoShareActivity", "addVideoToGallery: 1");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute passes the String array as the varargs array itself, so this cast succeeds.
            return copyVideoFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The Boolean comes from copyVideoFile: true after copy and insert, false after any
            // caught exception.
            onSaveFinished((Boolean) o);
        }
    }
}
