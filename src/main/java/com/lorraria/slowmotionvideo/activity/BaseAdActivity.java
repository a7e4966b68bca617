/*
 * Holds shared helpers for the app's activities: ad display, file and media-store cleanup,
 * content-URI path lookup, a double-tap guard and the fixed thumbnail and filter-name lists.
 * onCreate must run first, because it sets up the preference store that every ad method reads and
 * starts loading the FFmpeg binary. Banner ads go to either the Google or the Facebook ad library,
 * chosen from stored preferences. Interstitials are loaded into static fields shared by all
 * instances, and each load callback starts the next load based on a stored type value.
 * showInterstitialAd shows a loaded interstitial at random after a two-second waiting dialog, and
 * adShown stops it from showing twice until showBannerAd clears the flag.
 */
package com.lorraria.slowmotionvideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorraria.slowmotionvideo.ads.AdHelper;
import com.lorraria.slowmotionvideo.effect.PreferenceStore;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Subclasses inherit fields that the ad callbacks change on the main thread, so they should read
 * adShown and the ad fields only after the related load or show call.
 */
public class BaseAdActivity extends AppCompatActivity {

    /**
     * Inflated native banner row; it is replaced each time a Facebook native banner loads.
     */
    public LinearLayout nativeBannerView;
    /**
     * The newest requested native banner; onAdLoaded compares against it to ignore callbacks from
     * older requests.
     */
    public NativeBannerAd nativeBannerAd;
    public NativeAdLayout nativeAdLayout;


    /**
     * Static, so one loaded interstitial is shared by every activity built on this class, and a
     * later load in any of them replaces it.
     */
    public static com.google.android.gms.ads.InterstitialAd googleInterstitial;
    public static InterstitialAd facebookInterstitial;

    public FFmpeg ffmpeg;
    public String editType;
    public PreferenceStore prefs;
    /**
     * Set to true when an interstitial is shown and back to false by showBannerAd; while true,
     * showInterstitialAd shows nothing.
     */
    public boolean adShown;
    /**
     * Kept in a field so that dismissIncomingAdsDialog and showInterstitialAd can close the dialog
     * shown last.
     */
    public Dialog incomingAdsDialog;
    /**
     * Minimum time in elapsed-realtime milliseconds between two taps that isClickAllowed accepts.
     */
    private static final long CLICK_GUARD_MS = 1000;
    // Starts one guard span back, so the first tap is always allowed.
    private long lastClickTime = -CLICK_GUARD_MS;

