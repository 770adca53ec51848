package com.renvara.momentprocamera.analytics

/**
 * Trace hooks that currently do nothing.
 */
object PerformanceTrace {

    /**
     * The trace name is ignored, and a begin needs no matching end.
     */
    fun beginTrace(traceName: String) {
    }

    fun endTrace(traceName: String) {
    }
}
