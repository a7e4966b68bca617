// Stand-in for Facebook Audience Network's AdSettings: no ad server is here, so test devices are ignored.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
