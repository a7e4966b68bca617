package com.lorraria.slowmotionvideo.videocompress;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lorraria.slowmotionvideo.effect.VideoUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Re-encodes a video smaller through the app's FFmpeg library, at three qualities: each lowers the
 * picture size and the encoder quality by its own amount. The listener is called on the main
 * looper, like every FFmpeg callback.
 */
public class VideoCompressor {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+:\\d+:\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+:\\d+:\\d+\\.\\d+)");

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, 8, 34, listener);
    }

    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, 4, 30, listener);
    }

    public static void compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, 3, 26, listener);
    }

    /**
     * The width becomes 2/widthDivisor of the source's, rounded to an even number; crf is x264's
     * quality setting (higher is smaller).
     */
    private static void compress(String srcPath, String destPath, int widthDivisor, int crf, final CompressListener listener) {
        String[] cmd = {"-y", "-i", srcPath, "-vf", "scale=trunc(iw/" + widthDivisor + ")*2:-2", "-c:v", "libx264",
                "-preset", "veryfast", "-crf", "" + crf, "-c:a", "aac", "-b:a", "64k", destPath};
        try {
            // The screens create the FFmpeg instance in BaseAdActivity.onCreate, so no context is needed here.
            FFmpeg.getInstance(null).execute(cmd, new ExecuteBinaryResponseHandler() {
                private long sourceDurationMs;

                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onProgress(String message) {
                    // ffmpeg prints the source's duration first, then the time written so far.
                    Matcher duration = DURATION.matcher(message);
                    if (duration.find()) {
                        sourceDurationMs = VideoUtils.parseTimeToMillis(duration.group(1));
                    }
                    Matcher time = TIME.matcher(message);
                    if (time.find() && sourceDurationMs > 0) {
                        listener.onProgress(VideoUtils.parseTimeToMillis(time.group(1)) * 100f / sourceDurationMs);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    listener.onSuccess();
                }

                @Override
                public void onFailure(String message) {
                    listener.onFail();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            listener.onFail();
        }
    }
}
