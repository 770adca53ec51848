/*
 * Wraps a Kotlin lambda as a Runnable that calls it on each run.
 */
package com.renvara.momentprocamera.feature.camera.preview

internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
