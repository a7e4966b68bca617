// Stand-in for MediaPlayer-Extended's UriSource: a media source that holds its Uri.
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

public class UriSource implements MediaSource {

    private final Uri uri;

    public UriSource(Context context, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
