/*
 * Opens LoopVideoActivity on a two-second ffmpeg clip whose name contains a space and taps loop
 * twice in a row. It checks that the second tap left the same progress dialog in place. It then
 * checks that a VideoShareActivity opens with a SPEED_ output in the temp video directory, and
 * that the dialog is closed and the screen is finishing.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lorraria.slowmotionvideo.TestMedia;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.lorraria.slowmotionvideo.TestMedia.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoopVideoActivityTest {
    @Test
    public void loopExportsAPathWithASpaceThroughTheChainAndSharesAndASecondQuickTapStartsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoopVideoActivity.class)
                .putExtra("VideoPath", TestMedia.video("holiday clip.mp4", 2).getPath());
        LoopVideoActivity screen = Robolectric.buildActivity(LoopVideoActivity.class, intent).setup().get();
        View loop = screen.findViewById(R.id.btnLoopVideo);
        loop.performClick();
        Dialog progress = VideoUtils.progressDialog;
        assertTrue(progress.isShowing());
        loop.performClick();
        // If the second tap made its own dialog, it would replace this static field.
        assertSame(progress, VideoUtils.progressDialog);

        // next waits for the start, checks that its class matches and builds that screen.
        File out = new File(next(VideoShareActivity.class).getIntent().getStringExtra("VideoPath"));
        assertTrue(out.getName().startsWith("SPEED_") && out.length() > 0);
        assertEquals(VideoUtils.getTempVideoDir(screen), out.getParentFile());
        assertFalse(progress.isShowing());
        assertTrue(screen.isFinishing());
    }
}
