/*
 * Toggles the camera mode on each incoming settings object. It then passes that object to the
 * settings use case through accept and execute, runs the reset use case with a null input, and
 * emits the same object.
 */
package com.renvara.momentprocamera.business.usecases

import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.CameraSettings
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

class SwitchCameraModeUseCase(private val setCameraSettingsUseCase: SetCameraSettingsUseCase,
                              private  val resetSettingsUseCase: ResetSettingsUseCase) : SubscribableUseCase<CameraSettings,
        CameraSettings>() {

    override fun defaultInput() = CameraSettings()


    override fun transformer(): ObservableTransformer<CameraSettings, CameraSettings> {
        return ObservableTransformer { cameraSettings ->

            cameraSettings.map(Function {
                // The settings are changed in place, so the object handed on and emitted is the
                // already switched one.
                it.switchCameraMode()
                setCameraSettingsUseCase.accept(it)

                setCameraSettingsUseCase.execute(it)
                resetSettingsUseCase.execute(null)
                it
            })
        }
    }
}
