// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.SimpleExoPlayer (not served). Plays a
// single local file through android.media.MediaPlayer and reports ExoPlayer's states to listeners
// on the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
  /** Receives the decoded video size, as ExoPlayer's VideoListener does. */
  public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height);
  }

  private final Context context;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
  private MediaPlayer mediaPlayer;
  private SurfaceHolder display;
  private VideoSizeListener videoSizeListener;
  private boolean playWhenReady;
  private boolean prepared;
  private int playbackState = STATE_IDLE;
  private long pendingPosition;

  SimpleExoPlayer(Context context) {
    this.context = context.getApplicationContext();
  }

  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  public void setVideoDisplay(SurfaceHolder holder, VideoSizeListener sizeListener) {
    display = holder;
    videoSizeListener = sizeListener;
    if (mediaPlayer != null && holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
      mediaPlayer.setDisplay(holder);
    }
  }

  /**
   * resetState is not used here, while ExoPlayer uses it to decide whether to reset the timeline,
   * manifest and track selections.
   */
  public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
    releaseMediaPlayer();
    if (resetPosition) {
      pendingPosition = 0;
    }
    MediaPlayer player = new MediaPlayer();
    mediaPlayer = player;
    try {
      player.setDataSource(context, mediaSource.getUri());
    } catch (Exception e) {
      // A Uri that cannot be opened only returns the player to idle here, whereas ExoPlayer also
      // reports the failure through onPlayerError.
      player.release();
      mediaPlayer = null;
      setState(STATE_IDLE);
      return;
    }
    if (display != null && display.getSurface() != null && display.getSurface().isValid()) {
      player.setDisplay(display);
    }
    player.setOnPreparedListener(mp -> {
      prepared = true;
      if (pendingPosition > 0) {
        mp.seekTo((int) pendingPosition);
      }
      setState(STATE_READY);
      applyPlayWhenReady();
    });
    player.setOnCompletionListener(mp -> {
      // MediaPlayer stops at the end, as ExoPlayer does, with playWhenReady kept
      setState(STATE_ENDED);
    });
    player.setOnVideoSizeChangedListener((mp, width, height) -> {
      if (videoSizeListener != null) {
        videoSizeListener.onVideoSizeChanged(width, height);
      }
    });
    setState(STATE_BUFFERING);
    player.prepareAsync();
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    boolean changed = this.playWhenReady != playWhenReady;
    this.playWhenReady = playWhenReady;
    applyPlayWhenReady();
    if (changed) {
      notifyState();
    }
  }

  private void applyPlayWhenReady() {
    if (mediaPlayer == null || !prepared) {
      return;
    }
    if (playWhenReady && playbackState == STATE_READY) {
      mediaPlayer.start();
    } else if (!playWhenReady && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  public int getPlaybackState() {
    return playbackState;
  }

  public void seekTo(long positionMs) {
    seekTo(0, positionMs);
  }

  /**
   * windowIndex is ignored here, unlike in ExoPlayer, which seeks within the window it names.
   */
  public void seekTo(int windowIndex, long positionMs) {
    pendingPosition = Math.max(0, positionMs);
    if (mediaPlayer != null && prepared) {
      mediaPlayer.seekTo((int) pendingPosition);
      if (playbackState == STATE_ENDED) {
        // A seek after the end makes the media playable again
        setState(STATE_BUFFERING);
        setState(STATE_READY);
        applyPlayWhenReady();
      }
    }
  }

  public long getCurrentPosition() {
    if (mediaPlayer != null && prepared) {
      return mediaPlayer.getCurrentPosition();
    }
    return pendingPosition;
  }

  public int getCurrentWindowIndex() {
    return 0;
  }

  public void release() {
    pendingPosition = getCurrentPosition();
    releaseMediaPlayer();
    listeners.clear();
    playbackState = STATE_IDLE;
  }

  private void releaseMediaPlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    prepared = false;
  }

  private void setState(int state) {
    if (playbackState != state) {
      playbackState = state;
      notifyState();
    }
  }

  private void notifyState() {
    final boolean ready = playWhenReady;
    final int state = playbackState;
    Runnable dispatch = () -> {
      for (EventListener listener : listeners) {
        listener.onPlayerStateChanged(ready, state);
      }
    };
    if (Looper.myLooper() == Looper.getMainLooper()) {
      dispatch.run();
    } else {
      mainHandler.post(dispatch);
    }
  }
}
