// Stand-in for the view lookups that the kotlin-android-extensions Gradle plugin generates
// (kotlinx.android.synthetic.*; not available to a Maven build). Returns null when the fragment
// has no view, so Kotlin callers see a platform type and may use both "." and "?.".
package kotlinx.android.synthetic;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class SyntheticViews {
  private SyntheticViews() {}

  @SuppressWarnings("unchecked")
  public static <T extends View> T find(Fragment fragment, int id) {
    View root = fragment.getView();
    return root == null ? null : (T) root.findViewById(id);
  }

  @SuppressWarnings("unchecked")
  public static <T extends View> T find(View root, int id) {
    return (T) root.findViewById(id);
  }
}
