// Stand-in for MediaPlayer-Extended's VideoView: the real one renders through a decoder, which is not rebuilt here.
// This one is a plain view that keeps the source and plays it through its MediaPlayer stand-in, calling its
// listeners as a player would (prepared, seek, seek complete, completion).
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * setVideoSource resets the player with the source's duration and posts onPrepared to the main
 * looper. seekTo calls onSeek at once and posts onSeekComplete, and the other calls pass straight
 * to the player. Unlike a real player, the error, info and buffering listeners are kept but never
 * called here.
 */
public class VideoView extends View {

    private final MediaPlayer player = new MediaPlayer();
    private MediaSource source;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnSeekListener onSeekListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSource(MediaSource source) {
        this.source = source;
        player.reset(readDuration(source));
        player.handler.post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
            }
        });
    }

    public void seekTo(int msec) {
        if (onSeekListener != null) {
            onSeekListener.onSeek(player);
        }
        player.seekTo(msec);
        player.handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(player);
                }
            }
        });
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackSpeed(speed);
    }

    public float getPlaybackSpeed() {
        return player.getPlaybackSpeed();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekListener(MediaPlayer.OnSeekListener listener) {
        onSeekListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.onCompletionListener = listener;
    }

    /** The duration in ms of a UriSource, or -1 when it is not known. */
    private long readDuration(MediaSource source) {
        if (!(source instanceof UriSource)) {
            return -1;
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(getContext(), ((UriSource) source).getUri());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A source whose duration can't be read, such as a DashSource, gets -1, so it plays
            // without ever completing.
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
