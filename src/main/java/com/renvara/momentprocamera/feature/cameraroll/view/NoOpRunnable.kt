/*
 * A Runnable that does nothing, with one shared instance in NO_OP.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

class NoOpRunnable : Runnable {
    override fun run() { // NO OP
    }

    companion object {
        val NO_OP = NoOpRunnable()
    }
}
