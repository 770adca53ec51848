/*
 * Extends ExoPlayer's PlayerView with setters that size its video surface along one axis and
 * center it along that same axis.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;

public class CustomPlayerView extends PlayerView {

  public CustomPlayerView(Context context) {
    super(context);
  }

  public CustomPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public CustomPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public View getVideoSurfaceView() {
    return super.getVideoSurfaceView();
  }

  /**
   * Each setter builds brand-new FrameLayout params, so the two do not combine. Setting the height
   * resets the width to WRAP_CONTENT and drops horizontal centering, and setting the width does
   * the reverse. Values are in pixels.
   */
  public void setVideoHeight(int height) {
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.height = height;
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    getVideoSurfaceView().setLayoutParams(layoutParams);
  }

  public void setVideoWidth(int width) {
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.width = width;
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    getVideoSurfaceView().setLayoutParams(layoutParams);
  }
}
