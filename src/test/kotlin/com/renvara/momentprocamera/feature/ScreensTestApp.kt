package com.renvara.momentprocamera.feature

import android.app.Application
import android.view.View
import android.view.ViewGroup
import com.renvara.base.utils.android.BuildInformation
import com.renvara.momentprocamera.analytics.FirebaseAnalyticsTracker
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.SingleFragmentActivity
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureFactory
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureFragment
import com.renvara.momentprocamera.feature.settings.SettingsActivity
import com.renvara.momentprocamera.feature.settings.SettingsFragment
import com.renvara.momentprocamera.feature.settings.SettingsModule
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesActivity
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesFragment
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesModule
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import dagger.android.HasAndroidInjector
import io.paperdb.Paper
import javax.inject.Provider

/**
 * Injects the settings, supported-features and email-capture screens with their own modules, as
 * the app graph does, for tests that run before MomentApplication can load.
 */
class ScreensTestApp : Application(), HasAndroidInjector {

    /**
     * Paper keeps the first test's folder across tests of one class; each test starts on its own.
     */
    override fun onCreate() {
        super.onCreate()
        Paper.init(this)
    }

    val preferences by lazy { UserPreferencesRepository(KeyValueDB(this)) }
    private val tracker by lazy { FirebaseAnalyticsTracker(this) }

    private fun fragmentInjector(injectPresenter: (BaseFragment) -> Unit) =
        Provider<AndroidInjector.Factory<*>> { AndroidInjector.Factory<Any> { AndroidInjector { injectPresenter(it as BaseFragment) } } }

    override fun androidInjector() = AndroidInjector<Any> { activity ->
        activity as SingleFragmentActivity
        activity.analyticsTracker = tracker
        activity.mainFragment = when (activity) {
            is SettingsActivity -> SettingsModule().provideFragment()
            is SupportedFeaturesActivity -> SupportedFeaturesModule().provideRouter()
            else -> EmailCaptureFactory().createFragment()
        }
        activity.fragmentInjector = DispatchingAndroidInjector_Factory.newInstance(mapOf<Class<*>, Provider<AndroidInjector.Factory<*>>>(
            SettingsFragment::class.java to fragmentInjector {
                it.presenter = SettingsModule().providePresenter(preferences, BuildInformation("15", "Maker", "Model", 35), tracker)
            },
            SupportedFeaturesFragment::class.java to fragmentInjector { it.presenter = SupportedFeaturesModule().providePresenter() },
            EmailCaptureFragment::class.java to fragmentInjector { it.presenter = EmailCaptureFactory().createPresenter() }
        ), emptyMap())
    }
}

/**
 * The child views of a layout, in order.
 */
val ViewGroup.children: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }
