package com.renvara.momentprocamera.feature

import android.os.Bundle
import androidx.annotation.AnimRes
import com.renvara.momentprocamera.base.presentation.AppView
import io.reactivex.disposables.Disposable

/**
 * Presenter base of the app's screens: the hooks below are reached from BaseFragment's calls, so
 * registerUseCases runs on create, onViewCreated once the view exists and onResume on each resume.
 */
abstract class MomentBasePresenter<V : AppView> : TrackingFeature<V>() {

    fun view(): V = view

    /**
     * Subclasses add the subscriptions to dispose when the view goes away.
     */
    open fun registerUseCases(disposableList: MutableList<Disposable?>) {}

    @Suppress("UNCHECKED_CAST")
    override fun registerSubscriptions(disposableList: MutableList<Disposable>) =
            registerUseCases(disposableList as MutableList<Disposable?>)

    open fun onViewCreated() {}

    override fun onViewReady() = onViewCreated()

    open fun onResume() {}

    override fun onViewResumed() = onResume()

    /**
     * By default back closes the view.
     */
    override fun onBackPressed(): Boolean = handleBackPressed()

    open fun onKeyDown(keyCode: Int): Boolean = false

    override fun handleKeyDown(keyCode: Int) = onKeyDown(keyCode)

    open fun loadState(savedInstanceState: Bundle) {}

    override fun restoreState(savedInstanceState: Bundle) = loadState(savedInstanceState)

    open fun doOnDestroy() {}

    override fun onDestroy() = doOnDestroy()

    @get:AnimRes
    open val outAnimation: Int
        get() = super.getExitAnimation()

    override fun getExitAnimation() = outAnimation
}
