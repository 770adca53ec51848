// Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter (not served); local files need no estimate.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<DataSource> {}
