// Stand-in for ExoPlayer 2.8's AdaptiveTrackSelection (not served): only its Factory is named.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
  private AdaptiveTrackSelection() {}

  public static final class Factory {
    public Factory(BandwidthMeter bandwidthMeter) {}
  }
}
