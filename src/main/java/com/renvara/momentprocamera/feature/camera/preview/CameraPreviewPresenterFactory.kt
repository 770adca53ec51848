/*
 * Assembles the camera preview presenter from seventeen caller-supplied collaborators and returns
 * it typed as BasePresenter. These include use cases for capture, settings, lens and mode changes,
 * helpers for rotation, location and the camera, a GL preview renderer, analytics, and the
 * WaveformRsHelper and CameraPreviewRsHelper. The factory keeps no state, so it can be called once
 * every dependency is ready.
 */
package com.renvara.momentprocamera.feature.camera.preview

import com.renvara.momentprocamera.base.presentation.BasePresenter
import com.renvara.momentprocamera.business.helpers.DeviceRotationManager
import com.renvara.momentprocamera.business.helpers.LocationHelper
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.helpers.video.gl.preview.GlPreviewRenderer
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase
import com.renvara.momentprocamera.business.usecases.ResetSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase
import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.feature.camera.controlpanel.WaveformRsHelper
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository

class CameraPreviewPresenterFactory {
    /**
     * None of the seventeen parameters is nullable, so the caller must build every collaborator,
     * including both RenderScript helpers, before asking for the presenter.
     */
    fun createCameraPreviewPresenter(switchCameraModeUseCase: SwitchCameraModeUseCase,
                                     photoTakenUseCase: PhotoTakenUseCase,
                                     resetSettingsUseCase: ResetSettingsUseCase,
                                     getCameraSettingsUseCase: GetCameraSettingsUseCase,
                                     setCameraSettingsUseCase: SetCameraSettingsUseCase,
                                     nextDualLensModeUseCase: NextDualLensModeUseCase,
                                     actionCameraUseCase: ActionCameraUseCase,
                                     userPreferencesRepository: UserPreferencesRepository,
                                     deviceRotationManager: DeviceRotationManager,
                                     orientationChangeUseCase: OrientationChangeUseCase,
                                     deviceLocationMananger: LocationHelper,
                                     deviceCameraManager: DeviceCameraManager,
                                     glPreviewRenderer: GlPreviewRenderer,
                                     analyticsTracker: AnalyticsTracker,
                                     videoTakenUseCase: VideoTakenUseCase,
                                     waveformRsHelper: WaveformRsHelper,
                                     previewWithRSHelper: CameraPreviewRsHelper): BasePresenter {

        // Arguments follow the parameter order with one exception: glPreviewRenderer is passed
        // before deviceCameraManager, the reverse of their order above. Keep both lists in step
        // when adding or moving a parameter.
        return CameraPreviewPresenter(switchCameraModeUseCase, photoTakenUseCase, resetSettingsUseCase,
                getCameraSettingsUseCase, setCameraSettingsUseCase, nextDualLensModeUseCase,
                actionCameraUseCase, userPreferencesRepository, deviceRotationManager, orientationChangeUseCase,
                deviceLocationMananger, glPreviewRenderer, deviceCameraManager, analyticsTracker, videoTakenUseCase, waveformRsHelper,previewWithRSHelper)
    }
}
