/*
 * Builds the pieces of the camera screen on request. Three fragment helpers each return the result
 * of that fragment's newInstance. previewPresenter returns a CameraViewFragment, and
 * createCameraViewPresenter wires eleven caller-supplied collaborators into a CameraViewPresenter.
 * The factory keeps no state of its own, so its methods can be called in any order.
 */
package com.renvara.momentprocamera.feature.camera

import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.BasePresenter
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.helpers.DeviceRotationManager
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase
import com.renvara.momentprocamera.feature.audiometer.AudioMeter
import com.renvara.momentprocamera.feature.camera.controlpanel.CameraControlPanelFragment
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewFragment
import com.renvara.momentprocamera.feature.camera.toolbar.CameraPreviewHeaderPanelFragment
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository

class CameraViewFactory {

    /**
     * Each of these three helpers delegates to the fragment class's own newInstance, so any
     * argument setup for those fragments lives there rather than in this factory.
     */
    fun cameraPreviewFragment() = CameraPreviewFragment.newInstance()
    fun cameraControlPanelFragment() = CameraControlPanelFragment.newInstance()
    fun cameraPreviewHeaderPanelFragment() = CameraPreviewHeaderPanelFragment.newInstance()

    /**
     * The fragment is returned through its BaseFragment type, so callers see only the base API
     * unless they cast.
     */
    fun previewPresenter(): BaseFragment = CameraViewFragment.newInstance()

    /**
     * The eleven parameters reach CameraViewPresenter in exactly the order they are declared here.
     * The result is typed as BasePresenter, so callers reach presenter-specific methods only by
     * casting.
     */
    fun createCameraViewPresenter(actionCameraUseCase: ActionCameraUseCase,
                                  deviceCameraManager: DeviceCameraManager,
                                  setCameraSettingsUseCase: SetCameraSettingsUseCase,
                                  getCameraSettingsUseCase: GetCameraSettingsUseCase,
                                  deviceRotationManager: DeviceRotationManager,
                                  orientationChangeUseCase: OrientationChangeUseCase,
                                  photoTakenUseCase: PhotoTakenUseCase,
                                  audioMeter: AudioMeter,
                                  userPreferencesRepository: UserPreferencesRepository,
                                  deviceKnowledgeBaseRepository: DeviceKnowledgeBaseRepository,
                                  switchCameraModeUseCase: SwitchCameraModeUseCase): BasePresenter {
        return CameraViewPresenter(actionCameraUseCase, deviceCameraManager, setCameraSettingsUseCase,
                getCameraSettingsUseCase, deviceRotationManager, orientationChangeUseCase, photoTakenUseCase,
                audioMeter, userPreferencesRepository, deviceKnowledgeBaseRepository,switchCameraModeUseCase)
    }
}
