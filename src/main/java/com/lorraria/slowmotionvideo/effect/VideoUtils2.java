package com.lorraria.slowmotionvideo.effect;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class VideoUtils2 {

    /**
     * Returns the duration in milliseconds as stored in the file's metadata. Any failure,
     * including a file with no duration entry, returns 0.
     */
    public static long getVideoDuration(Context context, Uri uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(context, uri);
            String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(out);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a time of the form "hh:mm:ss" into milliseconds.
     *
     * @param text The text to parse.
     * @return The time in milliseconds.
     */

    public static long parseTimeToMillis(String text) {
        // At least three colon-separated parts are required or indexing throws; extra parts are
        // ignored. Each part may be fractional: "01:02:03.5" gives 3723500.
        String[] parts = text.split(":");
        double result = 0;
        result += Double.parseDouble(parts[0].trim()) * 60 * 60 * 1000;
        result += Double.parseDouble(parts[1].trim()) * 60 * 1000;
        result += Double.parseDouble(parts[2].trim()) * 1000;
        // The cast truncates toward zero.
        return (long) result;
    }
}
