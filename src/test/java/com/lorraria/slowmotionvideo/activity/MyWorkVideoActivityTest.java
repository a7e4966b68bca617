package com.lorraria.slowmotionvideo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

    /** The grid's row for a file, once the grid is laid out. */
    private static View cell(GridView grid, File file) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 480);
        for (int i = 0; i < grid.getCount(); i++) {
            if (file.equals(grid.getAdapter().getItem(i))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(file + " not shown");
    }

    private static void opensShare(GridView grid, File file, boolean gif) throws InterruptedException {
        cell(grid, file).findViewById(R.id.imgThumbnail).performClick();
        Intent share = nextIntent();
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(file.getPath(), share.getStringExtra("VideoPath"));
        assertTrue(share.getBooleanExtra("SAVED", false));
        assertEquals(gif, share.getBooleanExtra(VideoUtils.gifType, !gif));
    }

    private static void delete(GridView grid, File file, int button, String label) {
        cell(grid, file).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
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
        assertEquals(2, grid.getCount());
        opensShare(grid, video, false);
        opensShare(grid, gif, true);

        delete(grid, gif, DialogInterface.BUTTON_NEGATIVE, "cancel");
        assertTrue(gif.exists());
        assertEquals(2, grid.getCount());
        delete(grid, gif, DialogInterface.BUTTON_POSITIVE, "Delete");
        assertFalse(gif.exists());
        assertEquals(1, grid.getCount());
        assertTrue(video.exists());
    }
}
