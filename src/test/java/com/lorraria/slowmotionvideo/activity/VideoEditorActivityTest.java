/*
 * Checks VideoEditorActivity, which takes a video path and offers loop, reverse, music, filter and
 * GIF actions. Loop and reverse show the shared progress dialog and hand a SPEED_ or REV_ file of
 * the same 2-second length to the share screen, then finish. Music, filter and GIF open their
 * screens with the same video; music also gets its length in whole seconds, after the VideoView's
 * prepared callback has been fired by hand. A file that is not video, or does not exist, closes
 * the dialog, starts nothing and keeps the editor open. reset clears the dialog and the static
 * instance before each test.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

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

import static com.lorraria.slowmotionvideo.TestMedia.seconds;
import static com.lorraria.slowmotionvideo.TestMedia.next;
import static com.lorraria.slowmotionvideo.TestMedia.nextIntent;
import static com.lorraria.slowmotionvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    @Before
    public void reset() {
        VideoUtils.progressDialog = null;
        // The static instance is cleared so an editor from an earlier test is not seen by this
        // one.
        VideoEditorActivity.instance = null;
    }

    private static VideoEditorActivity editor(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class).putExtra("VideoPath", path);
        return Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
    }

    /**
     * Reads the path given to the share screen, requires the given prefix and a non-empty file,
     * and checks that the dialog has closed.
     */
    private static File shared(String name) throws Exception {
        File out = new File(next(VideoShareActivity.class).getIntent().getStringExtra("VideoPath"));
        assertTrue(out.getName(), out.getName().startsWith(name) && out.length() > 0);
        assertFalse(VideoUtils.progressDialog.isShowing());
        return out;
    }

    @Test
    public void loopScalesReversesJoinsAndDoublesTheSpeedThenShares() throws Exception {
        VideoEditorActivity editor = editor(TestMedia.video("clip.mp4", 2).getPath());
        editor.findViewById(R.id.btnLoopVideo).performClick();
        assertTrue(VideoUtils.progressDialog.isShowing());
        // The loop button's result carries the SPEED_ prefix and is written to the temp video
        // directory.
        File out = shared("SPEED_");
        assertEquals(VideoUtils.getTempVideoDir(editor), out.getParentFile());
        // The result is expected to last as long as the 2-second input, within 0.3 s.
        assertEquals(2.0, seconds(out), 0.3);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void reverseSharesTheReversedVideo() throws Exception {
        VideoEditorActivity editor = editor(TestMedia.video("clip.mp4", 2).getPath());
        editor.findViewById(R.id.btnReverseVideo).performClick();
        assertTrue(VideoUtils.progressDialog.isShowing());
        File out = shared("REV_");
        assertEquals(2.0, seconds(out), 0.3);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void musicFilterAndGifButtonsOpenTheirScreensWithTheVideo() throws Exception {
        File video = TestMedia.video("clip.mp4", 2);
        VideoEditorActivity editor = editor(video.getPath());
        // A real player is prepared on the 2-second clip and passed to the VideoView's prepared
        // listener before the music button is pressed, since its intent must carry VIDEO_SECONDS
        // of 2.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf((VideoView) editor.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(player);

        editor.findViewById(R.id.btnMusicVideo).performClick();
        Intent music = nextIntent();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(video.getPath(), music.getStringExtra("VideoPath"));
        // The length is a long extra; -1 as the default makes a missing extra fail.
        assertEquals(2L, music.getLongExtra("VIDEO_SECONDS", -1));

        editor.findViewById(R.id.btnFilterVideo).performClick();
        Intent filter = nextIntent();
        assertEquals(VideoFilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(video.getPath(), filter.getStringExtra("VideoPath"));

        editor.findViewById(R.id.btnVideoGif).performClick();
        Intent gif = nextIntent();
        assertEquals(VideoToGIFTrimmerActivity.class.getName(), gif.getComponent().getClassName());
        // The GIF screen receives the video as a file data URI, not as a VideoPath extra.
        assertEquals(Uri.fromFile(video), gif.getData());
    }

    @Test
    public void aFailingFfmpegCommandClosesTheDialogAndOpensNothing() throws Exception {
        File notVideo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.mp4");
        Files.writeString(notVideo.toPath(), "not a video");
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.mp4").getPath();
        // Each case pairs an input that FFmpeg cannot process with the button that runs it: a text
        // file for loop and a missing path for reverse.
        Object[][] cases = {{notVideo.getPath(), R.id.btnLoopVideo}, {missing, R.id.btnReverseVideo}};
        for (Object[] c : cases) {
            VideoEditorActivity editor = editor((String) c[0]);
            editor.findViewById((Integer) c[1]).performClick();
            assertTrue(VideoUtils.progressDialog.isShowing());
            waitFor("dialog closed", () -> !VideoUtils.progressDialog.isShowing());
            // Nothing is opened after the failure, and the editor stays open below.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertFalse(editor.isFinishing());
        }
    }
}
