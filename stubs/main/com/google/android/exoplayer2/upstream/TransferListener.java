// Stand-in for ExoPlayer 2.8's generic TransferListener<S> (not served).
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {}