    /**
     * Turns a content or file URI into a filesystem path, or returns null when no path can be
     * found. Storage Access Framework document URIs are handled by their provider authority; any
     * other URI is handled by its scheme.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Document URIs exist only from KitKat on, so on older devices every URI takes the scheme
        // branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {
            if (isExternalStorageDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];

                // Only the primary volume is mapped; for example "primary:DCIM/a.mp4" becomes the
                // external storage directory plus "/DCIM/a.mp4". Other volumes fall through to the
                // null at the end.
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(contentUri)) {
                String id = DocumentsContract.getDocumentId(contentUri);
                // Numeric ids name a row of the public downloads; a "raw:" id holds the path
                // itself, and any other id gives no path.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue());
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);

            } else if (isMediaDocument(contentUri)) {
                // A media id looks like "video:17": the prefix picks the MediaStore table and the
                // part after the colon is the row _id.
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];
                contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // For "video:17" this queries the video table with _id=17 and returns that row's
                // _data value.
                String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(context, contentUri, "_id=?", selectionArgs);
            }
        } else {
            // A non-document content URI is queried for _data directly, and a file URI already
            // carries its path. Any other scheme gives null.
            if ("content".equalsIgnoreCase(contentUri.getScheme())) {
                return getDataColumn(context, contentUri, null, null);
            } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                return contentUri.getPath();
            }
        }
        return null;
    }

    /**
     * Reads the _data column of the first row that matches the query, or returns null when the
     * resolver gives no cursor or no rows.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) return null;

            // Throws IllegalArgumentException when the provider has no _data column, and the
            // finally block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /* Family of functions to check for files type */
    public static boolean isExternalStorageDocument(Uri uri) {
        // Each of these three tests compares only the URI authority with a system provider's name,
        // and a null authority gives false.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    /**
     * Fills the native banner layout from the loaded ad's metadata. The current layout must
     * contain native_banner_ad_container, or findViewById gives null and the addView call fails.
     */
    private void populateNativeBannerAd(NativeBannerAd ad) {
        // Unregister last ad
        ad.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        // The row is inflated with attachToRoot false and then added explicitly, so each call
        // appends one more row to the container.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        nativeBannerView = (LinearLayout) inflater.inflate(R.layout.facebook_native_banner, nativeAdLayout, false);
        nativeAdLayout.addView(nativeBannerView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = nativeBannerView.findViewById(R.id.ad_choices_container);
        // The ad-options view is placed first in its own container after clearing it, so only one
        // instance remains there.
        AdOptionsView adOptionsView = new AdOptionsView(this, ad, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeBannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeBannerView.findViewById(R.id.native_icon_view);

        Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when an ad has no call to action.
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button respond to taps; the icon view is passed
        // separately as the ad's icon.
        ad.registerViewForInteraction(
                nativeBannerView,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * Check if internet is connected or not
     *
     * @param context Context
     * @return Boolean value
     */
    public static boolean isNetworkConnected(Context context) {
        // Gives false when there is no active network; reading network state needs the
        // ACCESS_NETWORK_STATE permission.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Starts the asynchronous FFmpeg binary load. Success and failure are only logged, so nothing
     * stored here tells later code whether the load worked.
     */
    private void initFfmpeg() {
        try {

            // onCreate has already set ffmpeg, so this check matters only when the method is
            // reached with the field still null.
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Log.e("BaseActivity", "onFailure: ");
                }

                @Override
                public void onSuccess() {
                    Log.d("BaseActivity", "fmpeg"+" "+":" + " " + "correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException ffmpegNotSupportedException) {

            // An unsupported device ends up here, and the error goes no further than the stack
            // trace.
            ffmpegNotSupportedException.printStackTrace();
        } catch (Exception e) {

            Log.d("BaseActivity", "EXception no controlada : " + e);
        }
    }

    /**
     * Returns a number from 0 up to the stored priority minus one; with the default of 3, the
     * result is 0 in one case out of three.
     */
    public int pickRandomIndex(Activity activity) {
        PreferenceStore preferenceStore;
        preferenceStore = new PreferenceStore(activity);
        Random random = new Random();
        // Random.nextInt throws IllegalArgumentException when the stored priority is zero or
        // negative, so that value must stay positive.
        int rand = random.nextInt(preferenceStore.getIntPref(AdHelper.priorityKey, 3));
        Log.e("BaseActivity", "  RandomNumber: " + rand);
        return rand;
    }

    /**
     * Guards against a double tap: false for a second tap within a second of the last allowed one.
     */
    public boolean isClickAllowed() {
        // elapsedRealtime keeps counting during deep sleep and is not changed by wall-clock edits,
        // so the gap measured here is reliable.
        long now = SystemClock.elapsedRealtime();
        // If a tap is allowed at 5000 and the next comes at 5600, the gap of 600 is under 1000 and
        // the tap is rejected. A tap at 6000 then passes, since rejected taps do not move
        // lastClickTime.
        if (now - lastClickTime < CLICK_GUARD_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    /**
     * Shows a transparent dialog that the user cannot dismiss; it stays open until
     * dismissIncomingAdsDialog or showInterstitialAd closes it.
     */
    public void showIncomingAdsDialog(final Activity context) {
        incomingAdsDialog = new Dialog(context);
        incomingAdsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        incomingAdsDialog.setContentView(R.layout.incoming_ads_dialog);
        incomingAdsDialog.setCancelable(false);
        incomingAdsDialog.show();
    }

    /**
     * show banner ads
     */
    public void showBannerAd() {
        // Clearing adShown here is the only step in this class that lets showInterstitialAd show
        // another interstitial.
        setAdShown(false);
        if (isNetworkConnected(getApplicationContext())) {
            // Banner type 0 switches between the two libraries, 1 always uses Google and 2 always
            // uses Facebook. Any other value loads nothing and only logs.
            if (prefs.getIntPref(AdHelper.bannerTypeKey, 0) == 0) {
                // Each loader stores the network for the next turn: Facebook stores secondaryAdKey
                // and Google stores socialAdKey. When both turn keys name the same preference, the
                // two banners take turns.
                if (prefs.getStringPref(VideoUtils.bannerTurnKey).equals(VideoUtils.secondaryAdKey)) {
                    loadGoogleBannerAd();
                } else {
                    loadFacebookBannerAd();
                }
            } else if (prefs.getIntPref(AdHelper.bannerTypeKey, 0) == 1) {
                loadGoogleBannerAd();
            } else if (prefs.getIntPref(AdHelper.bannerTypeKey, 0) == 2) {
                loadFacebookBannerAd();
            } else {
                Log.e("BaseActivity", "showBannerAds:BannerType ->  " + prefs.getIntPref(AdHelper.bannerTypeKey, 0));
            }
        }
    }

    public void loadFacebookBannerAd() {
        // Creates a new ad object on each call; the listener below checks against this field, so a
        // load that finishes after a newer request is ignored.
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.facebook_native_banner_id));
        AdSettings.addTestDevice(getResources().getString(R.string.facebook_test_id));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("BaseActivity", "onMediaDownloaded: ");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("BaseActivity", "onError: " + adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Reached when the callback belongs to an earlier ad object or the field has
                    // been cleared, so no stale ad is drawn.
                    return;
                }
                populateNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        // Request an ad
        nativeBannerAd.loadAd();
        // The turn value is stored when the request is sent, not when it succeeds, so the next
        // turn switches even if this load fails.
        prefs.putStringPref(AdHelper.bannerTurnKey, VideoUtils.secondaryAdKey);
    }

    public void loadGoogleBannerAd() {
        // The current layout must contain R.id.adView; the view is shown only after onAdLoaded, so
        // a failed load leaves it as the layout set it.
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.google_test_id)).build();
        adView.loadAd(adRequest);
        // As with the Facebook banner, the next turn is recorded at request time whatever the
        // outcome.
        prefs.putStringPref(AdHelper.bannerTurnKey, VideoUtils.socialAdKey);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("BaseActivity", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLoaded() {
                Log.e("BaseActivity", "onAdLoaded: ");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClicked() {

            }
        });
    }


    /**
     * show interstitialAd
     */
    public boolean showInterstitialAd() {
        // A waiting dialog left open by an earlier call is closed before the checks below run.
        if (incomingAdsDialog != null && incomingAdsDialog.isShowing()) {
            incomingAdsDialog.dismiss();
        }
        // Each branch draws a new random number, so when the Google draw misses, the Facebook ad
        // gets an independent one-in-N chance. Nothing shows while adShown is true or while no ad
        // has finished loading.
        if (pickRandomIndex(BaseAdActivity.this) == 0 && !adShown && googleInterstitial != null && googleInterstitial.isLoaded()) {
            showIncomingAdsDialog(BaseAdActivity.this);
            // The waiting dialog stays up for 2000 ms. The ad is then shown and adShown is set
            // only then, so a second call during the wait can schedule a second show.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissIncomingAdsDialog();
                    googleInterstitial.show();
                    adShown = true;
                }
            }, 2000);
            // false tells the caller that an interstitial is about to cover the screen; true means
            // nothing will be shown.
            return false;
        } else if (pickRandomIndex(BaseAdActivity.this) == 0 && !adShown && facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            showIncomingAdsDialog(BaseAdActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissIncomingAdsDialog();
                    facebookInterstitial.show();
                    adShown = true;
                }
            }, 2000);
            return false;
        }
        // Reached when no draw hit zero, adShown is set, or neither interstitial is loaded.
        return true;
    }

