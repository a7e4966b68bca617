// Stand-in for Google Mobile Ads' MobileAds: no ad server is here, so initializing does nothing and calls nothing back.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
