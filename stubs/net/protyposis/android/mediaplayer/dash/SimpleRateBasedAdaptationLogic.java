// Stand-in for MediaPlayer-Extended's SimpleRateBasedAdaptationLogic: picks nothing, since no DASH stream is played here.
package net.protyposis.android.mediaplayer.dash;

public class SimpleRateBasedAdaptationLogic {
}
