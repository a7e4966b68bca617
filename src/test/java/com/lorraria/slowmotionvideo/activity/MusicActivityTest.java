/*
 * Drives the music-picking screen under Robolectric with real media files made through TestMedia.
 * Each test registers MediaStore audio rows, builds MusicActivity from an intent carrying the
 * video path and its length in seconds, and waits for the track list to fill. It then clicks list
 * children to pick tracks and presses save, which hands a merged file to the share screen; probe
 * and seconds then inspect that file. The first test covers which rows are listed, the span labels
 * and the saved output. The second covers the MediaPlayer lifecycle across picks, a merge started
 * while FFmpeg is busy, and an AAC track; both read the static VideoUtils.progressDialog that the
 * screen shows and hides.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.lorraria.slowmotionvideo.TestMedia;
import com.lorraria.slowmotionvideo.effect.AudioVideoMerger;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.model.AudioItem;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.lorraria.slowmotionvideo.TestMedia.probe;
import static com.lorraria.slowmotionvideo.TestMedia.seconds;
import static com.lorraria.slowmotionvideo.TestMedia.addRow;
import static com.lorraria.slowmotionvideo.TestMedia.next;
import static com.lorraria.slowmotionvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /**
     * Reads the current text of a TextView by id, used after the looper has run the click's work
     * so the labels are up to date.
     */
    private static String text(MusicActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void picksATrackSetsTheVideosSpanAndSavesItUnderTheVideo() throws Exception {
        // Registered before the activity is built so the screen's audio query sees the rows added
        // below.
        TestMedia.registerMediaStore();
        File track = TestMedia.audio("tone.mp3", 10);
        // Three rows: a readable 10-second track, the same file with a zero duration, and a path
        // that does not exist; the count of 1 asserted below means both the zero-duration row and
        // the missing file are left out.
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track, 10000, 3);
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track, 0, 2);
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(track.getParentFile(), "gone.mp3"), 5000, 1);
        File video = TestMedia.video("clip.mp4", 3);
        // VIDEO_SECONDS of 3 is what the end label must show as 00:03 after a pick, whatever the
        // track's own length.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtra("VideoPath", video.getPath()).putExtra("VIDEO_SECONDS", 3L);
        MusicActivity screen = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();

        ListView list = screen.findViewById(R.id.listview);
        // The list is waited for rather than read at once; both adapter items and laid-out
        // children are required because the click below goes through getChildAt(0).
        waitFor("tracks", () -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(track.getPath(), ((AudioItem) list.getAdapter().getItem(0)).getPath());
        // The loading progress must already be hidden by the time the list is shown.
        assertFalse(VideoUtils.progressDialog.isShowing());

        list.getChildAt(0).performClick();
        // Runs whatever the click posted to the main thread, so the labels read below hold the
        // picked track.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tone.mp3", text(screen, R.id.txtAudioName));
        // The span runs from zero to the video's length rather than the track's 10 seconds, so 3
        // seconds formats as 00:03.
        assertEquals("00:00", text(screen, R.id.txtStartDuration));
        assertEquals("00:03", text(screen, R.id.txtEndDuration));

        screen.findViewById(R.id.btnSave).performClick();
        File out = new File(next(VideoShareActivity.class).getIntent().getStringExtra("VideoPath"));
        assertTrue(out.getName().startsWith("AUD_VID_") && out.exists());
        // probe gives one stream type per line, so this expects exactly one video stream followed
        // by one audio stream.
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        // The output is cut to the 3-second video instead of the 10-second track, within 0.3 s.
        assertEquals(3.0, seconds(out), 0.3);
        assertFalse(VideoUtils.progressDialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachPickReleasesTheLastPlayerOddTracksDoNotCrashABusyLibraryClosesTheProgressAndAnAacTrackIsMerged() throws Exception {
        TestMedia.registerMediaStore();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer created from here on, in creation order, so
        // players.get(n) is the player made by the n-th pick that made one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File aac = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.m4a");
        // Real files from ffmpeg: a 4-second AAC track and a half-second MP3, then a one-byte file
        // that no player can prepare.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=330", "-t", "4", "-c:a", "aac", aac.getPath());
        TestMedia.describe(aac, 4000);
        File blip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blip.mp3");
        TestMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=330", "-t", "0.5", "-c:a", "libmp3lame", blip.getPath());
        TestMedia.describe(blip, 500);
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp3");
        Files.write(broken.toPath(), new byte[]{1});
        // The last values 3, 2, 1 put these rows at list positions 0, 1, 2, as the clicks below
        // expect: child 1 shows as blip.mp3 and child 2 is the broken file.
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, aac, 4000, 3);
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, blip, 500, 2);
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, broken, 5000, 1);
        File video = TestMedia.video("clip.mp4", 2);
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                        .putExtra("VideoPath", video.getPath()).putExtra("VIDEO_SECONDS", 2L)).setup();
        MusicActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.listview);
        // All three rows must show, including the unreadable one, because its file exists and its
        // row has a non-zero duration.
        waitFor("tracks", () -> list.getChildCount() == 3);

        // A track the player can't prepare is let go, and coming back to the screen starts nothing.
        list.getChildAt(2).performClick();
        // The player made for the broken file has been released rather than left in an error
        // state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // Pausing and resuming after the failed pick must not make a player; the next pick's
        // player being players.get(1) confirms that none was created in between.
        controller.pause().resume();
        list.getChildAt(1).performClick();
        assertEquals("blip.mp3", text(screen, R.id.txtAudioName));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        list.getChildAt(0).performClick();
        // A new pick releases the previous player before the new one starts.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());

        // While another command runs, the progress closes instead of staying up.
        boolean[] busyDone = {false};
        // A real-time (-re) three-second null-output run keeps the shared FFmpeg instance busy
        // while the merger below is started.
        FFmpeg.getInstance(screen).execute(new String[]{"-re", "-f", "lavfi", "-i", "anullsrc", "-t", "3", "-f", "null", "-"},
                new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFinish() {
                        busyDone[0] = true;
                    }
                });
        // The dialog is opened by hand, as a save would open it, so the idle below can show the
        // merger hiding it while the other command still runs.
        VideoUtils.showLoopProgressDialog(screen);
        // Constructing the merger is what starts the merge here; the object itself is not kept.
        new AudioVideoMerger(screen, aac.getPath(), video.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VideoUtils.progressDialog.isShowing());
        // Waits until the busy command has ended so the save below has the library to itself.
        waitFor("the other command", () -> busyDone[0]);
        // Moves the main looper clock on by 1.1 s so work the earlier steps posted with a delay
        // runs before save is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        screen.findViewById(R.id.btnSave).performClick();
        File out = new File(next(VideoShareActivity.class).getIntent().getStringExtra("VideoPath"));
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        // The result matches the 2-second video, not the 4-second AAC track.
        assertEquals(2.0, seconds(out), 0.3);
    }
}
