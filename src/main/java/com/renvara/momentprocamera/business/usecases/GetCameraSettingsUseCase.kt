/*
 * Keeps one shared CameraSettings object that other use cases read and mutate, and refreshes it
 * from the repository on each execution. Loading runs on the io scheduler and results arrive on
 * the Android main thread. The stored values are copied into the existing object with update
 * rather than replacing it. A load failure is logged and sent to Crashlytics, and the unchanged
 * settings are emitted instead.
 */
package com.renvara.momentprocamera.business.usecases

import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.Device
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetCameraSettingsUseCase(
    private val cameraSettingsRepository: CameraSettingsRepository
) : SubscribableUseCase<Unit, CameraSettings>() {

    /**
     * True until a load reaches the synchronized block. A failed load leaves it true, so the
     * external lens reset waits for the first successful load.
     */
    private var firstExecution: Boolean = true

    override fun defaultInput() {
    }

    var cameraSettings: CameraSettings = CameraSettings()
        private set

    /**
     * The shared settings under the other name callers use.
     */
    fun currentSettings(): CameraSettings = cameraSettings
    val device: Device?
        get() = cameraSettings.device
    val isRecording: Boolean
        get() = cameraSettings.isRecording

    override fun transformer(): ObservableTransformer<Unit, CameraSettings> =
        ObservableTransformer {
            it.map {
                val settingsStored = cameraSettingsRepository.loadSettings()
                // Locks on the shared object so that the update and the one-time reset do not
                // interleave with other code that synchronizes on the same instance.
                synchronized(cameraSettings) {
                    cameraSettings.update(settingsStored)

                    if (firstExecution) {
                        //reset external lens setting
                        cameraSettings.resetExternalLensSetting()
                    }
                    firstExecution = false
                    cameraSettings
                }

            }.doOnError {
                Logger.exception(this.javaClass.simpleName, "Failed to get camera setting from repository ", it)
                Crashlytics.logException(it)
            }.onErrorReturn {
                cameraSettings
            }
        }

    override fun outputObserveOn(): Scheduler = AndroidSchedulers.mainThread()

    override fun inputSubscribeOn(): Scheduler? = Schedulers.io()
}
