/*
 * Drives the filter screen under Robolectric with a test clip passed as the VideoPath extra.
 * Picking a strip item must show the overlay, record the choice in VideoUtils.selectedFilter and
 * recolour the item names. Saving must either hand a FILTER file to the share screen or, with
 * nothing picked, only show a toast.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorraria.slowmotionvideo.TestMedia;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.lorraria.slowmotionvideo.TestMedia.probe;
import static com.lorraria.slowmotionvideo.TestMedia.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFilterActivityTest {
    @Before
    public void reset() {
        // Static fields outlive a single test, so each test resets the chosen filters and the
        // shared progress dialog to the same starting values.
        VideoUtils.selectedFilter = 0;
        VideoFilterActivity.selectedFilter = -1;
        VideoUtils.progressDialog = null;
    }

    private static VideoFilterActivity filterScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFilterActivity.class)
                .putExtra("VideoPath", TestMedia.video("clip.mp4", 2).getPath());
        VideoFilterActivity screen = Robolectric.buildActivity(VideoFilterActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, so the strip has bound its view
        // holders before a test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Reads the text colour of the name at a position. That position must already have a bound
     * view holder.
     */
    private static int nameColor(RecyclerView strip, int position) {
        return ((TextView) strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtFilterName)).getCurrentTextColor();
    }

    @Test
    public void picksAFilterHighlightsItAndSavesTheOverlaidVideo() throws Exception {
        VideoFilterActivity screen = filterScreen();
        RecyclerView strip = screen.findViewById(R.id.recycler_view);
        assertEquals(31, strip.getAdapter().getItemCount());

        // Clicking position 2 must select filter 2 and show the overlay image. Only that name
        // takes the selected colour, and position 0 keeps the plain colour.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.glitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.overlay_iv).getVisibility());
        assertEquals(2, VideoUtils.selectedFilter);
        assertEquals(screen.getColor(R.color.selected_filtercolor), nameColor(strip, 2));
        assertEquals(screen.getColor(R.color.black_mid), nameColor(strip, 0));

        // Save must start the share screen with a FILTER file and write the overlay as
        // fx_filter.PNG at 320 by 240 into the temp image dir. The progress dialog must be hidden
        // again afterwards.
        screen.findViewById(R.id.btnSave).performClick();
        File out = new File(next(VideoShareActivity.class).getIntent().getStringExtra("VideoPath"));
        assertTrue(out.getName().startsWith("FILTER") && out.length() > 0);
        assertEquals("320,240", probe(new File(VideoUtils.getTempImageDir(screen), "fx_filter.PNG"), "stream=width,height"));
        assertFalse(VideoUtils.progressDialog.isShowing());
    }

    @Test
    public void savingWithNoFilterOnlyToasts() throws Exception {
        VideoFilterActivity screen = filterScreen();
        // With no filter picked, save only toasts. The dialog is dereferenced, so it must exist
        // but be hidden, and no activity starts.
        screen.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please any Video Filter.", ShadowToast.getTextOfLatestToast());
        assertFalse(VideoUtils.progressDialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
