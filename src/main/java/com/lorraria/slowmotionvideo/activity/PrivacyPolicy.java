/*
 * Shows the privacy policy layout with a banner ad. Its close button triggers normal back
 * navigation, returning to whichever screen opened it.
 */
package com.lorraria.slowmotionvideo.activity;

import android.os.Bundle;
import android.view.View;

import com.videoeditor.slowmotionvideo.R;

public class PrivacyPolicy extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);

        showBannerAd();

        findViewById(R.id.close_btn_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
