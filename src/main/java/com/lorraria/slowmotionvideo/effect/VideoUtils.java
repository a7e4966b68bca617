/*
 * Collects app-wide static state and helpers. These include the one progress dialog and its text
 * view shared by every ffmpeg stage, edit-type and menu constants, app-specific storage folders,
 * time formatting and parsing, Play Store and share intents, file deletion and a TLS context.
 * Processing starts after showProgressDialog or showLoopProgressDialog has set progressDialog and
 * progressText. Each stage then updates progressText from its progress callbacks and calls
 * dismissProgressDialog on failure or at the end of the chain. The folder helpers create their
 * folder when it is missing and return it whether or not creation worked.
 */
package com.lorraria.slowmotionvideo.effect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.lorraria.slowmotionvideo.widget.MyTextViewNormal;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

public class VideoUtils {
    /**
     * A single static slot: showing a new dialog replaces whatever dialog was stored before.
     */
    public static Dialog progressDialog;
    public static int selectedFilter = 0;
    /**
     * Null until one of the show methods runs, and it is replaced each time a new dialog is built.
     */
    public static MyTextViewNormal progressText;
    /**
     * Parallel to menuIcons: the entry at each index in one matches the entry at the same index in
     * the other, so both arrays must keep the same order and length of seven.
     */
    public static String[] menuTitles = {"Home", "Video Trimmer", "Video Compress", "Rate App", "Share App", "More App", "Privacy Policy"};
    public static int[] menuIcons = {R.drawable.ic_home_icon, R.drawable.ic_video_trimmer_icon, R.drawable.ic_video_compress_icon, R.drawable.ic_rate_app_icon, R.drawable.ic_share_app_icon, R.drawable.ic_more_app_icon, R.drawable.ic_privacy_icon};

    public static String editTypeKey = "EDIT_TYPE";
    public static String slowmotionType = "SLOWMOTION";
    public static String trimmerType = "VIDEO_TRIMMER";
    public static String compressType = "VIDEO_COMPREESS";
    public static String loopType = "LOOP_VIDEO";
    public static String reverseType = "REVERSE_VIDEO";
    public static String gifType = "GIF";
    /**
     * Evaluated once when the class loads, so every use within one process gets the same name.
     */
    public static final String tempVideoName = "/" + System.currentTimeMillis() + ".mp4";

    public static File getTempVideoDir(Context context) {
        File tempVideoDir = new File(context.getExternalFilesDir(null) + "/TempVideo");
        if (!tempVideoDir.exists()) {
            // The result of mkdirs is ignored, and the File is returned even if the folder could
            // not be created.
            tempVideoDir.mkdirs();
        }
        return tempVideoDir;
    }

    public static File getSlowmotionDir(Context context) {
        File slowmotionDir = new File(context.getExternalFilesDir(null).getPath() + "/Slowmotion");
        if (!slowmotionDir.exists()) {
            slowmotionDir.mkdirs();
        }
        return slowmotionDir;
    }

    public static File getTempImageDir(Context context) {

        File tempImageDir = new File(context.getExternalFilesDir(null) + "/TempImage");

        if (!tempImageDir.exists()) {
            tempImageDir.mkdirs();
        }
        return tempImageDir;
    }


    // Formats a duration in milliseconds as MM:SS, or HH:MM:SS when hours are present
    public static String formatDuration(long millis) {
        // Worked example: 3,725,000 ms gives seconds=3725, minutes=62 and hours=1, which formats
        // as "01:02:05".
        long seconds = millis / 1000;

        long minutes = seconds / 60;

        long hours = seconds / 3600;
        String formatted;
        // Days are dropped by hours % 24: 90,000,000 ms (25 h) formats as "01:00:00". Under an
        // hour only minutes and seconds are shown, so 65,000 ms gives "01:05".
        if (hours % 24 > 0) {
            formatted = String.format("%02d:%02d:%02d", hours % 24, minutes % 60, seconds % 60);
        } else {
            formatted = String.format("%02d:%02d", minutes % 60, seconds % 60);
        }

        return formatted;
    }

