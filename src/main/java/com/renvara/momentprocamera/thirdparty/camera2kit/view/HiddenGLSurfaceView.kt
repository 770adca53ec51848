/*
 * A GLSurfaceView that holds a ViewHider only while attached to a window, and hides or shows
 * itself through it.
 */
package com.renvara.momentprocamera.thirdparty.camera2kit.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import app.ui.helper.ViewHider

class HiddenGLSurfaceView(context: Context, attrs: AttributeSet?) : GLSurfaceView(context, attrs) {

    private var viewHiderHelper: ViewHider? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewHiderHelper = ViewHider(this)
    }

    override fun onDetachedFromWindow() {
        viewHiderHelper?.release()
        viewHiderHelper = null
        super.onDetachedFromWindow()
    }

    /**
     * Does nothing and returns null before attach or after detach, when no helper exists.
     */
    fun hide(hidden: Boolean): Unit? {
        return if (hidden) {
            viewHiderHelper?.hide()
        } else {
            viewHiderHelper?.show()
        }
    }
}
