package com.renvara.momentprocamera.base.presentation

import android.content.Context
import android.content.Intent
import androidx.annotation.AnimRes
import com.renvara.momentprocamera.R

/**
 * What a presenter may ask of its view.
 */
interface AppView {

    /**
     * Throws NoContextException when the view has no live context.
     */
    fun context(): Context

    val requiredContext: Context

    fun showMessage(message: String, isError: Boolean)

    fun toast(message: String, long: Boolean = false)

    fun navigate(intent: Intent, finishCurrentView: Boolean = true, @AnimRes inAnimation: Int = R.anim.slide_in_bottom)

    fun loadFragment(containerId: Int, fragmentToLoad: BaseFragment, addToBackStack: Boolean = false,
                     addToBackStackTag: String? = null, animate: Boolean = false)

    class NoContextException : Exception()
}
