/*
 * Holds preference key names and ad provider labels as shared static strings, and offers two
 * helpers. One picks a random index whose upper bound is read from the default shared preferences
 * through PreferenceStore. The other reports whether the device has a connected network.
 */
package com.lorraria.slowmotionvideo.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lorraria.slowmotionvideo.effect.PreferenceStore;

import java.util.Random;

public class AdHelper {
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
    /**
     * Static, so one value is shared by the whole process and goes back to false when the process
     * restarts.
     */
    public static boolean rateDialogShown = false;


    // Function to pick a random ad index
    public static int pickRandomAdIndex(Activity activity) {

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        // The bound is the stored "Priority" int, or 3 when it is unset, which gives 0, 1 or 2.
        // Random.nextInt throws IllegalArgumentException if the stored bound is zero or negative.
        int RandomNumber = new Random().nextInt(preferenceStore.getIntPref(priorityKey, 3));
        Log.e("ManageAds", "  RandomNumber: " + RandomNumber);
        return RandomNumber;
    }


    // Function to check network availability
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives false when there is no active network at all, and true only when one exists and
        // reports itself connected.
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
