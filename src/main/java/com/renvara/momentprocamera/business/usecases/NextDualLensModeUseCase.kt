/*
 * Advances the shared camera settings to the next lens mode and emits the resulting Device on the
 * Android main thread. The settings object belongs to GetCameraSettingsUseCase, so that use case's
 * device reflects the change.
 */
package com.renvara.momentprocamera.business.usecases

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.Device
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class NextDualLensModeUseCase(
    private val getCameraSettingsUseCase: GetCameraSettingsUseCase
) : SubscribableUseCase<Unit, Device>() {


    override fun defaultInput() {
    }

    override fun transformer(): ObservableTransformer<Unit, Device> {
        return ObservableTransformer {
            it.map {
                // A device without dual lenses for the current orientation is only logged, and the
                // map then emits the device with its mode unchanged.
                try {
                    getCameraSettingsUseCase.cameraSettings.nextLensMode()
                } catch (e: Device.NotDualLensCameraException) {
                    Logger.exception(this.javaClass.simpleName, "This device does not inform to have dual lenses for the current orientation", e)
                }
                getCameraSettingsUseCase.cameraSettings.device
            }.doOnError {
                Logger.exception(this.javaClass.simpleName, "Failed to switch camera lens", it)
            }.onErrorReturn {
                getCameraSettingsUseCase.cameraSettings.device
            }
        }
    }

    override fun outputObserveOn(): Scheduler = AndroidSchedulers.mainThread()

}
