package com.lorraria.slowmotionvideo.effect;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class MediaSourceUtils {

    /**
     * Creates a MediaSource from the given URI.
     */
    public static net.protyposis.android.mediaplayer.MediaSource createMediaSource(Context context, Uri uri) {

        if (uri.toString().endsWith(".mpd") || uri.toString().startsWith("dash://")) {
            // Create DASH MediaSource
            // Strip the dash:// prefix from the link
            if (uri.toString().startsWith("dash://")) {
                uri = Uri.parse(uri.toString().substring(7));
            }
            net.protyposis.android.mediaplayer.dash.SimpleRateBasedAdaptationLogic adaptationLogic = new net.protyposis.android.mediaplayer.dash.SimpleRateBasedAdaptationLogic();
            return new net.protyposis.android.mediaplayer.dash.DashSource(context, uri, adaptationLogic);
        } else {
            // Any other URI is opened directly
            return new net.protyposis.android.mediaplayer.UriSource(context, uri);
        }
    }

    /**
     * Loads a MediaSource from the given URI on a background task without waiting for it.
     */
    public static void loadMediaSourceAsync(Context context, Uri uri, Callback callback) {
        MediaSourceLoader loader = new MediaSourceLoader(context, callback);
        try {
            // The callback is delivered from onPostExecute on the main thread. doInBackground
            // catches everything, so this catch sees only a refused start.
            loader.execute(uri);
        } catch (Exception e) {
            Log.e("Utils", e.getMessage(), e);
        }
    }

    public interface Callback {
        void onMediaReady(net.protyposis.android.mediaplayer.MediaSource source);

        void onError(Exception exception);
    }

    private static class MediaSourceLoader extends
            AsyncTask<Uri, Void, net.protyposis.android.mediaplayer.MediaSource> {

        private Context context;
        private Callback callback;
        private Exception loadError;
        private net.protyposis.android.mediaplayer.MediaSource loadedSource;

        public MediaSourceLoader(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected net.protyposis.android.mediaplayer.MediaSource doInBackground(Uri... uris) {
            try {
                loadedSource = createMediaSource(context, uris[0]);
            } catch (Exception e) {
                this.loadError = e;
            }
            // Returns null when loading failed.
            return loadedSource;
        }

        @Override
        protected void onPostExecute(net.protyposis.android.mediaplayer.MediaSource source) {
            // The error is checked first, so onMediaReady never receives the result of a failed
            // load.
            if (loadError != null) {
                callback.onError(loadError);
            } else {
                callback.onMediaReady(loadedSource);
            }
        }
    }
}
