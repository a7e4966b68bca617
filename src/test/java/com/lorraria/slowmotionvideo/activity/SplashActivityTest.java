/*
 * Checks the splash screen, which fetches settings from a URL, stores them in default
 * SharedPreferences and shows continue, redirect or privacy controls. Each launch serves a
 * settings.json and logo.png from a temporary folder through SettingsServer on the port of the
 * settings.url system property, then builds SplashActivity. The cases are: settings stored and
 * continue opening home; a redirect panel with the served logo whose download button opens the
 * store; offline with a toast and nothing stored; a non-JSON body or a 404 falling back to default
 * ad values; and the privacy button. stopServer runs after each test so the next launch can use
 * the same port.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.videoeditor.slowmotionvideo.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import server.SettingsServer;

import static com.lorraria.slowmotionvideo.TestMedia.next;
import static com.lorraria.slowmotionvideo.TestMedia.nextIntent;
import static com.lorraria.slowmotionvideo.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SettingsServer server;

    /** With no settings the server answers 404. */
    private SplashActivity launch(String settingsJson) throws Exception {
        // With null no settings file is written, which gives the 404 case.
        if (settingsJson != null) {
            Files.writeString(new File(folder.getRoot(), "settings.json").toPath(), settingsJson);
        }
        // The logo is served on every launch because the redirect test loads it from this same
        // server.
        Files.copy(new File("stubs/settings/logo.png").toPath(), new File(folder.getRoot(), "logo.png").toPath());
        // The port comes from settings.url so the app's request reaches this server.
        server = SettingsServer.start(folder.getRoot(), URI.create(System.getProperty("settings.url")).getPort());
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesTheServersSettingsThenContinueOpensHome() throws Exception {
        SplashActivity splash = launch("{\"BannerType\":2,\"FullscreenType\":1,\"Priority\":5,\"ShowRateDialog\":true,\"RedirectApp\":false}");
        View cont = splash.findViewById(R.id.btnContinue);
        // Continue becomes visible only once the settings have been handled, so its visibility is
        // what the test waits on.
        waitFor("settings", () -> cont.getVisibility() == View.VISIBLE);

        assertEquals(System.getProperty("settings.url"), prefs().getString("url", null));
        // The stored URL is also what getURL returns.
        assertEquals(splash.getURL(), prefs().getString("url", null));
        assertEquals(2, prefs().getInt("BannerType", -1));
        assertEquals(1, prefs().getInt("FullscreenType", -1));
        assertEquals(5, prefs().getInt("Priority", -1));
        assertTrue(prefs().getBoolean("ShowRateDialog", false));
        assertEquals(View.GONE, splash.findViewById(R.id.progressbar).getVisibility());
        // With RedirectApp false the redirect panel stays hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.redirectlLayout).getVisibility());

        cont.performClick();
        next(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void redirectShowsThePanelWithTheLogoAndDownloadOpensTheStore() throws Exception {
        int port = URI.create(System.getProperty("settings.url")).getPort();
        SplashActivity splash = launch("{\"RedirectApp\":true,\"RedirectAppName\":\"Other App\",\"RedirectAppDescription\":\"Does more\","
                + "\"RedirectAppLogo\":\"http://localhost:" + port + "/logo.png\",\"RedirectAppUrl\":\"https://play.google.com/store/apps/details?id=com.example.other\"}");
        View panel = splash.findViewById(R.id.redirectlLayout);
        waitFor("redirect panel", () -> panel.getVisibility() == View.VISIBLE);
        ImageView logo = splash.findViewById(R.id.imgLogo);
        waitFor("logo", () -> logo.getDrawable() != null);

        assertEquals("Other App", ((TextView) splash.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("Does more", ((TextView) splash.findViewById(R.id.txtDescription)).getText().toString());
        // Continue stays hidden while the redirect panel is shown.
        assertEquals(View.GONE, splash.findViewById(R.id.btnContinue).getVisibility());

        splash.findViewById(R.id.btnDownload).performClick();
        Intent store = nextIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package com.android.vending makes the intent open in the Play Store app.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other", store.getDataString());
    }

    @Test
    public void offlineShowsAToastAsksNothingAndLetsTheUserContinue() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch("{\"BannerType\":2}");
        // The screen changes nothing visible to wait on here, so a fixed one-second sleep and a
        // looper drain give any request time to run before the checks.
        Thread.sleep(1000);
        shadowOf(splash.getMainLooper()).idle();

        assertEquals("No Internet Connected!!", ShadowToast.getTextOfLatestToast());
        // The server offered BannerType 2, yet nothing may be stored while offline.
        assertFalse(prefs().contains("BannerType"));
        assertEquals(View.GONE, splash.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnContinue).getVisibility());
        splash.findViewById(R.id.btnContinue).performClick();
        next(MainActivity.class);
    }

    @Test
    public void aBodyThatIsNotJsonOrAFailedRequestAppliesTheDefaultAds() throws Exception {
        for (String body : new String[]{"not json", null}) {
            // Non-default values go in first, so the defaults asserted below of 0, 0 and 3 prove
            // the screen wrote them rather than left them unset.
            prefs().edit().putInt("BannerType", 2).putInt("FullscreenType", 2).putInt("Priority", 9).commit();
            SplashActivity splash = launch(body);
            View cont = splash.findViewById(R.id.btnContinue);
            waitFor("defaults", () -> cont.getVisibility() == View.VISIBLE);
            assertEquals(0, prefs().getInt("BannerType", -1));
            assertEquals(0, prefs().getInt("FullscreenType", -1));
            assertEquals(3, prefs().getInt("Priority", -1));
            // Stopping the server and recreating the folder frees the port and removes
            // settings.json and logo.png, since Files.copy in launch fails if logo.png already
            // exists and the null case needs no settings file.
            server.stop();
            server = null;
            folder.delete();
            folder.create();
        }
    }

    @Test
    public void privacyButtonOpensThePolicy() throws Exception {
        // An empty JSON object is enough for the privacy button to be usable.
        SplashActivity splash = launch("{}");
        splash.findViewById(R.id.btnPrivacyPolicy).performClick();
        next(PrivacyPolicy.class);
    }
}