    public void loadGoogleInterstitial() {
        // Replaces the shared static ad on each call, dropping any earlier loaded Google
        // interstitial.
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitial.setAdUnitId(getResources().getString(R.string.google_fullscreen));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.google_test_id)).build();
        // The listener is attached right after loadAd; both run on the main thread, so the result
        // callbacks cannot arrive before it is set.
        googleInterstitial.loadAd(adRequest);
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("BaseActivity", "onAdLoaded:Google ");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("BaseActivity", "onAdFailedToLoad:Google " + i);
                // After a failed Google load, type 1 retries Google while types 0 and 2 switch to
                // Facebook. Any other value stops reloading.
                if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 0) {
                    loadFacebookInterstitial();
                } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 1) {
                    loadGoogleInterstitial();
                } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 2) {
                    loadFacebookInterstitial();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad starts the next load by the same rules as a failed load, so a
                // fresh interstitial is usually being fetched.
                if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 0) {
                    loadFacebookInterstitial();
                } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 1) {
                    loadGoogleInterstitial();
                } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 2) {
                    loadFacebookInterstitial();
                }
            }
        });
    }

    public void loadFacebookInterstitial() {
        // Like the Google loader, this replaces the shared static Facebook interstitial each time
        // it runs.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.facebook_fullscreen_id));
        AdSettings.addTestDevice(getResources().getString(R.string.facebook_test_id));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("BaseActivity", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 0) {
                    // After a dismissed ad, types 0 and 1 load Google and type 2 loads Facebook
                    // again; any other value loads nothing. With type 0 the two libraries
                    // therefore take turns.
                    loadGoogleInterstitial();
                } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 1) {
                    loadGoogleInterstitial();
                } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 2) {
                    loadFacebookInterstitial();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("BaseActivity", "onError: " + adError.getErrorMessage());
                // A Facebook error follows the same mapping as a dismissal, so type 2 keeps
                // retrying Facebook after each error.
                if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 0) {
                    loadGoogleInterstitial();
                } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 1) {
                    loadGoogleInterstitial();
                } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 2) {
                    loadFacebookInterstitial();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e("BaseActivity", "onAdLoaded:Google ");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("BaseActivity", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("BaseActivity", "Interstitial ad impression logged!");
            }
        });

        // The load starts only after the listener is attached, so no load result is missed.
        facebookInterstitial.loadAd();
    }

    public void dismissIncomingAdsDialog(){

        // Safe to call when no dialog was ever created or it is already closed; only a showing
        // dialog is dismissed.
        if (incomingAdsDialog!=null){
            if (incomingAdsDialog.isShowing()){
                incomingAdsDialog.dismiss();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate, so the window is configured before any
        // subclass sets its content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // prefs must exist before showBannerAd, showInterstitialAd or any load callback runs,
        // since they all read it without a null check.
        prefs = new PreferenceStore(getApplicationContext());
        ffmpeg = FFmpeg.getInstance(this);

        // Starts the binary load right away; the result arrives later through the handler.
        initFfmpeg();
    }

    @Override
    public boolean deleteFile(String path) {
        try {
            // The empty string is only logged and gives false. A null path throws on equals, and
            // the catch below also turns that into false.
            if (path.equals("")) {
                Log.e("BaseActivity", "deleteFile: " + "null path but valid");
            } else {
                File file = new File(path);
                Log.e("BaseActivity", "deleteFile: " + path);
                // Takes the argument as a full path rather than a name in the app's private files
                // directory, and returns File.delete's result.
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an empty path and for any exception.
        return false;
    }

    public void deleteVideoFromMediaStore(Context context, File fileToDelete) {
        try {
            String filePath = fileToDelete.getAbsolutePath();
            // Finds the video row whose _data column equals the file's absolute path; only the
            // first match is removed.
            Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns._ID}, MediaStore.Video.VideoColumns.DATA + "=? ", new String[]{filePath}, null);
            if (c != null && c.moveToFirst()) {

                int id = c.getInt(c.getColumnIndex(MediaStore.Video.VideoColumns._ID));

                // Delete the row from the provider
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                // Deletes the row by its own content URI; the file on disk is not touched here.
                context.getContentResolver().delete(uri,
                        null, null);
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "deleteVideoContentUri: " + e);
        }
    }

    public void deleteOldFiles() {
        // Clears the app-specific external files directory of every top-level entry except
        // muteAudio.m4a. File.delete cannot remove a directory that still holds entries.
        File cacheDir = new File(getExternalFilesDir(null).getPath());
        for (File file : cacheDir.listFiles()) {
            File fileToRemove = new File(file.getPath());

            if (fileToRemove.exists()) {

                // This one file survives each cleanup, so it can be reused between runs.
                if (fileToRemove.getName().equals("muteAudio.m4a")) {
                    Log.e("BaseActivity", "no delete: ");
                } else {
                    fileToRemove.delete();
                }
            }
        }
    }

    public void showRateDialog() {
        // Tapping outside the dialog cancels it just as "no thanks" does; only the rate button
        // opens the store.
        final Dialog rateDialog = new Dialog(this, R.style.dialogStyle);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.rate_dialog);
        TextView btnRate = rateDialog.findViewById(R.id.btnRate);
        TextView btnNo = rateDialog.findViewById(R.id.btnNothanks);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStoreListing();
                rateDialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });
        rateDialog.setCanceledOnTouchOutside(true);
        rateDialog.show();
    }

    public void openPlayStoreListing() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK opens the listing in its own task, apart from this activity's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        // Limits the intent to the store app package; startActivity throws
        // ActivityNotFoundException when no installed app matches.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    public Integer[] getThumbnailResIds() {
        // Returns 31 drawable ids in a fixed order with image6 last, so index 30 holds image6.
        // getFilterNames also has 31 entries, so an index valid in one array is valid in the
        // other.
        return new Integer[]
                {
                        R.drawable.image0,
                        R.drawable.image1,
                        R.drawable.image2,
                        R.drawable.image3,
                        R.drawable.image4,
                        R.drawable.image5,
                        R.drawable.image7,
                        R.drawable.image8,
                        R.drawable.image9,
                        R.drawable.image10,
                        R.drawable.image11,
                        R.drawable.image12,
                        R.drawable.image13,
                        R.drawable.image14,
                        R.drawable.image15,
                        R.drawable.image16,
                        R.drawable.image17,
                        R.drawable.image18,
                        R.drawable.image19,
                        R.drawable.image20,
                        R.drawable.image21,
                        R.drawable.image22,
                        R.drawable.image23,
                        R.drawable.image24,
                        R.drawable.image25,
                        R.drawable.image26,
                        R.drawable.image27,
                        R.drawable.image28,
                        R.drawable.image29,
                        R.drawable.image30,
                        R.drawable.image6,
                };
    }

    public String[] getFilterNames() {
        // Returns a new array on each call, so a caller may change it without affecting later
        // calls.
        String[] names =
                {
                        "Normal",
                        "Delicious",
                        "Sarurize",
                        "Jungle",
                        "Sweet",
                        "mono",
                        "Dusk",
                        "Tone",
                        "natural",
                        "Sepia",
                        "Mellow",
                        "Luv",
                        "Soft",
                        "Grey",
                        "Sketchy",
                        "Emerald",
                        "Blurry",
                        "Erosion",
                        "Pixellate",
                        "Dots",
                        "Post",
                        "Zblur",
                        "Vignette",
                        "Kuwahara",
                        "Grain",
                        "Lamoish",
                        "Saturation",
                        "Sharpness",
                        "CrossProcess",
                        "Greyscale",
                        "Duotone"
                };
        return names;
    }


}
