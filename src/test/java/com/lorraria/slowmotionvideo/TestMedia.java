package com.lorraria.slowmotionvideo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import media.MediaStoreProvider;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests make and wait for: media files made with ffmpeg (their metadata given to
 * Robolectric's retriever and player), rows in the media stand-in, and the screens the app opens.
 */
public final class TestMedia {
    private TestMedia() {
    }

    /** A 320x240 video with a tone, made with ffmpeg. */
    public static File video(String name, int seconds) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", "" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath());
        describe(file, seconds * 1000L);
        return file;
    }

    /** An mp3 tone, made with ffmpeg. */
    public static File audio(String name, int seconds) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=330", "-t", "" + seconds, "-c:a", "libmp3lame", file.getPath());
        describe(file, seconds * 1000L);
        return file;
    }

    /** Gives Robolectric's retriever and player the file's metadata, under its path and its file Uri. */
    public static void describe(File file, long durationMs) {
        for (String key : new String[]{file.getPath(), Uri.fromFile(file).toString()}) {
            DataSource source = DataSource.toDataSource(key);
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, "" + durationMs);
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        }
    }

    /** What ffprobe says of the file's entries, e.g. "format=duration", one value per line. */
    public static String probe(File file, String entries) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor());
        return out;
    }

    public static double seconds(File file) throws IOException, InterruptedException {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    public static void ffmpeg(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 3];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-nostdin";
        System.arraycopy(args, 0, command, 3, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals("ffmpeg " + String.join(" ", args), 0, process.waitFor());
    }

    /** Registers the media stand-in the way Android registers its own provider. */
    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static void addRow(Uri table, File file, long durationMs, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the app to start a screen, checks it is the expected one and starts it. */
    public static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The next started intent, whatever it opens. */
    public static Intent nextIntent() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor("an intent", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
