// Stand-in for MediaPlayer-Extended's DashSource: a DASH media source that holds its Uri (its duration is not known here).
package net.protyposis.android.mediaplayer.dash;

import android.content.Context;
import android.net.Uri;

import net.protyposis.android.mediaplayer.MediaSource;

public class DashSource implements MediaSource {

    private final Uri uri;

    public DashSource(Context context, Uri uri, SimpleRateBasedAdaptationLogic adaptationLogic) {
        this.uri = uri;
    }
}
