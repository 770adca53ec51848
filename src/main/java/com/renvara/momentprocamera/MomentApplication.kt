/*
 * The application object. It stores itself in a companion field, builds the injection graph in
 * onCreate, and serves the injected activity injector. The companion also creates one shared
 * RenderScript context on demand, using the stored application as its Context.
 */
package com.renvara.momentprocamera

import android.app.Activity
import android.app.Application
import android.renderscript.RenderScript
import com.renvara.momentprocamera.di2.AppComponentImpl
import com.renvara.momentprocamera.di2.SystemServiceProvider
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * Builds the injection graph when the process starts and serves the activity injector that
 * AndroidInjection asks for.
 */
class MomentApplication : Application(), HasAndroidInjector {

    @Inject
    lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    @Inject
    lateinit var userPreferencesRepository: UserPreferencesRepository

    override fun onCreate() {
        super.onCreate()
        // Set before the graph is built, so a renderScript lookup made while building already
        // finds the application.
        instance = this
        AppComponentImpl.builder()
                .systemServiceProvider(SystemServiceProvider(this))
                .build()
                .initialize(this)
    }

    /**
     * The cast is unchecked because DispatchingAndroidInjector<Activity> is not declared an
     * AndroidInjector<Any>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun androidInjector(): AndroidInjector<Any> = activityInjector as AndroidInjector<Any>

    companion object {
        private var instance: MomentApplication? = null

        private var renderScriptInstance: RenderScript? = null

        /**
         * Made on first use, since it needs the native RenderScript runtime; null before the
         * application exists.
         */
        @JvmStatic
        val renderScript: RenderScript?
            @Synchronized get() {
                // Created once, under the companion's lock. While instance is still null the field
                // stays null, so a later call tries again.
                if (renderScriptInstance == null) {
                    renderScriptInstance = instance?.let { RenderScript.create(it) }
                }
                return renderScriptInstance
            }

        // A function form of the same property. It also returns null before onCreate.
        @JvmStatic
        fun renderScript(): RenderScript? = renderScript
    }
}
