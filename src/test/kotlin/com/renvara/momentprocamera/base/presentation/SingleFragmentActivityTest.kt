/*
 * Tests the activity base class through SplashActivity without the application graph. The App here
 * answers injection for SplashActivity only: it gives the activity a fresh SplashFragment, a
 * tracker that records screen names, and a fragment injector that hands every SplashFragment the
 * same RecordingPresenter. The presenter logs its calls as strings in order, and its `handlesBack`
 * and `handlesKeys` flags set what the back and key handlers return. The tests check routing and
 * call order from that log. Each test instance builds, resumes and idles its own activity at
 * construction.
 */
package com.renvara.momentprocamera.base.presentation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.feature.splash.SplashActivity
import com.renvara.momentprocamera.feature.splash.SplashFragment
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import dagger.android.HasAndroidInjector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import javax.inject.Provider

/**
 * The activity base through the splash screen: the graph is stood in by a dispatching injector
 * that uses the app's members injectors, so the activity gets its fragment and tracker and the
 * fragment its presenter the way the application graph hands them out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SingleFragmentActivityTest.App::class)
class SingleFragmentActivityTest {

    class App : Application(), HasAndroidInjector {
        val presenter = RecordingPresenter()
        val screens = mutableListOf<String>()

        /**
         * SplashActivity is the only key in the map, so injecting any other activity finds no
         * factory.
         */
        override fun androidInjector(): AndroidInjector<Any> = dispatching(SplashActivity::class.java) { activity ->
            AndroidInjectorMembersInjector.injectAndroidInjector(activity, dispatching(SplashFragment::class.java) {
                BaseFragmentMembersInjector.injectPresenter(it, presenter)
            })
            // Each injection builds a new SplashFragment for the activity to load.
            BaseActivityMembersInjector.injectBaseFragment(activity, SplashFragment.createInstance())
            BaseActivityMembersInjector.injectAnalyticsTracker(activity, object : AnalyticsTracker {
                // Records only the screen name, so `screens` shows how many times and under what
                // name a screen was tracked.
                override fun trackScreen(name: String, activity: Activity) { screens += name }
                override fun trackEvent(category: String, label: String, action: String?, key: String?, value: Long) {}
                override fun trackEvents(category: String, valueActions: MutableMap<String, String>) {}
                override fun track(action: String, properties: MutableMap<String, String?>) {}
            })
        }

        /**
         * Builds a DispatchingAndroidInjector from a one-entry class map and an empty string-keyed
         * map. Each lookup creates a factory whose injector just calls `inject`. R is left to the
         * caller's expected type.
         */
        private fun <T : Any, R> dispatching(type: Class<T>, inject: (T) -> Unit): DispatchingAndroidInjector<R> =
                DispatchingAndroidInjector_Factory.newInstance(
                        mapOf<Class<*>, Provider<AndroidInjector.Factory<*>>>(type to Provider {
                            AndroidInjector.Factory<T> { AndroidInjector<T> { inject(it) } }
                        }), emptyMap())
    }

    /**
     * Appends one entry per call to `calls` in call order; the empty overrides leave no trace.
     */
    class RecordingPresenter : BasePresenter {
        val calls = mutableListOf<String>()
        var handlesBack = false
        var handlesKeys = false

        override fun attachView(view: AppView) { calls += "attachView" }
        override fun registerUseCases() { calls += "registerUseCases" }
        override fun initAnalytics() {}
        override fun disposeSubscriptions() { calls += "disposeSubscriptions" }
        override fun destroy() { calls += "destroy" }
        override fun onStart() { calls += "onStart" }
        override fun onStop() {}
        override fun onPause() {}
        override fun restoreState(savedInstanceState: Bundle) {}
        override fun saveState(outState: Bundle) {}
        /**
         * Logs "back" on every call whatever it returns, so the count of "back" entries equals the
         * presses that reached the presenter.
         */
        override fun handleBackPressed(): Boolean = handlesBack.also { calls += "back" }
        /**
         * Logs "key" followed by the key code, so a test can check which codes arrived and in what
         * order.
         */
        override fun handleKeyDown(keyCode: Int): Boolean = handlesKeys.also { calls += "key $keyCode" }
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                                grantResults: IntArray): Boolean {
            calls += "permissions $requestCode ${permissions.joinToString()}"
            // Always reports the result as handled.
            return true
        }
    }

    /**
     * Built when the test instance is constructed; JUnit makes a new instance per test, so no
     * activity is shared between tests.
     */
    private val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
    private val activity = controller.get()
    private val app = activity.application as App

    init {
        // Runs work posted during setup, such as the fragment's lifecycle calls, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadsTheInjectedFragmentDrivesItsPresenterAndTracksTheScreen() {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_container)
        assertTrue(fragment is SplashFragment)
        assertSame(fragment, activity.mainFragment)
        // The presenter is attached, registers its use cases, then starts, in this order.
        assertEquals(listOf("attachView", "registerUseCases", "onStart"), app.presenter.calls)
        assertEquals(listOf("Splash Screen"), app.screens)

        // Tearing the activity down must end with disposal followed by destroy.
        controller.pause().stop().destroy()
        assertEquals(listOf("disposeSubscriptions", "destroy"), app.presenter.calls.takeLast(2))
    }

    @Test
    fun backGoesToThePresenterAndLeavesOnlyWhenItDeclines() {
        // While the presenter handles back, the activity stays open.
        app.presenter.handlesBack = true
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        app.presenter.handlesBack = false
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Both presses reached the presenter, including the one that then closed the activity.
        assertEquals(listOf("back", "back"), app.presenter.calls.filter { it == "back" })
    }

    @Test
    fun keysGoToThePresenterFirst() {
        app.presenter.handlesKeys = true
        // The activity returns the presenter's true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))

        app.presenter.handlesKeys = false
        // With the presenter declining and KEYCODE_A, onKeyDown returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        assertEquals(listOf("key ${KeyEvent.KEYCODE_VOLUME_UP}", "key ${KeyEvent.KEYCODE_A}"),
                app.presenter.calls.filter { it.startsWith("key") })
    }

    @Test
    fun aFragmentAddedToAnotherContainerLeavesTheMainFragmentInCharge() {
        val main = activity.mainFragment
        // `commitNow` adds the fragment synchronously, so the check below already sees it in the
        // manager.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SplashFragment.createInstance()).commitNow()
        assertSame(main, activity.mainFragment)
    }

    @Test
    fun permissionResultsReachThePresenterOfTheScreenThatAsked() {
        // Grant result 0 is `PERMISSION_GRANTED`.
        activity.onRequestPermissionsResult(100, arrayOf("android.permission.CAMERA"), intArrayOf(0))
        assertEquals(listOf("permissions 100 android.permission.CAMERA"),
                app.presenter.calls.filter { it.startsWith("permissions") })
    }
}
