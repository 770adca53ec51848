package com.renvara.momentprocamera.business.helpers.video.gl.preview

import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.util.Size
import com.renvara.momentprocamera.business.helpers.video.codec.MediaVideoEncoder
import com.renvara.momentprocamera.business.helpers.video.gl.preview.texture.SurfaceTextureHolder

/**
 * STAND-IN for the GL preview renderer of the live-desqueeze recorder (an EGL/GLES renderer that
 * draws the camera's external texture, stretched, to the GLSurfaceView and to the video encoder's
 * input surface). It is a renderer, so here it is a plain stand-in that lets the recorder run: it
 * creates the camera texture when attached and reports it, keeps the sizes it is given, and draws
 * nothing.
 */
class GlPreviewRenderer {

    interface SurfaceTextureListener {
        fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture)
    }

    private var glSurfaceView: GLSurfaceView? = null
    private var surfaceTextureListener: SurfaceTextureListener? = null
    private var previewTexture: SurfaceTextureHolder? = null
    private var videoEncoder: MediaVideoEncoder? = null
    private var videoSize: Size? = null
    private var rotation = 0
    private var outputWidth = 0f
    private var outputHeight = 0f

    fun attach(glSurfaceView: GLSurfaceView) {
        this.glSurfaceView = glSurfaceView
    }

    /**
     * The texture is made on the next main-loop turn, as the GL thread's onSurfaceCreated would.
     */
    fun setSurfaceTextureListener(listener: SurfaceTextureListener) {
        surfaceTextureListener = listener
        Handler(Looper.getMainLooper()).post {
            if (glSurfaceView != null) {
                val holder = previewTexture ?: SurfaceTextureHolder(1).also { previewTexture = it }
                surfaceTextureListener?.onSurfaceTextureCreated(holder.surfaceTexture)
            }
        }
    }

    fun setVideoSize(size: Size) {
        videoSize = size
    }

    fun setRotation(rotation: Int) {
        this.rotation = rotation
    }

    fun configure(width: Float, height: Float, mirrored: Boolean, rotated: Boolean, surfaceTexture: SurfaceTexture?) {
        outputWidth = width
        outputHeight = height
    }

    fun previewTexture(): SurfaceTextureHolder? = previewTexture

    fun outputWidth(): Float = outputWidth

    fun outputHeight(): Float = outputHeight

    fun setVideoEncoder(encoder: MediaVideoEncoder?) {
        videoEncoder = encoder
    }

    fun release() {
        previewTexture?.release()
        previewTexture = null
        videoEncoder = null
        glSurfaceView = null
    }
}
