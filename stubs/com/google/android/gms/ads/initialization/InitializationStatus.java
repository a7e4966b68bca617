// Stand-in for Google Mobile Ads' InitializationStatus: the state handed to an initialization listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
