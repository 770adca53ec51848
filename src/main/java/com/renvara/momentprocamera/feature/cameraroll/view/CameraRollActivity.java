/*
 * Hosts the camera roll screen as a single-fragment activity, names it from a string resource, and
 * caches view lookups by id. It stores in private preferences whether the screen is in the
 * foreground, set on resume and cleared on pause.
 */
package com.renvara.momentprocamera.feature.cameraroll.view;

import android.content.Context;
import android.view.View;

import com.renvara.momentprocamera.R;
import com.renvara.momentprocamera.base.presentation.SingleFragmentActivity;

import java.util.HashMap;

public final class CameraRollActivity extends SingleFragmentActivity {
  private HashMap viewCache;

  /**
   * Creates the map on first use; a null lookup result is stored too, so a missing view is
   * searched again next call.
   */
  public View _$_findCachedViewById(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View cachedView = (View)this.viewCache.get(Integer.valueOf(viewId));
    Object view = cachedView;
    if (cachedView == null) {
      view = findViewById(viewId);
      this.viewCache.put(Integer.valueOf(viewId), view);
    }
    return (View)view;
  }

  public int getScreenGaId() {
    return R.string.camera_roll_screen_ga_id;
  }

  @Override
  public String getScreenName() {
    return getString(getScreenGaId());
  }

  @Override
  protected void onResume() {
    super.onResume();
    setActive(true);
  }

  @Override
  protected void onPause() {
    // The flag is cleared before the superclass pauses.
    setActive(false);
    super.onPause();
  }

  // The desqueezing service deletes a desqueezed clip's original only while the roll is closed
  private void setActive(boolean active) {
    // apply() writes asynchronously, so a reader may briefly see the old value.
    getSharedPreferences("CameraRollActivity", Context.MODE_PRIVATE).edit().putBoolean("CameraRollActivityIsActive", active).apply();
  }
}
