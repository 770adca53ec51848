/*
 * Builds the two halves of the camera roll photo viewer: a viewer fragment and a presenter given
 * the deletion, camera action, settings, storage, preference and analytics dependencies. The
 * factory keeps no state, so it does not tie the fragment it returns to the presenter; the caller
 * must pair them.
 */
package com.renvara.momentprocamera.feature.cameraroll

import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.BasePresenter
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.DeleteMediaUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollPhotoViewerFragment
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.persistence.store.StorageHelper

class CameraRollPresenterFactory {

    /**
     * Each call returns a new viewer fragment from newInstance, so callers get no
     * shared instance.
     */
    fun provideRouter(): BaseFragment {
        return CameraRollPhotoViewerFragment.newInstance()
    }

    /**
     * The result is typed as BasePresenter, so callers see only the base type and not the concrete
     * viewer presenter.
     */
    fun createPresenter(
        deleteMediaUseCase: DeleteMediaUseCase,
        actionCameraUseCase: ActionCameraUseCase,
        getCameraSettingsUseCase: GetCameraSettingsUseCase,
        storageHelper: StorageHelper,
        userPreferencesRepository: UserPreferencesRepository,
        analyticsTracker: AnalyticsTracker
    ): BasePresenter {
        // Arguments are passed by position, so their order here must match the constructor's
        // parameter order. Each call builds a new presenter.
        return CameraRollPhotoViewerPresenter(
            deleteMediaUseCase,
            actionCameraUseCase,
            getCameraSettingsUseCase,
            storageHelper,
            userPreferencesRepository,
            analyticsTracker
        )
    }
}
