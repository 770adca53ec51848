/*
 * Wraps a possibly null capture session as a function that closes it when invoked and does nothing
 * when it is null.
 */
package com.renvara.momentprocamera.business.helpers

import android.hardware.camera2.CameraCaptureSession

internal class ClosePreviewSession(private val session: CameraCaptureSession?) : () -> Unit {
    override fun invoke() {
        session?.close()
    }
}
