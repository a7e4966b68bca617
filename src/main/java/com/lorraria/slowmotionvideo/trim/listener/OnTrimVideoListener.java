package com.lorraria.slowmotionvideo.trim.listener;

/**
 * What K4LVideoTrimmerNew reports: Save starts a trim of the chosen range (in milliseconds), Cancel
 * leaves.
 */
public interface OnTrimVideoListener {
    void onTrimStarted();

    void onTrimVideo(float startMs, float endMs, boolean flag);

    void onCancelAction();
}
