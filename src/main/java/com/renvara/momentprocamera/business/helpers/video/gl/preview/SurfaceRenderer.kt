/*
 * Minimal GLSurfaceView renderer: it clears colour and depth once when the surface is created,
 * keeps the viewport matching the surface size, and draws nothing on each frame.
 */
package com.renvara.momentprocamera.business.helpers.video.gl.preview

import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class SurfaceRenderer : GLSurfaceView.Renderer {

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        gl?.glViewport(0, 0, width, height)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        gl?.glClear(GL10.GL_COLOR_BUFFER_BIT or GL10.GL_DEPTH_BUFFER_BIT)

    }

    override fun onDrawFrame(gl: GL10?) {}

}
