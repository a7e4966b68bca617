// Stand-in for MediaPlayer-Extended's MediaPlayer: no decoder is here, so it only keeps position, speed and playing
// state on the main looper's clock and reports completion when a source of known duration has played to its end.
package net.protyposis.android.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The position is the stored position plus the uptime elapsed since startedAt times speed, capped
 * at the duration. Start, seekTo and setPlaybackSpeed repost the completion runnable to run after
 * the remaining time divided by speed, so 10000 ms left at speed 2 completes after 5000 ms.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekListener {
        void onSeek(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    OnCompletionListener onCompletionListener;
    private long duration = -1;
    private long position;
    private float speed = 1f;
    private boolean playing;
    private long startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(MediaPlayer.this);
            }
        }
    };

    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    boolean isPlaying() {
        return playing;
    }

    /** A new source: stopped at 0, with its duration in ms (-1 when not known). */
    void reset(long duration) {
        pause();
        this.duration = duration;
        position = 0;
    }

    void seekTo(int msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    void setPlaybackSpeed(float speed) {
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    float getPlaybackSpeed() {
        return speed;
    }

    int getCurrentPosition() {
        long current = position;
        if (playing) {
            current += (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        }
        if (duration >= 0 && current > duration) {
            current = duration;
        }
        return (int) current;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && duration >= 0) {
            handler.postDelayed(completion, (long) (Math.max(0, duration - position) / speed));
        }
    }
}
