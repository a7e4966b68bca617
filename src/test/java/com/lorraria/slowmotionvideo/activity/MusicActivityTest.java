package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraria.slowmotionvideo.TestMedia;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.model.AudioItem;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.lorraria.slowmotionvideo.TestMedia.probe;
import static com.lorraria.slowmotionvideo.TestMedia.seconds;
import static com.lorraria.slowmotionvideo.TestMedia.addRow;
import static com.lorraria.slowmotionvideo.TestMedia.next;
import static com.lorraria.slowmotionvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    private static String text(MusicActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void picksATrackSetsTheVideosSpanAndSavesItUnderTheVideo() throws Exception {
        TestMedia.registerMediaStore();
        File track = TestMedia.audio("tone.mp3", 10);
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track, 10000, 3);
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track, 0, 2);
        addRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(track.getParentFile(), "gone.mp3"), 5000, 1);
        File video = TestMedia.video("clip.mp4", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtra("VideoPath", video.getPath()).putExtra("VIDEO_SECONDS", 3L);
        MusicActivity screen = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();

        ListView list = screen.findViewById(R.id.listview);
        waitFor("tracks", () -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(track.getPath(), ((AudioItem) list.getAdapter().getItem(0)).getPath());
        assertFalse(VideoUtils.progressDialog.isShowing());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tone.mp3", text(screen, R.id.txtAudioName));
        assertEquals("00:00", text(screen, R.id.txtStartDuration));
        assertEquals("00:03", text(screen, R.id.txtEndDuration));

        screen.findViewById(R.id.btnSave).performClick();
        File out = new File(next(VideoShareActivity.class).getIntent().getStringExtra("VideoPath"));
        assertTrue(out.getName().startsWith("AUD_VID_") && out.exists());
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        assertEquals(3.0, seconds(out), 0.3);
        assertFalse(VideoUtils.progressDialog.isShowing());
        assertTrue(screen.isFinishing());
    }
}
