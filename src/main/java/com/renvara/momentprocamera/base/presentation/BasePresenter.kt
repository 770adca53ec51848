package com.renvara.momentprocamera.base.presentation

import android.os.Bundle

/**
 * The fragment's presenter (also known as AppPresenter). BaseFragment drives it through the
 * onView... calls, which by default lead to the presenter hooks: initialize registers the use
 * cases and analytics, detachView disposes the subscriptions and destroys the presenter.
 */
interface BasePresenter {

    fun attachView(view: AppView)

    fun registerUseCases()

    fun initAnalytics()

    fun disposeSubscriptions()

    fun destroy()

    fun onStart()

    fun onStop()

    fun onPause()

    fun restoreState(savedInstanceState: Bundle)

    fun saveState(outState: Bundle)

    fun handleBackPressed(): Boolean

    /**
     * True when the key was handled here.
     */
    fun handleKeyDown(keyCode: Int): Boolean = false

    /**
     * True when the result was handled here.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                   grantResults: IntArray): Boolean = false

    /**************************************************************************************************/
    /****************************************** VIEW LIFECYCLE ****************************************/
    /**************************************************************************************************/

    fun initialize() {
        registerUseCases()
        initAnalytics()
    }

    fun onViewReady() {}

    fun onViewResumed() {}

    fun onViewStarted() = onStart()

    fun onViewStopped() = onStop()

    fun onViewPaused() = onPause()

    fun detachView() {
        disposeSubscriptions()
        destroy()
    }

    fun onBackPressed(): Boolean = handleBackPressed()
}

typealias AppPresenter = BasePresenter
