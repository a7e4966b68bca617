// Stand-in for Facebook Audience Network's AudienceNetworkAds: no ad server is here, so initializing does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
