/*
 * Checks that the GIF trimmer caps the selected span at five seconds. It must hand a GIF to the
 * share screen with the gifType flag set, then finish.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.lorraria.slowmotionvideo.TestMedia.next;
import static com.lorraria.slowmotionvideo.TestMedia.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoToGIFTrimmerActivityTest {
    @Test
    public void turnsAtMostFiveSecondsIntoAGifAndSharesIt() throws Exception {
        File input = video("clip.mp4", 8);
        // The video is passed both as the VideoPath extra and as the data URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToGIFTrimmerActivity.class)
                .putExtra("VideoPath", input.getPath()).setData(Uri.fromFile(input));
        VideoToGIFTrimmerActivity gifMaker = Robolectric.buildActivity(VideoToGIFTrimmerActivity.class, intent).setup().get();
        SeekBar start = gifMaker.findViewById(R.id.trimStart);
        SeekBar end = gifMaker.findViewById(R.id.trimEnd);
        // The end starts at 5000 ms, the cap. Moving it to 7000 drags the start to 2000, so the
        // span stays 5000.
        assertEquals(5000, end.getProgress());
        end.setProgress(7000);
        assertEquals(2000, start.getProgress());

        // The saved file must be a real GIF: its name ends in .gif and its first four bytes are
        // the GIF8 signature.
        gifMaker.findViewById(R.id.btnTrimSave).performClick();
        VideoShareActivity share = next(VideoShareActivity.class);
        File gif = new File(share.getIntent().getStringExtra("VideoPath"));
        assertTrue(gif.getName().endsWith(".gif"));
        assertEquals("GIF8", new String(Files.readAllBytes(gif.toPath()), 0, 4));
        assertTrue(share.getIntent().getBooleanExtra(VideoUtils.gifType, false));
        assertTrue(gifMaker.isFinishing());
    }
}
