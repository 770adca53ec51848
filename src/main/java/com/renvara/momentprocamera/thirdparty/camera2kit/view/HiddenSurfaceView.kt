/*
 * SurfaceView that passes hide(true) to a ViewHider's hide and hide(false) to its show, with the
 * ViewHider built around this view.
 */
package com.renvara.momentprocamera.thirdparty.camera2kit.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import app.ui.helper.ViewHider

class HiddenSurfaceView(
    context: Context,
    attrs: AttributeSet?
) : SurfaceView(context, attrs) {
    /**
     * Nullable, so the safe calls below skip the helper whenever it is null.
     */
    private var viewHiderHelper: ViewHider? = ViewHider(this)

    // Returns null when no helper is attached.
    fun hide(hide: Boolean) = if (hide) {
        viewHiderHelper?.hide()
    } else {
        viewHiderHelper?.show()
    }
}
