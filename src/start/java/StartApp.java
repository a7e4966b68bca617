/*
 * Starts the stub settings server and registers MediaStoreProvider under the media authority. It
 * then builds whichever activity the manifest's launch intent names and drives it through create,
 * start and resume. It runs the main looper until the progress bar hides or 30 seconds pass.
 * Finally it prints the screen's class and each visible view that has an id or text. The server is
 * stopped in finally, whether the launch succeeds or not.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.videoeditor.slowmotionvideo.R;

import media.MediaStoreProvider;
import server.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: with the stub settings server running and the media stand-in registered,
 * launches the app as Android's launcher does, lets the settings arrive and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Serves the files under stubs/settings on the port of the settings.url system property,
        // so that property must be set before the run.
        SettingsServer server = SettingsServer.start(new File("stubs/settings"),
                URI.create(System.getProperty("settings.url")).getPort());
        try {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            View progress = activity.findViewById(R.id.progressbar);
            // Each pass runs the work posted to the main thread and then sleeps 50 ms, which gives
            // background threads time to deliver their results.
            for (long end = System.currentTimeMillis() + 30000; progress.isShown() && System.currentTimeMillis() < end; ) {
                shadowOf(activity.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any of its ancestors is hidden, so the whole subtree
        // of a hidden group is skipped.
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println("  " + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
