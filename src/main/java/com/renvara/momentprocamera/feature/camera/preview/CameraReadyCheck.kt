/*
 * Answers the RenderScriptHelper portrait query with whether the presenter's renderer is ready.
 */
package com.renvara.momentprocamera.feature.camera.preview

import app.render.script.core.RenderScriptHelper
import com.renvara.momentprocamera.thirdparty.camera2kit.view.HiddenGLSurfaceView

class CameraReadyCheck(view: HiddenGLSurfaceView, private val presenter: CameraPreviewPresenter) : RenderScriptHelper.OrientationProvider {

    /**
     * Returns true only while renderer.isReady() is true.
     */
    override fun isPortrait(): Boolean {
        return presenter.renderer.isReady()
    }
}
