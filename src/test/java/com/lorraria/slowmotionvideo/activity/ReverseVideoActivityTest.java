/*
 * Runs both reverse buttons of ReverseVideoActivity on a 2-second clip and checks the file handed
 * to the share screen. The result must be a non-empty REV_ file in the temp video directory,
 * lasting 2 s within 0.3 s. It must have only a video stream for the plain button, or video then
 * audio for the with-audio button. The progress dialog must be closed and the screen finishing.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;

import com.lorraria.slowmotionvideo.TestMedia;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.lorraria.slowmotionvideo.TestMedia.probe;
import static com.lorraria.slowmotionvideo.TestMedia.seconds;
import static com.lorraria.slowmotionvideo.TestMedia.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReverseVideoActivityTest {

    @Test
    public void reverseWithoutAndWithAudioSharesTheReversedVideo() throws Exception {
        File video = TestMedia.video("clip.mp4", 2);
        // A fresh activity is built for each button because the previous one finishes after
        // sharing.
        for (int button : new int[]{R.id.btnReverse, R.id.btnReverseWithAudio}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReverseVideoActivity.class).putExtra("VideoPath", video.getPath());
            ReverseVideoActivity screen = Robolectric.buildActivity(ReverseVideoActivity.class, intent).setup().get();
            screen.findViewById(button).performClick();
            File out = new File(next(VideoShareActivity.class).getIntent().getStringExtra("VideoPath"));
            assertTrue(out.getName().startsWith("REV_") && out.length() > 0);
            assertEquals(VideoUtils.getTempVideoDir(screen), out.getParentFile());
            // The plain button drops the audio stream and the with-audio button keeps it after the
            // video.
            assertEquals(button == R.id.btnReverse ? "video" : "video\naudio", probe(out, "stream=codec_type"));
            assertEquals(2.0, seconds(out), 0.3);
            assertFalse(VideoUtils.progressDialog.isShowing());
            assertTrue(screen.isFinishing());
        }
    }
}
