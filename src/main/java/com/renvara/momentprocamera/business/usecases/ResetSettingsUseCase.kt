/*
 * Runs autoSetup on each manual control of the input settings and emits a RESET_ALL event.
 */
package com.renvara.momentprocamera.business.usecases

import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import io.reactivex.ObservableTransformer

class ResetSettingsUseCase(
    actionCameraUseCase: ActionCameraUseCase,
    private val getCameraSettingsUseCase: GetCameraSettingsUseCase
) : SubscribableUseCase<CameraSettings, CameraSettingsEvent>() {

    init {
        this.register(actionCameraUseCase)
    }

    override fun transformer(): ObservableTransformer<CameraSettings, CameraSettingsEvent> =
        ObservableTransformer {
            it.map { params ->
                params.manualControls.forEach {
                    params.autoSetup(it)
                }
                // The event always carries the shared settings from GetCameraSettingsUseCase
                // rather than params. With the default input the two are the same object, but a
                // different input is reset without appearing in the event.
                CameraSettingsEvent(CameraSettingsEventType.RESET_ALL, getCameraSettingsUseCase.cameraSettings)
            }
        }

    override fun defaultInput(): CameraSettings = getCameraSettingsUseCase.cameraSettings

}
