/*
 * Drives MainActivity under Robolectric. Each test builds the screen after writing at most one
 * default preference, taps buttons or drawer rows, and reads the started intents in order from the
 * application's queue. Helpers check each intent: a screen with its edit type, a store page, or a
 * share chooser. later() advances the main looper clock between guarded taps, and settle() draws
 * the window so the drawer's slide can complete. The tests also cover the exit and rate dialogs,
 * repeated permission requests, and the ad objects chosen by preferences.
 */
package com.lorraria.slowmotionvideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorraria.slowmotionvideo.TestMedia;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.lorraria.slowmotionvideo.TestMedia.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's store page; the rate and share checks compare against it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.videoeditor.slowmotionvideo";

    /**
     * commit writes the value before setup runs onCreate, so the screen reads it. A null value
     * writes nothing, and any value that is not a Boolean is cast to Integer.
     */
    private static ActivityController<MainActivity> home(String key, Object value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value).commit();
        } else if (value != null) {
            edit.putInt(key, (Integer) value).commit();
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Lets the double-tap guard's second pass. */
    private static void later() {
        // Advances the main looper's clock by 1100 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The drawer slides as the screen is drawn. */
    private static void settle(Activity activity) {
        for (int i = 0; i < 2; i++) {
            later();
            // Each round advances the clock, draws the decor view into a 320x480 bitmap and runs
            // pending work; two rounds are used.
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void opens(Class<? extends Activity> screen, String editType) throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // For screens opened without an edit type, the extra is expected to be null.
        assertEquals(editType, intent.getStringExtra(VideoUtils.editTypeKey));
    }

    /** Taps a drawer row; each row also opens the drawer, which the menu button then closes. */
    private static void row(MainActivity main, int position) {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        RecyclerView menu = main.findViewById(R.id.drawerMenuRecyclerview);
        // The row's click target is its child view with id main, not the row itself.
        menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        main.findViewById(R.id.btnMenu).performClick();
        settle(main);
    }

    private static void store(String url) throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The view intent must go to the store app's package and carry the exact page as its data.
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(url, intent.getDataString());
    }

    private static void chooser() throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and the SEND intent's text must carry
        // the app's store page.
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    @Test
    public void buttonsDrawerAndCapturedVideoOpenTheirScreens() throws Exception {
        MainActivity main = home(null, null).get();
        main.findViewById(R.id.btnGallery).performClick();
        // The guarded taps are separated by later(); the rate and share taps follow the privacy
        // tap without a wait.
        opens(MyVideoActivity.class, VideoUtils.slowmotionType);
        later();
        main.findViewById(R.id.btnReverseVideo).performClick();
        opens(MyVideoActivity.class, VideoUtils.reverseType);
        later();
        main.findViewById(R.id.btnLoopVideo).performClick();
        opens(MyVideoActivity.class, VideoUtils.loopType);
        later();
        main.findViewById(R.id.btnMyCreation).performClick();
        opens(MyWorkVideoActivity.class, null);
        later();
        main.findViewById(R.id.btnPrivacyPolicy).performClick();
        opens(PrivacyPolicy.class, null);
        main.findViewById(R.id.btnRateApp).performClick();
        store(STORE);
        main.findViewById(R.id.btnShareApp).performClick();
        chooser();

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        main.findViewById(R.id.btnMenu).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        main.findViewById(R.id.btnMenu).performClick();
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // Rows 1 to 6 are tapped; row 0 is not.
        row(main, 1);
        opens(MyVideoActivity.class, VideoUtils.trimmerType);
        row(main, 2);
        opens(MyVideoActivity.class, VideoUtils.compressType);
        row(main, 3);
        store(STORE);
        row(main, 4);
        chooser();
        row(main, 5);
        store("https://play.google.com/store/apps/developer?id=Sample+Studio");
        row(main, 6);
        opens(PrivacyPolicy.class, null);

        File video = TestMedia.video("captured.mp4", 1);
        main.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(2, capture.requestCode);
        // The same start also sits in the application's queue of started intents, so it is drained
        // here before the trimmer's intent is read.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, nextIntent().getAction());
        // Returning RESULT_OK with the clip's file Uri leads the screen to open
        // VideoTrimmerActivity, with that Uri as data and the slow-motion type.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent trimmer = nextIntent();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(VideoUtils.slowmotionType, trimmer.getStringExtra(VideoUtils.editTypeKey));
        assertEquals(Uri.fromFile(video), trimmer.getData());
    }

    @Test
    public void backAsksWithTheExitDialog() throws Exception {
        MainActivity main = home(null, null).get();
        // Each back press shows the exit dialog. No thanks closes it and keeps the screen, rate
        // opens the store and closes it, and exit finishes the screen.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNothanks).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnRate).performClick();
        store(STORE);
        assertFalse(dialog.isShowing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogPermissionsOnEveryResumeAndTheDoubleTapGuard() throws Exception {
        home("ShowRateDialog", false);
        // With ShowRateDialog false, no dialog at all has been shown by the time setup returns.
        assertNull(ShadowDialog.getLatestDialog());
        home("ShowRateDialog", true);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.btnRate));

        ActivityController<MainActivity> controller = home(null, null);
        MainActivity main = controller.get();
        // Creating the screen asks for a set of permissions that includes the camera permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        controller.pause().resume();
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        // While any of these permissions is not granted, every resume asks again with a new
        // request.
        assertNotSame(asked, again);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller.pause().resume();
        // Once the four permissions are granted, resuming asks for nothing new.
        assertSame(again, shadowOf(main).getLastRequestedPermission());

        main.findViewById(R.id.btnGallery).performClick();
        opens(MyVideoActivity.class, VideoUtils.slowmotionType);
        // The queue is cleared so that the quick second tap can be seen starting nothing; after
        // later(), the same button works again.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.btnGallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        later();
        main.findViewById(R.id.btnGallery).performClick();
        opens(MyVideoActivity.class, VideoUtils.slowmotionType);
    }

    @Test
    public void noAdEverLoadsAndTheInterstitialFollowsFullscreenType() {
        // Banner types 1 and 2 both leave the banner view gone and the native container empty,
        // even after five seconds of looper time.
        for (int bannerType : new int[]{1, 2}) {
            MainActivity main = home("BannerType", bannerType).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(ViewGroup.GONE, main.findViewById(R.id.adView).getVisibility());
            assertEquals(0, ((ViewGroup) main.findViewById(R.id.native_banner_ad_container)).getChildCount());
        }
        for (int type = 0; type <= 2; type++) {
            // Both static interstitials are cleared first, so each pass sees only what its own
            // home() call created: types 0 and 1 set googleInterstitial, and type 2 sets only
            // facebookInterstitial.
            BaseAdActivity.googleInterstitial = null;
            BaseAdActivity.facebookInterstitial = null;
            home("FullscreenType", type);
            assertEquals(type < 2, BaseAdActivity.googleInterstitial != null);
            assertEquals(type == 2, BaseAdActivity.facebookInterstitial != null);
        }
    }
}
