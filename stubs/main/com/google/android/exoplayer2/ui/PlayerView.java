// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ui.PlayerView (not served). Builds
// PlayerView's parts: content frame with the video surface (exo_content_frame), overlay
// (exo_overlay) and controller (exo_controller), whose content is the app's own
// exo_player_control_view layout, as with the library. The controller's exo_play/exo_pause set
// playWhenReady on the player; play after the end starts again from the beginning.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.renvara.momentprocamera.R;

public class PlayerView extends FrameLayout {
  private final AspectRatioFrameLayout contentFrame;
  private final SurfaceView surfaceView;
  private final FrameLayout controller;
  private SimpleExoPlayer player;
  private boolean controllerAutoShow = true;
  private boolean controllerHideOnTouch = true;

  public PlayerView(Context context) {
    this(context, null, 0);
  }

  public PlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * attrs is passed on but not read, so XML settings such as the resize mode have no effect here,
   * unlike in ExoPlayer's PlayerView.
   */
  public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    contentFrame = new AspectRatioFrameLayout(context);
    contentFrame.setId(R.id.exo_content_frame);
    addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    surfaceView = new SurfaceView(context);
    contentFrame.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    FrameLayout overlay = new FrameLayout(context);
    overlay.setId(R.id.exo_overlay);
    addView(overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    controller = new FrameLayout(context);
    controller.setId(R.id.exo_controller);
    addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    LayoutInflater.from(context).inflate(R.layout.exo_player_control_view, controller, true);
    View play = controller.findViewById(R.id.exo_play);
    View pause = controller.findViewById(R.id.exo_pause);
    if (play != null) play.setOnClickListener(v -> {
      if (player == null) return;
      if (player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0);
      player.setPlayWhenReady(true);
    });
    if (pause != null) pause.setOnClickListener(v -> { if (player != null) player.setPlayWhenReady(false); });
    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override public void surfaceCreated(SurfaceHolder holder) { attachDisplay(); }
      @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
      @Override public void surfaceDestroyed(SurfaceHolder holder) {}
    });
  }

  public View getVideoSurfaceView() {
    return surfaceView;
  }

  public void setPlayer(SimpleExoPlayer player) {
    this.player = player;
    attachDisplay();
    if (controllerAutoShow) {
      showController();
    }
  }

  private void attachDisplay() {
    if (player != null) {
      player.setVideoDisplay(surfaceView.getHolder(), (width, height) ->
          post(() -> contentFrame.setAspectRatio(height == 0 ? 1f : (float) width / height)));
    }
  }

  public void setControllerAutoShow(boolean controllerAutoShow) {
    this.controllerAutoShow = controllerAutoShow;
  }

  /**
   * The flag is only stored, and touches never show or hide the controller here. ExoPlayer's
   * PlayerView toggles the controller on touch.
   */
  public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
    this.controllerHideOnTouch = controllerHideOnTouch;
  }

  /**
   * The controller stays shown until hideController is called, while ExoPlayer's PlayerView hides
   * it again after a timeout.
   */
  public void showController() {
    controller.setVisibility(VISIBLE);
  }

  public void hideController() {
    controller.setVisibility(GONE);
  }

  public void setAspectRatioListener(AspectRatioFrameLayout.AspectRatioListener listener) {
    contentFrame.setAspectRatioListener(listener);
  }

  public void setResizeMode(int resizeMode) {
    contentFrame.setResizeMode(resizeMode);
  }
}
