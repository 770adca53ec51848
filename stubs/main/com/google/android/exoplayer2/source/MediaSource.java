// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.MediaSource (not served).
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
  Uri getUri();
}
