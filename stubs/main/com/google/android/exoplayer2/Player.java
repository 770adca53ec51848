// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.Player (not served): the states and
// the listener types the camera roll's video player uses.
package com.google.android.exoplayer2;

public interface Player {
  int STATE_IDLE = 1;
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;
  int STATE_ENDED = 4;

  interface EventListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
  }

  abstract class DefaultEventListener implements EventListener {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
  }
}
