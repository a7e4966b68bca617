/*
 * Launch screen that initializes the two ad SDKs and fetches remote ad and redirect settings. It
 * then shows either a continue button leading to MainActivity or a panel promoting another app
 * with a download button. onCreate stores a banner key and the address returned by the native
 * getURL in prefs, then initViews wires the buttons and requestRemoteConfig fetches from that
 * stored address. ConfigResponseHandler writes the JSON fields into prefs and picks which panel to
 * show; request failures and parse errors fall back to applyDefaultAds, which stores default ad
 * values and reveals the continue button.
 */
package com.lorraria.slowmotionvideo.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lorraria.slowmotionvideo.ads.AdHelper;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.widget.CustomTextView;
import com.videoeditor.slowmotionvideo.R;

import org.json.JSONObject;

public class SplashActivity extends BaseAdActivity {
    static {
        // Runs when the class is first loaded, before onCreate, so the native method below is
        // bound before getURL is called.
        System.loadLibrary("native-lib");
    }

    private Button continueButton;
    private ProgressBar progressBar;
    private CustomTextView privacyPolicyButton;

    private LinearLayout redirectLayout;
    private ImageView logoImage;
    private CustomTextView appNameText;
    private CustomTextView descriptionText;
    private CustomTextView downloadButton;

    /**
     * Implemented in native code; its result is saved as the "url" pref and used as the request
     * address.
     */
    public native String getURL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);

        AudienceNetworkAds.initialize(this);
        // The completion callback is empty, so nothing waits for ad initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Resets the banner-turn pref to secondaryAdKey each time this screen is created.
        prefs.putStringPref(AdHelper.bannerTurnKey, VideoUtils.secondaryAdKey);

        // Must be stored before requestRemoteConfig, which reads the address back from prefs.
        prefs.putStringPref("url", getURL());

        // initViews must run first, because the offline branch and the response handler both
        // change progressBar and continueButton.
        initViews();
        requestRemoteConfig(this);
    }

    private void initViews() {

        continueButton = findViewById(R.id.btnContinue);
        progressBar = findViewById(R.id.progressbar);
        privacyPolicyButton = findViewById(R.id.btnPrivacyPolicy);

        redirectLayout = findViewById(R.id.redirectlLayout);
        logoImage = findViewById(R.id.imgLogo);
        appNameText = findViewById(R.id.txtAppName);
        descriptionText = findViewById(R.id.txtDescription);
        downloadButton = findViewById(R.id.btnDownload);

        // Stays visible until the success or failure handler hides it, or the offline branch does.
        progressBar.setVisibility(View.VISIBLE);

        // finish removes the splash so that back from MainActivity does not return here.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);

                finish();
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });


        // Opens the stored redirect URL, limited by setPackage to the com.android.vending app, and
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(prefs.getStringPref(AdHelper.redirectAppUrlKey)));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }
        });
    }

    public void requestRemoteConfig(Activity activity) {
        // The request is only made when a network is available. Offline, a toast is shown, no
        // settings are stored and the continue button appears.
        if (AdHelper.isNetworkAvailable(activity)) {
            // A new client is built for each call, with a 20 * 1000 = 20000 ms timeout.
            com.loopj.android.http.AsyncHttpClient restClient = new com.loopj.android.http.AsyncHttpClient();

            restClient.setTimeout(20 * 1000);
            restClient.get(prefs.getStringPref("url"), new ConfigResponseHandler());
        } else {
            Toast.makeText(activity, "No Internet Connected!!", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);

        }
    }

    // Stores the ad and redirect settings from the server response
    public class ConfigResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {


        /**
         * optInt, optBoolean and optString return 0, false or an empty string for missing keys
         * instead of throwing. A body that is not a JSON object therefore throws in the JSONObject
         * constructor and goes to applyDefaultAds.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                Log.e("SplashActivity", "onSuccess: 1");
                JSONObject obj = new JSONObject(response);
                prefs.putIntPref(AdHelper.bannerTypeKey, obj.optInt("BannerType"));
                prefs.putIntPref(AdHelper.fullscreenTypeKey, obj.optInt("FullscreenType"));
                prefs.putIntPref(AdHelper.priorityKey, obj.optInt("Priority"));
                prefs.putBooleanPref(AdHelper.showRateDialogKey, obj.optBoolean("ShowRateDialog"));
                prefs.putBooleanPref(AdHelper.redirectAppKey, obj.optBoolean("RedirectApp"));
                prefs.putStringPref(AdHelper.redirectAppNameKey, obj.optString("RedirectAppName"));
                prefs.putStringPref(AdHelper.redirectAppLogoKey, obj.optString("RedirectAppLogo"));
                prefs.putStringPref(AdHelper.redirectAppDescriptionKey, obj.optString("RedirectAppDescription"));
                prefs.putStringPref(AdHelper.redirectAppUrlKey, obj.optString("RedirectAppUrl"));

                Log.e("SplashActivity", "onSuccess: full");

                // The stored RedirectApp flag picks the screen. When it is true, the continue
                // button is hidden and the promoted app's name, description, logo and download
                // button are shown; when it is false, only the continue button appears.
                if (prefs.getBooleanPref(AdHelper.redirectAppKey, false)) {
                    progressBar.setVisibility(View.GONE);
                    continueButton.setVisibility(View.GONE);
                    redirectLayout.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);

                    appNameText.setText(prefs.getStringPref(AdHelper.redirectAppNameKey));
                    descriptionText.setText(prefs.getStringPref(AdHelper.redirectAppDescriptionKey));
                    // Glide loads the logo URL into logoImage and first shows a thumbnail at 10%
                    // of the full size.
                    com.bumptech.glide.Glide.with(SplashActivity.this).load(prefs.getStringPref(AdHelper.redirectAppLogoKey)).thumbnail(0.1f).into(logoImage);

                } else {
                    progressBar.setVisibility(View.GONE);
                    continueButton.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                applyDefaultAds();
                Log.e("SplashActivity", "Exception:2 " + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Any HTTP error or timeout falls back to default ad values, so the user can still
         * continue.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            applyDefaultAds();
            Log.e("SplashActivity", "onFailure: " + error.getMessage());
        }
    }

    public void openPrivacyPolicy() {

        Intent intent = new Intent(this, PrivacyPolicy.class);
        startActivity(intent);
    }

    /**
     * Defaults are banner type 0, fullscreen type 0 and priority 3. The redirect and rate-dialog
     * prefs are left unchanged.
     */
    public void applyDefaultAds() {
        Log.e("SplashActivity", "setDefaultAds: ");
        prefs.putIntPref(AdHelper.bannerTypeKey, 0);
        prefs.putIntPref(AdHelper.fullscreenTypeKey, 0);
        prefs.putIntPref(AdHelper.priorityKey, 3);

        progressBar.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
    }


}
