/*
 * Empty runnable passed where a delete call needs one.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

internal object DeleteAlbumItemNoOpRunnable : Runnable {
    override fun run() {
    }
}
