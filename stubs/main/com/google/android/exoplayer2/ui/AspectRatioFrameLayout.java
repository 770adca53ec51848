// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ui.AspectRatioFrameLayout (not
// served): a FrameLayout that sizes itself to the video's aspect ratio (FIT) or fills (FILL).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
  public static final int RESIZE_MODE_FIT = 0;
  public static final int RESIZE_MODE_FILL = 3;

  public interface AspectRatioListener {
    void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch);
  }

  private float videoAspectRatio;
  private int resizeMode = RESIZE_MODE_FIT;
  private AspectRatioListener aspectRatioListener;

  public AspectRatioFrameLayout(Context context) {
    super(context);
  }

  public void setAspectRatio(float widthHeightRatio) {
    if (videoAspectRatio != widthHeightRatio) {
      videoAspectRatio = widthHeightRatio;
      requestLayout();
    }
  }

  public void setAspectRatioListener(AspectRatioListener listener) {
    aspectRatioListener = listener;
  }

  public void setResizeMode(int resizeMode) {
    if (this.resizeMode != resizeMode) {
      this.resizeMode = resizeMode;
      requestLayout();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    if (videoAspectRatio <= 0 || width == 0 || height == 0) {
      return;
    }
    float viewAspectRatio = (float) width / height;
    boolean mismatch = Math.abs(videoAspectRatio / viewAspectRatio - 1) > 0.01f;
    if (aspectRatioListener != null) {
      aspectRatioListener.onAspectRatioUpdated(videoAspectRatio, viewAspectRatio, mismatch);
    }
    // Resize modes other than FILL are measured as FIT here. ExoPlayer also honours its
    // fixed-width, fixed-height and zoom modes.
    if (!mismatch || resizeMode == RESIZE_MODE_FILL) {
      return;
    }
    if (videoAspectRatio > viewAspectRatio) {
      height = (int) (width / videoAspectRatio);
    } else {
      width = (int) (height * videoAspectRatio);
    }
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
}
