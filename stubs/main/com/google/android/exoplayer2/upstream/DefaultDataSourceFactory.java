// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory (not served); the stand-in player opens
// the media Uri itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
  public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {}
}
