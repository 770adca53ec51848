/*
 * A ViewPager whose touch interception survives the IllegalArgumentException and
 * IllegalStateException the base class may throw, logging them instead of crashing.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {

  public PhotoViewPager(Context context) {
    super(context);
  }

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Pointer errors thrown while intercepting are swallowed and the event is not intercepted
    try {
      return super.onInterceptTouchEvent(event);
    } catch (IllegalArgumentException | IllegalStateException exception) {
      exception.printStackTrace();
    }
    // Returning false leaves the event to the child views, as if no swipe had begun.
    return false;
  }
}
