/*
 * Checks VideoCompressActivity, which compresses a video from the temp directory at one of three
 * qualities and hands the result to the share screen. For each of the low, medium and high
 * buttons, a fresh temp copy of a 4-second source is compressed. Each must give a COMP_ file
 * larger than the previous button's result and smaller than the source, a percentage progress
 * text, a closed dialog and a deleted input copy. An unreadable input must close the dialog, start
 * nothing and leave the screen open.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;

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

import static com.lorraria.slowmotionvideo.TestMedia.next;
import static com.lorraria.slowmotionvideo.TestMedia.video;
import static com.lorraria.slowmotionvideo.TestMedia.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressActivityTest {
    @Before
    public void reset() {
        // Cleared before each test so a dialog left by an earlier test cannot satisfy the checks
        // below.
        VideoUtils.progressDialog = null;
    }

    private static VideoCompressActivity start(File copy) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompressActivity.class)
                .putExtra(VideoUtils.editTypeKey, VideoUtils.compressType).putExtra("VideoPath", copy.getPath());
        return Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
    }

    private static File temp(String name) {
        return new File(VideoUtils.getTempVideoDir(RuntimeEnvironment.getApplication()), name);
    }

    @Test
    public void eachQualityWritesASmallerFileAndSharesIt() throws Exception {
        File source = video("source.mp4", 4);
        int[] buttons = {R.id.btnLowCompressVideo, R.id.btnMidiumCompressVideo, R.id.btnHighCompressVideo};
        // Starts at 0 so the first, lowest quality only needs a non-empty output.
        long previous = 0;
        for (int button : buttons) {
            File copy = temp("pick.mp4");
            // A fresh copy each round because the screen deletes its input, as asserted at the end
            // of the loop.
            Files.copy(source.toPath(), copy.toPath());
            VideoCompressActivity compress = start(copy);
            compress.findViewById(button).performClick();

            VideoShareActivity share = next(VideoShareActivity.class);
            File out = new File(share.getIntent().getStringExtra("VideoPath"));
            assertTrue(out.getName().startsWith("COMP_"));
            // The failure message shows both sizes; each quality must beat the previous one yet
            // stay under the source.
            assertTrue(out.length() + " vs " + previous, out.length() > previous && out.length() < source.length());
            previous = out.length();
            // Matches text such as 100 %: digits, one space and a percent sign.
            assertTrue(VideoUtils.progressText.getText().toString().matches("\\d+ %"));
            assertFalse(VideoUtils.progressDialog.isShowing());
            assertFalse(copy.exists());
        }
    }

    @Test
    public void anUnreadableInputClosesTheDialogAndOpensNothing() throws Exception {
        File broken = temp("broken.mp4");
        Files.writeString(broken.toPath(), "not a video");
        VideoCompressActivity compress = start(broken);
        compress.findViewById(R.id.btnLowCompressVideo).performClick();
        assertTrue(VideoUtils.progressDialog.isShowing());
        waitFor("dialog closes", () -> !VideoUtils.progressDialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A failed compression leaves the screen open.
        assertFalse(compress.isFinishing());
    }
}
