/*
 * Checks the screen of saved work, which lists files from the slow-motion output directory in a
 * grid. The test puts an MP4 and a GIF there, opens MyWorkVideoActivity, and taps each thumbnail
 * with real touch events; it expects the share screen to open for that file with SAVED set and the
 * GIF flag matching the file. It then uses each file's delete button and its confirmation dialog:
 * cancel keeps the file, Delete removes it and shrinks the grid. The helpers find a file's cell
 * among the grid's visible children and drain the main looper so queued UI work is done before the
 * next assertion.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.lorraria.slowmotionvideo.TestMedia;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.lorraria.slowmotionvideo.TestMedia.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorkVideoActivityTest {

    /** The grid's row for a file, as the visible screen laid it out. */
    private static View cell(GridView grid, File file) {
        // Idling first lets the grid catch up with earlier changes, such as a deletion, before its
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child views are counted from the first visible position, so a child's adapter
            // position is that position plus its child index.
            if (file.equals(grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i))) {
                return grid.getChildAt(i);
            }
        }
        // Only cells on screen are searched, so a file scrolled out of view fails here as well as
        // one not listed.
        throw new AssertionError(file + " not shown");
    }

    /** A finger's tap at the centre of the view, through the screen's window. */
    private static void tap(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A tap on a view of zero size could not land inside it, so that case fails here rather
        // than as a missing share intent.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up use the same timestamp, so the pair reads as a quick tap rather than a long
        // press.
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            // Going through dispatchTouchEvent rather than performClick means a view covering the
            // thumbnail, or a parent that takes the touch, would stop the click.
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void opensShare(Activity screen, GridView grid, File file, boolean gif) throws InterruptedException {
        tap(screen, cell(grid, file).findViewById(R.id.imgThumbnail));
        Intent share = nextIntent();
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(file.getPath(), share.getStringExtra("VideoPath"));
        assertTrue(share.getBooleanExtra("SAVED", false));
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(gif, share.getBooleanExtra(VideoUtils.gifType, !gif));
    }

    private static void delete(GridView grid, File file, int button, String label) {
        cell(grid, file).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The label checks that the intended button is pressed: the negative button reads cancel,
        // the positive one Delete.
        assertEquals(label, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsSavedFilesOpensThemInShareAndDeletesAfterConfirming() throws Exception {
        File dir = VideoUtils.getSlowmotionDir(RuntimeEnvironment.getApplication());
        File video = new File(dir, "VID_1.mp4");
        Files.copy(TestMedia.video("saved.mp4", 1).toPath(), video.toPath());
        File gif = new File(dir, "GIF_2.gif");
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=5", "-t", "1", gif.getPath());

        MyWorkVideoActivity screen = Robolectric.buildActivity(MyWorkVideoActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        // Both the MP4 and the GIF appear in the grid.
        assertEquals(2, grid.getCount());
        opensShare(screen, grid, video, false);
        opensShare(screen, grid, gif, true);

        // Cancel must leave the file and the grid count alone; only Delete afterwards removes the
        // GIF and leaves the video.
        delete(grid, gif, DialogInterface.BUTTON_NEGATIVE, "cancel");
        assertTrue(gif.exists());
        assertEquals(2, grid.getCount());
        delete(grid, gif, DialogInterface.BUTTON_POSITIVE, "Delete");
        assertFalse(gif.exists());
        assertEquals(1, grid.getCount());
        assertTrue(video.exists());
    }
}
