package com.lorraria.slowmotionvideo.model;

/**
 * One video row read from the media store, as the picker lists it.
 */
public class VideoItem {
    String id;
    String path;
    String displayName;
    long duration;

    public VideoItem(String id, String path, String displayName, long duration) {
        this.id = id;
        this.path = path;
        this.displayName = displayName;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
