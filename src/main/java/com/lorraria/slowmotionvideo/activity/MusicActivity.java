/*
 * Lets the user pick an audio track from the device and choose a start and end on a range seekbar
 * in whole seconds. On save, a background job hands the track, the video from the "VideoPath"
 * extra and the chosen times to ReverseVideoProcessor. LoadAudioTask queries the media store on a
 * worker thread and fills the adapter afterwards. Tapping a list item sets up the seekbar for that
 * track and plays it through playAudio. Seekbar moves update startTimeMs and endTimeMs, which
 * CutAudioTask formats as HH:MM:SS, and the single MediaPlayer follows the pause, resume and
 * destroy callbacks.
 */
package com.lorraria.slowmotionvideo.activity;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.lorraria.slowmotionvideo.adapter.MusicAdapter;
import com.lorraria.slowmotionvideo.effect.ReverseVideoProcessor;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.listeners.TripleCallback;
import com.lorraria.slowmotionvideo.model.AudioItem;
import com.lorraria.slowmotionvideo.widget.MyTextViewNormal;
import com.lorraria.slowmotionvideo.widget.MyTextViewSemiBold;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MusicActivity extends BaseAdActivity {

    private ImageView backButton;
    private ListView audioList;
    private MusicAdapter audioAdapter;
    private CrystalRangeSeekbar rangeSeekbar;
    private MyTextViewSemiBold endDurationText;
    private MyTextViewSemiBold startDurationText;
    private String audioPath;
    private String videoPath;
    private MyTextViewNormal audioNameText;
    private ImageView saveButton;
    private MediaPlayer mediaPlayer;
    /**
     * Length of the video in seconds, from the "VIDEO_SECONDS" extra, or 0 when the extra is
     * absent.
     */
    private long videoSeconds = 0;
    /**
     * Range start and end in milliseconds, set by the seekbar listener. Both stay 0 until the
     * seekbar first reports a change.
     */
    private int startTimeMs = 0;
    private long endTimeMs = 0;


    /**
     * Hours are not wrapped, so 3725000 ms gives 01:02:05 and 90000000 ms gives 25:00:00; leftover
     * milliseconds are dropped.
     */
    public static String formatTime(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long min = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long sec = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.US, "%02d:%02d:%02d",
                hours, min, sec);
    }

    private void initViews() {
        this.backButton = findViewById(R.id.btnBack);
        this.audioNameText = findViewById(R.id.txtAudioName);
        this.saveButton = findViewById(R.id.btnSave);
        this.audioList = findViewById(R.id.listview);
        this.rangeSeekbar = findViewById(R.id.crystalRangeSeekbar);
        this.endDurationText = findViewById(R.id.txtEndDuration);
        this.startDurationText = findViewById(R.id.txtStartDuration);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicActivity.this.onBackPressed();
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( MusicActivity.this.isClickAllowed() ) {
                    // The cut runs only when the start is not negative and endTimeMs is greater
                    // than videoSeconds; otherwise the tap does nothing.
                    if ( MusicActivity.this.startTimeMs > -1  ) {
                        if (      MusicActivity.this.endTimeMs > MusicActivity.this.videoSeconds ){
                            new CutAudioTask().execute(new String[0]);
                        }
                    }
                }
            }
        });
        this.rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                Log.e("MusicActivity", "minValue: " + minValue.intValue());
                Log.e("MusicActivity", "maxValue: " + maxValue.intValue());
                // Seekbar values are whole seconds, so multiplying by 1000 gives milliseconds; for
                // example, 12 becomes 12000.
                MusicActivity.this.startTimeMs = (minValue.intValue() * 1000);
                MusicActivity.this.endTimeMs = (maxValue.intValue() * 1000);
                MusicActivity.this.startDurationText.setText(VideoUtils.formatDuration(minValue.intValue() * 1000));
                MusicActivity.this.endDurationText.setText(VideoUtils.formatDuration(maxValue.intValue() * 1000));
                // Moving the range seeks a playing track to the new start; a paused track keeps
                // its position.
                if ( MusicActivity.this.mediaPlayer != null && MusicActivity.this.mediaPlayer.isPlaying() ) {
                    MusicActivity.this.mediaPlayer.seekTo(minValue.intValue() * 1000);
                }
            }
        });

        // The adapter is attached before the load task starts, so onAudioLoaded has an adapter to
        // fill.
        this.setupAudioList();
        new LoadAudioTask().execute(new String[0]);
    }

    /**
     * Releases the previous player and creates a new one on every call. prepare() is synchronous
     * and blocks until the file is ready. A failure is logged and releases the new player too.
     */
    public void playAudio(String str) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        this.mediaPlayer = new MediaPlayer();
        try {
            this.mediaPlayer.setDataSource(str);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
            // The field is set to null so onPause, onResume and onDestroy skip a player that
            // failed to load.
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);

        showBannerAd();
        this.videoPath = getIntent().getStringExtra("VideoPath");
        // Read before initViews because the item callback uses videoSeconds to size the range.
        this.videoSeconds = getIntent().getLongExtra("VIDEO_SECONDS", 0);
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        // Starts whichever player exists, whether or not onPause had paused it.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void setupAudioList() {
        this.audioAdapter = new MusicAdapter(this);
        this.audioList.setAdapter(this.audioAdapter);
        this.audioAdapter.setListener(new TripleCallback<Boolean, AudioItem, Integer>() {
            // Only the AudioItem argument is used; the Boolean and Integer are ignored. A track
            // whose file is gone is skipped without feedback.
            public void accept(Boolean aBoolean, AudioItem audioItem, Integer integer) {
                File file = new File(audioItem.getPath());
                if (file.exists()) {
                    MusicActivity.this.startDurationText.setText("00:00");
                    MusicActivity.this.endDurationText.setText(VideoUtils.formatDuration(audioItem.getDuration()));
                    MusicActivity.this.audioNameText.setText(file.getName());
                    // Integer division truncates. For example, videoSeconds 30 with a 120000 ms
                    // track (120 s) gives 30 * 100 / 120 = 25, and with a 90 s track gives 33. A
                    // track under one second counts as one.
                    long percentage = (MusicActivity.this.videoSeconds * 100) / Math.max(1, TimeUnit.MILLISECONDS.toSeconds(audioItem.getDuration()));
                    MusicActivity.this.rangeSeekbar.setMinValue(0.0f);
                    // The range runs from 0 to the track length in whole seconds; for example,
                    // 125400 ms gives 125.
                    MusicActivity.this.rangeSeekbar.setMaxValue(TimeUnit.MILLISECONDS.toSeconds(audioItem.getDuration()));
                    MusicActivity.this.rangeSeekbar.setFixGap(percentage);
                    MusicActivity.this.audioPath = file.getPath();
                    // The path is stored for CutAudioTask before playback starts, and playAudio
                    // replaces any earlier player.
                    MusicActivity.this.playAudio(file.getPath());
                }
            }
        });
    }

    private class LoadAudioTask extends AsyncTask<String, String, String> {
        ArrayList<AudioItem> audioList = null;

        LoadAudioTask() {
            audioList = new ArrayList<>();
        }

        protected String queryAudioFiles(String... strings) {
            // Newest tracks come first because rows are sorted by date_added in descending order.
            Cursor musicCursor = MusicActivity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album", "album_id", "artist", "mime_type"}, null, null, "date_added DESC");
            try {
                if (musicCursor != null) {
                    while (musicCursor.moveToNext()) {
                        AudioItem audioItem = new AudioItem();
                        // Rows with zero duration are skipped, and so are rows whose file no
                        // longer exists.
                        if (musicCursor.getLong(musicCursor.getColumnIndex("duration")) != 0) {
                            audioItem.setDuration(musicCursor.getLong(musicCursor.getColumnIndex("duration")));
                            audioItem.setPath(musicCursor.getString(musicCursor.getColumnIndex("_data")));
                            audioItem.setDateAdded(musicCursor.getString(musicCursor.getColumnIndex("date_added")));
                            audioItem.setDisplayName(musicCursor.getString(musicCursor.getColumnIndex("_display_name")));
                            audioItem.setAlbum(musicCursor.getString(musicCursor.getColumnIndex("album")));
                            audioItem.setAlbumId(musicCursor.getInt(musicCursor.getColumnIndex("album_id")));
                            audioItem.setArtist(musicCursor.getString(musicCursor.getColumnIndex("artist")));
                            // A row with a null _data path throws here. The catch below then ends
                            // the scan and keeps the items gathered so far.
                            if (new File(audioItem.getPath()).exists()) {
                                this.audioList.add(audioItem);
                            }
                        }
                    }
                    // The cursor is closed here on the normal path. The finally block's close and
                    // dialog dismissal therefore run only when an exception left the cursor open.
                    musicCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (musicCursor != null) {
                    if (!musicCursor.isClosed()) {
                        musicCursor.close();
                        VideoUtils.dismissProgressDialog();
                    }
                }
            }
            return null;
        }

        protected void onAudioLoaded(String result) {
            VideoUtils.dismissProgressDialog();
            // Runs on the UI thread after the query, closing the dialog opened in onPreExecute and
            // handing the gathered list to the adapter.
            MusicActivity.this.audioAdapter.setItems(this.audioList);
        }

        @Override
        protected String doInBackground(String... strings) {
            return queryAudioFiles(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            onAudioLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            VideoUtils.showProgressDialog(MusicActivity.this);
        }
    }

    class CutAudioTask extends AsyncTask<String, String, String> {
        CutAudioTask() {
        }

        protected String cutAudio(String... strings) {
            // Start and end are passed as HH:MM:SS strings from formatTime; the task returns null,
            // which is what onPostExecute receives.
            new ReverseVideoProcessor(MusicActivity.this, MusicActivity.this.audioPath, MusicActivity.this.videoPath, MusicActivity.formatTime(MusicActivity.this.startTimeMs), MusicActivity.formatTime(MusicActivity.this.endTimeMs));
            return null;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... strings) {
            return cutAudio(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the cut begins on the worker thread.
            VideoUtils.showLoopProgressDialog(MusicActivity.this);
        }
    }
}
