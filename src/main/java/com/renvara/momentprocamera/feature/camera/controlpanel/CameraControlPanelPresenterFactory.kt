/*
 * Builds the presenter for the camera control panel from eleven collaborators that the caller
 * passes in, and returns it typed as BasePresenter. The factory keeps no state and creates nothing
 * besides the presenter, so the caller decides how long each dependency lives.
 */
package com.renvara.momentprocamera.feature.camera.controlpanel

import com.renvara.momentprocamera.base.presentation.BasePresenter
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase
import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository

class CameraControlPanelPresenterFactory {
    fun createControlPanelPresenter(getCameraSettingsUseCase: GetCameraSettingsUseCase,
                             actionCameraUseCase: ActionCameraUseCase,
                             nextDualLensModeUseCase: NextDualLensModeUseCase,
                             captureTakenUseCase: CaptureTakenUseCase,
                             deviceCameraManager: DeviceCameraManager,
                             orientationChangeUseCase: OrientationChangeUseCase,
                             photoTakenUseCase: PhotoTakenUseCase,
                             updateDeviceKnowledgeBaseUseCase: UpdateDeviceKnowledgeBaseUseCase,
                             userPreferencesRepository: UserPreferencesRepository,
                             analyticsTracker: AnalyticsTracker,
                             videoTakenUseCase: VideoTakenUseCase): BasePresenter {
        // The constructor takes these arguments in a different order than this method declares
        // them. videoTakenUseCase moves up to fifth position, and userPreferencesRepository comes
        // before updateDeviceKnowledgeBaseUseCase. Adding or moving a parameter therefore means
        // editing both lists in step.
        return CameraControlPanelPresenter(getCameraSettingsUseCase, actionCameraUseCase, nextDualLensModeUseCase,
                captureTakenUseCase, videoTakenUseCase, deviceCameraManager, orientationChangeUseCase,
                photoTakenUseCase, userPreferencesRepository, updateDeviceKnowledgeBaseUseCase, analyticsTracker)
    }
}
