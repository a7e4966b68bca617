/*
 * Tests the speed screen, which gets its video as the intent data URI. Each speed button sets the
 * preview rate and shows only its own selected icon. Saving hands a SPEED_ file to the editor, or
 * the input path itself at normal speed with no processing. A recreated screen keeps its video and
 * rate.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import net.protyposis.android.mediaplayer.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.lorraria.slowmotionvideo.TestMedia.seconds;
import static com.lorraria.slowmotionvideo.TestMedia.next;
import static com.lorraria.slowmotionvideo.TestMedia.video;
import static com.lorraria.slowmotionvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoSpeedActivityTest {
    @Before
    public void reset() {
        // The dialog is static. Clearing it lets the normal-speed test show that no progress
        // dialog was created.
        VideoUtils.progressDialog = null;
    }

    /**
     * Builds and sets up the screen with the video as a file URI. The controller is kept where a
     * test recreates the activity.
     */
    private static ActivityController<VideoSpeedActivity> controller(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSpeedActivity.class).setData(Uri.fromFile(video));
        return Robolectric.buildActivity(VideoSpeedActivity.class, intent).setup();
    }

    private static VideoSpeedActivity start(File video) {
        return controller(video).get();
    }

    @Test
    public void previewsEachSpeedAndSavesTheChangedSpeedForTheEditor() throws Exception {
        File input = video("speed.mp4", 4);
        VideoSpeedActivity speed = start(input);
        VideoView preview = speed.findViewById(R.id.vv);
        // Playback starts asynchronously, so the test waits until the preview reports playing.
        waitFor("playing", preview::isPlaying);

        int[] buttons = {R.id.btnMinus4X, R.id.btnMinus2X, R.id.btnNormal, R.id.btnPlus2X, R.id.btnPlus4X};
        int[] selected = {R.drawable.ic_4x_selected, R.drawable.ic_2x_selected, R.drawable.ic_x_selected, R.drawable.ic_2xm_selected, R.drawable.ic_4xm_selected};
        // Preview rates per button, slowest first. The 4X buttons preview at 0.5 and 2, the 2X
        // buttons at 0.75 and 1.5.
        float[] speeds = {0.5f, 0.75f, 1f, 1.5f, 2f};
        for (int i = 0; i < buttons.length; i++) {
            ImageView button = speed.findViewById(buttons[i]);
            button.performClick();
            assertEquals(speeds[i], preview.getPlaybackSpeed(), 0.001);
            assertEquals(selected[i], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        // After the other buttons were clicked, the slowest shows its unselected icon, so only one
        // button is selected at a time.
        ImageView slowest = speed.findViewById(R.id.btnMinus4X);
        assertEquals(R.drawable.ic_4x_unselected, shadowOf(slowest.getDrawable()).getCreatedFromResId());

        // With the fastest button chosen last, the saved SPEED_ file must last about 1.0 s (within
        // 0.3), and the speed screen finishes.
        speed.findViewById(R.id.btnSave).performClick();
        VideoEditorActivity editor = next(VideoEditorActivity.class);
        File out = new File(editor.getIntent().getStringExtra("VideoPath"));
        assertTrue(out.getName().startsWith("SPEED_"));
        assertEquals(1.0, seconds(out), 0.3);
        assertTrue(speed.isFinishing());
    }

    @Test
    public void normalSpeedHandsTheSameFileOverWithoutFfmpeg() throws Exception {
        File input = video("same.mp4", 2);
        long size = input.length();
        VideoSpeedActivity speed = start(input);
        // Going to 1.5x and back to normal leaves normal selected. Save then passes the input path
        // on unchanged in size, and no progress dialog is created.
        speed.findViewById(R.id.btnPlus2X).performClick();
        speed.findViewById(R.id.btnNormal).performClick();
        speed.findViewById(R.id.btnSave).performClick();

        VideoEditorActivity editor = next(VideoEditorActivity.class);
        assertEquals(input.getPath(), editor.getIntent().getStringExtra("VideoPath"));
        assertEquals(size, input.length());
        assertNull(VideoUtils.progressDialog);
    }

    @Test
    public void aRecreatedScreenKeepsItsVideoAndPreviewSpeed() throws Exception {
        ActivityController<VideoSpeedActivity> controller = controller(video("kept.mp4", 2));
        controller.get().findViewById(R.id.btnPlus2X).performClick();
        // Recreating after picking 1.5x must keep the preview at 1.5x with the same video. Back
        // then finishes the screen.
        VideoSpeedActivity speed = controller.recreate().get();
        VideoView preview = speed.findViewById(R.id.vv);
        waitFor("playing", preview::isPlaying);
        assertEquals(1.5f, preview.getPlaybackSpeed(), 0.001);
        speed.findViewById(R.id.btnBack).performClick();
        assertTrue(speed.isFinishing());
    }
}
