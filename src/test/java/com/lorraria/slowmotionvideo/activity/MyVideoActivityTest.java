/*
 * Drives the video picker, which lists MediaStore videos and hands a copy of the chosen one to the
 * screen for the current edit type. Each test adds rows, opens MyVideoActivity with an edit type
 * extra through picker, and waits until the shared progress dialog exists and is hidden. The
 * RecyclerView is then measured and laid out by hand so its rows can be clicked. A click on a
 * thumbnail copies the file to the temp video path and opens the trimmer for slow motion or the
 * compressor for compress. setUp clears VideoUtils.progressDialog before each test so the wait in
 * picker cannot pass on a dialog left by an earlier test.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.lorraria.slowmotionvideo.TestMedia;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.lorraria.slowmotionvideo.TestMedia.addRow;
import static com.lorraria.slowmotionvideo.TestMedia.nextIntent;
import static com.lorraria.slowmotionvideo.TestMedia.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {
    /**
     * MediaStore table that every row in these tests is added to.
     */
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    @Before
    public void setUp() {
        TestMedia.registerMediaStore();
        VideoUtils.progressDialog = null;
    }

    /**
     * Builds the picker for an edit type and returns its list once loading is over and rows are
     * laid out.
     */
    private static RecyclerView picker(String editType) throws InterruptedException {
        MyVideoActivity screen = Robolectric.buildActivity(MyVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyVideoActivity.class).putExtra(VideoUtils.editTypeKey, editType)).setup().get();
        // A dialog that exists and is hidden marks the end of loading; a null dialog would only
        // mean the screen had not shown it yet.
        waitFor("the list", () -> VideoUtils.progressDialog != null && !VideoUtils.progressDialog.isShowing());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The explicit measure and layout at 320 by 480 binds view holders for the visible
        // positions; row depends on this, since findViewHolderForAdapterPosition returns null for
        // a position that has not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static File temp() {
        // Path of the copy the screen writes before opening the next screen, built the same way as
        // VideoUtils.tempVideoName is used.
        return new File(VideoUtils.getTempVideoDir(RuntimeEnvironment.getApplication()) + VideoUtils.tempVideoName);
    }

    @Test
    public void listsVideosNewestFirstAndAPickOpensTheTrimmerWithACopy() throws Exception {
        // Rows go in out of order with durations 1000, 3000 and 2000 ms and last values 100, 300
        // and 200; the expected labels 00:03, 00:02, 00:01 mean the list is sorted by that last
        // value, highest first.
        addRow(VIDEOS, TestMedia.video("one.mp4", 1), 1000, 100);
        File newest = TestMedia.video("three.mp4", 3);
        addRow(VIDEOS, newest, 3000, 300);
        addRow(VIDEOS, TestMedia.video("two.mp4", 2), 2000, 200);
        // Ads may be drawn: the guard (priority 1 always draws 0) finds none loaded and goes ahead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("Priority", 1).commit();
        BaseAdActivity.googleInterstitial = new com.google.android.gms.ads.InterstitialAd(RuntimeEnvironment.getApplication());
        BaseAdActivity.facebookInterstitial = new InterstitialAd(RuntimeEnvironment.getApplication(), "id");

        RecyclerView list = picker(VideoUtils.slowmotionType);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] durations = new String[3];
        for (int i = 0; i < 3; i++) {
            durations[i] = ((TextView) row(list, i).findViewById(R.id.txtDuration)).getText().toString();
        }
        assertArrayEquals(new String[]{"00:03", "00:02", "00:01"}, durations);

        // The first row is three.mp4, so this pick copies that file.
        row(list, 0).findViewById(R.id.videoThumb).performClick();
        Intent trimmer = nextIntent();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(VideoUtils.slowmotionType, trimmer.getStringExtra(VideoUtils.editTypeKey));
        // The trimmer receives the copy as the intent's data URI, not the original file's path.
        assertEquals(Uri.fromFile(temp()), trimmer.getData());
        // A byte-for-byte match shows the whole file was copied.
        assertArrayEquals(Files.readAllBytes(newest.toPath()), Files.readAllBytes(temp().toPath()));
        // The progress shown during the copy must close once the trimmer is opened.
        waitFor("the progress to close", () -> !VideoUtils.progressDialog.isShowing());
    }

    @Test
    public void skipsOtherFormatsEmptyAndMissingVideosCompressOpensTheCompressorAndAFailedCopyOpensNothing() throws Exception {
        File mkv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.mkv");
        // An MKV file is made to show that files of other formats are not listed.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "1", mkv.getPath());
        addRow(VIDEOS, mkv, 1000, 400);
        // Only kept.mp4 qualifies: other.mkv is not MP4, empty.mp4 has a zero duration and
        // gone.mp4 does not exist.
        addRow(VIDEOS, TestMedia.video("empty.mp4", 1), 0, 300);
        addRow(VIDEOS, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4"), 1000, 200);
        File kept = TestMedia.video("kept.mp4", 1);
        addRow(VIDEOS, kept, 1000, 100);

        RecyclerView list = picker(VideoUtils.compressType);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.videoThumb).performClick();
        Intent compress = nextIntent();
        assertEquals(VideoCompressActivity.class.getName(), compress.getComponent().getClassName());
        // The compressor takes the temp path as a VideoPath string extra, unlike the trimmer's
        // data URI.
        assertEquals(temp().getPath(), compress.getStringExtra("VideoPath"));
        assertArrayEquals(Files.readAllBytes(kept.toPath()), Files.readAllBytes(temp().toPath()));

        // A copy that fails closes the progress and opens nothing.
        assertTrue(kept.delete());
        row(list, 0).findViewById(R.id.videoThumb).performClick();
        // The progress is shown before the copy starts, so it is already up right after the click.
        assertTrue(VideoUtils.progressDialog.isShowing());
        waitFor("the progress to close", () -> !VideoUtils.progressDialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
