// Stand-in for MediaPlayer-Extended's MediaSource: what a VideoView plays.
package net.protyposis.android.mediaplayer;

public interface MediaSource {
}