    public static long getVideoDuration(Context context, Uri uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(context, uri);
            String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a millisecond count held as a string. Any failure,
            // including a missing value, returns 0, so callers cannot tell an error apart from an
            // empty clip.
            return Long.parseLong(out);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // The retriever is released in every case, whether or not parsing worked.
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a time of the form "hh:mm:ss" into milliseconds.
     *
     * @param text The text to parse.
     * @return The time in milliseconds.
     */

    public static long parseTimeToMillis(String text) {
        // For example, "01:02:05.5" gives 3,600,000 + 120,000 + 5,500 = 3,725,500 ms, and
        // fractional parts are accepted in every field. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, non-numeric text throws NumberFormatException, and parts
        // after the third are ignored.
        String[] parts = text.split(":");
        double result = 0;
        result += Double.parseDouble(parts[0].trim()) * 60 * 60 * 1000;
        result += Double.parseDouble(parts[1].trim()) * 60 * 1000;
        result += Double.parseDouble(parts[2].trim()) * 1000;
        // The cast drops any fraction of a millisecond, rounding toward zero.
        return (long) result;
    }

    public static void openAppPage(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            intent.setPackage("com.android.vending");

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));


            // The fallback starts only if some activity can handle it; otherwise the call quietly
            // does nothing.
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
                context.startActivity(intent);
            }
        }

    }

    public static void openDeveloperPage(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
            intent.setPackage("com.android.vending");
            // Any failure, including a missing store app, is only printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showProgressDialog(Activity activity) {
        try {

            // Errors from dismissing the old dialog are swallowed, and the reference is cleared
            // either way, so a fresh dialog is always built.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }

        progressDialog = new Dialog(activity, R.style.dialogStyle);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setContentView(R.layout.progress_loading);
        progressText = progressDialog.findViewById(R.id.txtProgress);
        // Not cancelable, so the back key does not close it; only dismissProgressDialog or
        // replacing it does.
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    public static void showLoopProgressDialog(Activity activity) {


        // Same as showProgressDialog but with the loop layout, and here an error from dismissing
        // the old dialog is not caught.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new Dialog(activity, R.style.dialogStyle);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setContentView(R.layout.loop_progress_loading);
        progressText = progressDialog.findViewById(R.id.txtProgress);
        progressDialog.setCancelable(false);
        progressDialog.show();


    }

    public static void dismissProgressDialog() {

        // Does nothing when no dialog exists or it is already hidden, and the reference is kept
        // after dismissal.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Download Slowmotion Video editor App:\n https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser lets the user pick the target app each time rather than using a default.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static boolean deleteFile(String selectedPath) {
        File file = new File(selectedPath);
        // Returns true whenever the file existed, without checking the result of delete; it
        // returns false only when the path was missing.
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }



    public static SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            // "TLS" asks the default provider for a TLS context; its protocol versions are the
            // platform defaults.
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Default trust managers verify the server certificate chain
            sslContext.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * These repeat the AdHelper keys with identical strings, so either set reads and writes the
     * same preference entries.
     */
    public static String primaryAdKey = "Google";
    public static String secondaryAdKey = "Google";
    public static String socialAdKey = "Facebook";
    public static String priorityKey = "Priority";
    public static String fullscreenTypeKey = "FullscreenType";
    public static String bannerTypeKey = "BannerType";
    public static String showRateDialogKey = "ShowRateDialog";
    public static String redirectAppKey = "RedirectApp";
    public static String redirectAppNameKey = "RedirectAppName";
    public static String redirectAppLogoKey = "RedirectAppLogo";
    public static String redirectAppDescriptionKey = "RedirectAppDescription";
    public static String redirectAppUrlKey = "RedirectAppUrl";
    public static String bannerTurnKey = "BannerTurn";
}
