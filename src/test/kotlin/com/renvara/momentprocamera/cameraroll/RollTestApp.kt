package com.renvara.momentprocamera.cameraroll

import android.app.Application
import com.renvara.momentprocamera.analytics.FirebaseAnalyticsTracker
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.SingleFragmentActivity
import com.renvara.momentprocamera.di3.CameraModule
import com.renvara.momentprocamera.feature.cameraroll.CameraRollPhotoViewerPresenterFactory
import com.renvara.momentprocamera.feature.cameraroll.CameraRollPresenterFactory
import com.renvara.momentprocamera.feature.cameraroll.CameraRollRouterFactory
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollPhotoViewerFragment
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import dagger.android.HasAndroidInjector
import io.paperdb.Paper
import javax.inject.Provider

/**
 * Gives CameraRollActivity its fragment and the fragment its presenter through the roll's own
 * factories, as the app graph does, for tests that run before MomentApplication can load.
 */
class RollTestApp : Application(), HasAndroidInjector {

    override fun onCreate() {
        super.onCreate()
        Paper.init(this)
    }

    private val module = CameraModule()
    private val preferences by lazy { UserPreferencesRepository(KeyValueDB(this)) }
    private val storageHelper by lazy { module.provideStorageHelper(this, preferences) }
    private val tracker by lazy { FirebaseAnalyticsTracker(this) }

    private fun presenter() = CameraRollPhotoViewerPresenterFactory.create(CameraRollPresenterFactory(),
        Provider { module.provideDeleteMediaUseCase(storageHelper) },
        Provider {
            val settings = CameraSettingsRepository(KeyValueDB(this))
            module.provideActionCameraUseCase(module.provideSetCameraSettingsUseCase(module.provideGetCameraSettingsUseCase(settings), settings))
        },
        Provider { module.provideGetCameraSettingsUseCase(CameraSettingsRepository(KeyValueDB(this))) },
        Provider { storageHelper }, Provider { preferences }, Provider { tracker }).get()

    override fun androidInjector() = AndroidInjector<Any> { activity ->
        activity as SingleFragmentActivity
        activity.analyticsTracker = tracker
        activity.mainFragment = CameraRollRouterFactory.create(CameraRollPresenterFactory()).get()
        activity.fragmentInjector = DispatchingAndroidInjector_Factory.newInstance(mapOf<Class<*>, Provider<AndroidInjector.Factory<*>>>(
            CameraRollPhotoViewerFragment::class.java to Provider<AndroidInjector.Factory<*>> {
                AndroidInjector.Factory<Any> { AndroidInjector { (it as BaseFragment).presenter = presenter() } }
            }), emptyMap())
    }
}
