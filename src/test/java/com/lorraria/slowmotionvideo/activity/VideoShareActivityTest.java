/*
 * Checks the share screen for a video and for a GIF. Saving copies the file once into the
 * slow-motion folder with a media row and reports the outcome as on-screen text. The share buttons
 * send a chooser or a store link. Back finishes the editor screens held in static instance fields
 * and deletes temporary files. Helpers build the screen from a path plus the gifType flag and
 * search the view tree for a message.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import static com.lorraria.slowmotionvideo.TestMedia.nextIntent;
import static com.lorraria.slowmotionvideo.TestMedia.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoShareActivityTest {
    private File files;

    @Before
    public void setUp() {
        // Clears the static editor instances, so a back press in one test does not act on
        // activities left by another. files is the external files dir where test media is placed.
        TestMedia.registerMediaStore();
        VideoEditorActivity.instance = null;
        VideoToGIFTrimmerActivity.instance = null;
        files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /**
     * Copies a made clip into the files dir as clip.mp4. The share test expects its content URI to
     * end in that name.
     */
    private File video() throws Exception {
        File video = new File(files, "clip.mp4");
        Files.copy(TestMedia.video("made.mp4", 1).toPath(), video.toPath());
        TestMedia.describe(video, 1000);
        return video;
    }

    private static VideoShareActivity share(File file, boolean gif) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoShareActivity.class)
                .putExtra("VideoPath", file.getPath()).putExtra(VideoUtils.gifType, gif);
        return Robolectric.buildActivity(VideoShareActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the message exactly. It
     * stops at the first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void savesOnceIntoTheSlowmotionFolderWithAMediaRowAfterAFailedCopy() throws Exception {
        File video = video();
        VideoShareActivity screen = share(video, false);
        View decor = screen.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoview).getVisibility());
        File dir = VideoUtils.getSlowmotionDir(screen);

        // A copy that fails says so and may be tried again.
        File away = new File(files, "away.mp4");
        // The source is renamed away so the copy cannot read it. The folder must stay empty until
        // the source is renamed back.
        assertTrue(video.renameTo(away));
        screen.findViewById(R.id.btnShareDownlaod).performClick();
        // Saving reports through on-screen text, so the test waits for the message instead of
        // checking straight after the click.
        waitFor("File Not Saved", () -> shows(decor, "File Not Saved"));
        assertEquals(0, dir.listFiles().length);
        assertTrue(away.renameTo(video));

        screen.findViewById(R.id.btnShareDownlaod).performClick();
        waitFor("File Saved", () -> shows(decor, "File Saved"));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // A successful save leaves exactly one VID_<digits>.mp4 file, byte for byte the source. It
        // also leaves one media store row whose DATA column is that file's path.
        assertTrue(saved[0].getName(), saved[0].getName().matches("VID_\\d+\\.mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved[0].toPath()));
        try (Cursor row = screen.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{saved[0].getPath()}, null)) {
            assertEquals(1, row.getCount());
        }

        // A third click must not copy again: it reports Video Already Saved, and the folder still
        // holds one file.
        screen.findViewById(R.id.btnShareDownlaod).performClick();
        waitFor("Video Already Saved", () -> shows(decor, "Video Already Saved"));
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void sharesThroughTheChooserOrOpensTheStoreForAMissingApp() throws Exception {
        VideoShareActivity screen = share(video(), false);
        screen.findViewById(R.id.btnShare).performClick();
        // Share wraps an ACTION_SEND of type video/mp4 in a chooser, with the file given as a
        // content URI rather than a file path.
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.parse("content://com.videoeditor.slowmotionvideo/files/clip.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        int[] buttons = {R.id.btnShareWhatsApp, R.id.btnShareFacebook, R.id.btnShareInstagram};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        // None of these apps is installed under Robolectric, so each app button is expected to
        // open the store page of its package.
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent store = nextIntent();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + apps[i], store.getDataString());
        }
    }

    @Test
    public void aGifShowsThroughGlideAndBackClosesTheEditorsAndEmptiesTempFiles() throws Exception {
        // Builds a one-second 160x120 GIF at 5 frames a second with ffmpeg from the lavfi test
        // source.
        File gif = new File(files, "anim.gif");
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=5", "-t", "1", gif.getPath());
        // Three marker files show which files back deletes: muteAudio.m4a and leftover.mp4 in the
        // files dir, and a saved VID_1.mp4 in the slow-motion folder.
        File mute = new File(files, "muteAudio.m4a");
        File leftover = new File(files, "leftover.mp4");
        Files.write(mute.toPath(), new byte[]{1});
        Files.write(leftover.toPath(), new byte[]{1});
        File saved = new File(VideoUtils.getSlowmotionDir(RuntimeEnvironment.getApplication()), "VID_1.mp4");
        Files.write(saved.toPath(), new byte[]{1});
        // The editor screens are only built, not started. Back must still mark each static
        // instance as finishing.
        Activity editor = VideoEditorActivity.instance = Robolectric.buildActivity(VideoEditorActivity.class).get();
        Activity gifTrimmer = VideoToGIFTrimmerActivity.instance = Robolectric.buildActivity(VideoToGIFTrimmerActivity.class).get();

        VideoShareActivity screen = share(gif, true);
        ImageView gifView = screen.findViewById(R.id.gif1);
        // Glide loads the GIF asynchronously, so the test waits for a drawable. For a GIF the
        // video view is gone.
        waitFor("the gif", () -> gifView.getDrawable() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.videoview).getVisibility());

        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(editor.isFinishing());
        assertTrue(gifTrimmer.isFinishing());
        // Back deletes leftover.mp4 and the GIF but keeps muteAudio.m4a and the file in the
        // slow-motion folder.
        assertTrue(mute.exists());
        assertFalse(leftover.exists());
        assertFalse(gif.exists());
        assertTrue(saved.exists());
    }
}
