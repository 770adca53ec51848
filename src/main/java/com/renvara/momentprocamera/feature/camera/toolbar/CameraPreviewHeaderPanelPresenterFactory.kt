/*
 * Builds the header panel's presenter from the camera action, settings, orientation and dual lens
 * use cases plus the analytics tracker, and returns it typed only as BasePresenter.
 */
package com.renvara.momentprocamera.feature.camera.toolbar

import com.renvara.momentprocamera.base.presentation.BasePresenter
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.analytics.AnalyticsTracker

/**
 * Holds no state, so one instance can build any number of presenters.
 */
class CameraPreviewHeaderPanelPresenterFactory {

    /**
     * Each call makes a new presenter and passes the arguments through in the same order; the
     * header panel fragment casts its presenter back to CameraPreviewHeaderPanelPresenter, and the
     * object built here has that type.
     */
    fun createPresenter(actionCameraUseCase: ActionCameraUseCase,
                        getCameraSettingsUseCase: GetCameraSettingsUseCase,
                        orientationChangeUseCase: OrientationChangeUseCase,
                        dualModeUseCase: NextDualLensModeUseCase,
                        analyticsTracker: AnalyticsTracker): BasePresenter = CameraPreviewHeaderPanelPresenter(actionCameraUseCase,
            getCameraSettingsUseCase,
            orientationChangeUseCase,
            dualModeUseCase,
            analyticsTracker)
}
