/*
 * Wraps a SurfaceTexture bound to an external OES texture so a GL renderer can receive frames into
 * it. Frame callbacks from the texture go to one replaceable listener. The caller updates the
 * texture image and reads its transform matrix on the thread that holds the GL context.
 */
package com.renvara.momentprocamera.business.helpers.video.gl.preview.texture

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLSurfaceView

class PreviewSurfaceView protected constructor() : GLSurfaceView(null)

class SurfaceTextureHolder(textureId: Int) : SurfaceTexture.OnFrameAvailableListener {

    val surfaceTexture = SurfaceTexture(textureId)
    private var frameListener: SurfaceTexture.OnFrameAvailableListener? = null

    val textureTarget: Int
        get() = GLES11Ext.GL_TEXTURE_EXTERNAL_OES

    init {
        surfaceTexture.setOnFrameAvailableListener(this)
    }

    fun release() {
        surfaceTexture.release()
    }

    fun updateTexImage() {
        surfaceTexture.updateTexImage()
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        // Frames that arrive before setFrameListener is called are dropped.
        frameListener?.onFrameAvailable(this.surfaceTexture)
    }

    fun setFrameListener(listener: SurfaceTexture.OnFrameAvailableListener) {
        frameListener = listener
    }

    fun getTransformMatrix(mtx: FloatArray) {
        surfaceTexture.getTransformMatrix(mtx)
    }
}
