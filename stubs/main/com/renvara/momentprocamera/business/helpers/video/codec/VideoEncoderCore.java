package com.renvara.momentprocamera.business.helpers.video.codec;

import android.opengl.EGLContext;
import android.view.Surface;

/**
 * STAND-IN for the GL side of the video encoder (an EGL window surface on the encoder's input
 * surface that draws the camera's external texture into it). It is a renderer, so here it is a
 * plain stand-in that lets MediaVideoEncoder run: it keeps the surface it is given and draws nothing.
 */
public class VideoEncoderCore {
    private Surface inputSurface;

    public static VideoEncoderCore create(String tag, boolean isRotated, boolean isMirrored, float surfaceRatio,
                                          int width, int height, boolean flipVertical, Object sharedContext,
                                          boolean useGpuForEncoding) {
        return new VideoEncoderCore();
    }

    public void setEglContext(EGLContext sharedContext, int textureId, Surface inputSurface) {
        this.inputSurface = inputSurface;
    }

    public void draw(int textureId, float[] texMatrix, float[] stMatrix, float zoom) {
    }

    public void release() {
        inputSurface = null;
    }
}
