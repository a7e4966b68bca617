/*
 * Shows a video in a VideoView with two seek bars whose progress values are the start and end in
 * milliseconds, held in startMs and endMs. Each bar's listener sets its own end, then clamps the
 * other so that start ≤ end ≤ start + maxDurationMs, and calls showRange, which writes both values
 * back to the bars and the label. setMaxDuration must run before setVideoUri, because setVideoUri
 * sizes the bars and takes the first end from the maximum. Save calls onTrimStarted and then
 * passes the current pair to the listener; Cancel calls onCancelAction.
 */
package com.lorraria.slowmotionvideo.trim.videotrimview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.trim.listener.OnTrimVideoListener;
import com.videoeditor.slowmotionvideo.R;

/**
 * Plays a video and lets the user move a start and an end, whose span never passes the maximum
 * duration. Save reports the range to the listener; Cancel leaves.
 */
public class K4LVideoTrimmerNew extends FrameLayout {
    public VideoView videoView;

    private final SeekBar startBar;
    private final SeekBar endBar;
    private final TextView infoText;
    private OnTrimVideoListener listener;
    private int maxDurationMs;
    private int startMs;
    private int endMs;

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.trimmer_view, this, true);
        videoView = findViewById(R.id.trimVideoView);
        startBar = findViewById(R.id.trimStart);
        endBar = findViewById(R.id.trimEnd);
        infoText = findViewById(R.id.trimInfo);

        // Moving one end past the other, or the span past the maximum, drags the other end along.
        startBar.setOnSeekBarChangeListener(new RangeChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startMs = progress;
                // Example with a 10 s maximum, start 0 and end 10000: dragging start to 15000
                // gives max(15000, min(10000, 25000)) = 15000, so the end follows it; dragging
                // start to 3000 instead keeps the end at 10000.
                endMs = Math.max(startMs, Math.min(endMs, startMs + maxDurationMs));
                showRange();
                // Only the start bar moves the frame that is shown.
                videoView.seekTo(startMs);
            }
        });
        endBar.setOnSeekBarChangeListener(new RangeChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                endMs = progress;
                // With start 3000 and a 10 s maximum, dragging end to 20000 gives min(20000,
                // max(3000, 10000)) = 10000, so the start is pulled along.
                startMs = Math.min(endMs, Math.max(startMs, endMs - maxDurationMs));
                showRange();
            }
        });
        findViewById(R.id.btnTrimSave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrimStarted();
                listener.onTrimVideo(startMs, endMs, false);
            }
        });
        findViewById(R.id.btnTrimCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelAction();
            }
        });
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the video and selects its start up to the maximum duration.
     */
    public void setVideoUri(Uri uri, Context context) {
        videoView.setVideoURI(uri);
        int durationMs = (int) VideoUtils.getVideoDuration(context, uri);
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startMs = 0;
        // If maxDurationMs is still 0, the first range is empty; a 25 s video with a 10 s maximum
        // starts at 0..10000.
        endMs = Math.min(durationMs, maxDurationMs);
        showRange();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showRange() {
        // setProgress fires the other bar's listener with fromUser false when that bar's value
        // changes; the pair already meets both clamps at that point, so the listener recomputes
        // the same values.
        startBar.setProgress(startMs);
        endBar.setProgress(endMs);
        infoText.setText("Start " + VideoUtils.formatDuration(startMs) + "   End " + VideoUtils.formatDuration(endMs)
                + "   Length " + VideoUtils.formatDuration(endMs - startMs));
    }

    private abstract static class RangeChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
