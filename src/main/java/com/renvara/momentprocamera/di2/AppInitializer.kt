/*
 * Contract for components that set up the application once given its instance.
 */
package com.renvara.momentprocamera.di2

import com.renvara.momentprocamera.MomentApplication

interface AppInitializer {
    fun initialize(application: MomentApplication)
}
