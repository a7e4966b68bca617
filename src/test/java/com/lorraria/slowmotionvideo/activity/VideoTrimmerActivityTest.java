/*
 * Tests the trimmer for each edit type given by the editTypeKey extra, with the start and end bars
 * in milliseconds. Each type caps the span and opens its own next screen with a TRIM_ file.
 * Keeping the whole of a short video passes the input on unchanged, and cancel finishes the
 * screen.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.lorraria.slowmotionvideo.TestMedia.seconds;
import static com.lorraria.slowmotionvideo.TestMedia.describe;
import static com.lorraria.slowmotionvideo.TestMedia.next;
import static com.lorraria.slowmotionvideo.TestMedia.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerActivityTest {
    /**
     * Edit types in the order every test indexes them: trim, reverse, loop, slow motion.
     */
    private static final String[] TYPES = {VideoUtils.trimmerType, VideoUtils.reverseType, VideoUtils.loopType, VideoUtils.slowmotionType};

    @Before
    public void reset() {
        VideoUtils.progressDialog = null;
    }

    private static VideoTrimmerActivity start(File video, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class)
                .putExtra(VideoUtils.editTypeKey, type).setData(Uri.fromFile(video));
        return Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
    }

    private static SeekBar bar(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void savesTheCutRangeAndOpensTheScreenOfEachType() throws Exception {
        Class<?>[] screens = {VideoShareActivity.class, ReverseVideoActivity.class, LoopVideoActivity.class, VideoSpeedActivity.class};
        // For each type, cutting 1000 to 3000 ms must give a TRIM_ file of about 2.0 s. The input
        // must be deleted and the trimmer must finish.
        for (int i = 0; i < TYPES.length; i++) {
            File input = video("in" + i + ".mp4", 4);
            VideoTrimmerActivity trimmer = start(input, TYPES[i]);
            bar(trimmer, R.id.trimStart).setProgress(1000);
            bar(trimmer, R.id.trimEnd).setProgress(3000);
            trimmer.findViewById(R.id.btnTrimSave).performClick();

            @SuppressWarnings("unchecked")
            Activity screen = next((Class<Activity>) screens[i]);
            Intent intent = screen.getIntent();
            // Slow motion opens the speed screen, which takes the file as intent data. The other
            // screens take the VideoPath extra.
            File cut = new File(i == 3 ? intent.getData().getPath() : intent.getStringExtra("VideoPath"));
            assertTrue(cut.getName(), cut.getName().startsWith("TRIM_") && cut.exists());
            assertEquals(2.0, seconds(cut), 0.3);
            assertFalse(input.exists());
            assertTrue(trimmer.isFinishing());
        }
    }

    @Test
    public void theSpanStaysWithinTheTypesMaximumAndTheEndsDragEachOther() throws Exception {
        File input = video("long.mp4", 1);
        // The input is described as 250000 ms long, longer than every cap. So the end starts at
        // each type's maximum: 200000 for trim, 60000 for reverse, 15000 for loop and 30000 for
        // slow motion.
        describe(input, 250000);
        int[] maxima = {200000, 60000, 15000, 30000};
        for (int i = 0; i < TYPES.length; i++) {
            VideoTrimmerActivity trimmer = start(input, TYPES[i]);
            assertEquals(0, bar(trimmer, R.id.trimStart).getProgress());
            assertEquals(maxima[i], bar(trimmer, R.id.trimEnd).getProgress());
        }
        VideoTrimmerActivity loop = start(input, VideoUtils.loopType);
        SeekBar startBar = bar(loop, R.id.trimStart);
        SeekBar endBar = bar(loop, R.id.trimEnd);
        // Loop caps the span at 15000. Start 10000 leaves the end at 15000, and end 40000 pulls
        // the start to 25000. Start 5000 then pulls the end to 20000, and end 2000, below the
        // start, pulls the start to 2000.
        startBar.setProgress(10000);
        assertEquals(15000, endBar.getProgress());
        endBar.setProgress(40000);
        assertEquals(25000, startBar.getProgress());
        startBar.setProgress(5000);
        assertEquals(20000, endBar.getProgress());
        endBar.setProgress(2000);
        assertEquals(2000, startBar.getProgress());
    }

    @Test
    public void keepingAWholeSmallVideoHandsTheOriginalOnAndCancelGoesBack() throws Exception {
        File input = video("whole.mp4", 3);
        VideoTrimmerActivity trimmer = start(input, VideoUtils.trimmerType);
        // Saving with the default whole range of a clip shorter than the cap passes the input path
        // on and keeps the input. No TRIM_ file is written; list gives null if the dir does not
        // exist.
        trimmer.findViewById(R.id.btnTrimSave).performClick();
        VideoShareActivity share = next(VideoShareActivity.class);
        assertEquals(input.getPath(), share.getIntent().getStringExtra("VideoPath"));
        assertTrue(input.exists());
        String[] made = trimmer.getExternalFilesDir(null).list((dir, name) -> name.startsWith("TRIM_"));
        assertEquals(0, made == null ? 0 : made.length);

        // Cancel finishes the trimmer, and the input file is expected to be deleted.
        VideoTrimmerActivity cancelled = start(input, VideoUtils.loopType);
        cancelled.findViewById(R.id.btnTrimCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertFalse(input.exists());
    }
}
