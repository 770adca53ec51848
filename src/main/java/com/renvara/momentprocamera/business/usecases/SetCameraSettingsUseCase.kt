/*
 * Saves the camera settings held by the instance and then tells the settings readers that they
 * changed. accept must run before any execution, or the map throws, the error is logged, and the
 * caller gets a bare GenericResponse in place of a failure.
 */
package com.renvara.momentprocamera.business.usecases

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.base.data.GenericResponse
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import io.reactivex.Scheduler
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread

/**
 * Holds the last settings passed to accept; callers change those in place, and each execution
 * persists them. The input is overwritten with the held settings, so execute(null), whose input is
 * a fresh CameraSettings, saves them without resetting them.
 */
class SetCameraSettingsUseCase(private val cameraSettingsRepository: CameraSettingsRepository,
                               private val getCameraSettingsUseCase: GetCameraSettingsUseCase
): SubscribableUseCase<CameraSettings, GenericResponse>(), Consumer<CameraSettings> {
    private var cameraSettings: CameraSettings? = null
    /**
     * GetCameraSettingsUseCase runs on its own thread, so refreshing the listeners does not hold
     * up the save chain.
     */
    private fun notifyStakeholders() = thread(name = "CameraSettingsUpdated") { getCameraSettingsUseCase.execute(null) }

    /**
     * Sends the input to the io scheduler, which suits the repository write done in the map.
     */
    override fun inputSubscribeOn(): Scheduler {
        return Schedulers.io()
    }

    override fun defaultInput() = CameraSettings()

    override fun transformer(): ObservableTransformer<CameraSettings, GenericResponse> {
        return ObservableTransformer {
            it.map {
                if (cameraSettings==null) throw SettingsNotLoadedException("Cannot update manualControls yet!")
                cameraSettings?.let { c ->
                    it.update(c)
                }
                // The held object is the one written, and it now includes any changes merged into
                // it from the input.
                cameraSettingsRepository.set(cameraSettings!!)
                // Notification comes only after the write, so listeners read the saved state.
                notifyStakeholders()
                GenericResponse()
            }
                .doOnError {
                    Logger.error(javaClass.simpleName, "Failed to update manualControls", it)
                }
                .onErrorReturn(FailureToResponseMapper)
        }
    }

    /**
     * Keeps this reference, so later changes the caller makes to the same object are saved on the
     * next execution.
     */
    override fun accept(cameraSettings: CameraSettings) {
        this.cameraSettings = cameraSettings
    }
}
