/*
 * A single shared Consumer of camera settings that ignores every value it receives.
 */
package com.renvara.momentprocamera.feature.camera.preview

import com.renvara.momentprocamera.data.domain.CameraSettings
import io.reactivex.functions.Consumer

internal object CameraSettingsConsumer : Consumer<CameraSettings> {
    override fun accept(settings: CameraSettings) = Unit
}
