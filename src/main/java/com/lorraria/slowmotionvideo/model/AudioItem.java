/*
 * Holds one audio track read from the media store: its path, display name, album, album id,
 * artist, date added and duration. Album id, artist and date added have setters but no getters.
 */
package com.lorraria.slowmotionvideo.model;

public class AudioItem {
    String album;

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    String dateAdded;
    long albumId;
    String artist;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Milliseconds, as read from the duration column; MusicActivity converts it with
     * TimeUnit.MILLISECONDS.
     */
    long duration;
    String path;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    String displayName;

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
