// Stand-in for ExoPlayer 2.8's DefaultTrackSelector (not served); the stand-in player plays the
// file's own tracks, so nothing is selected here.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
  public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {}
}
