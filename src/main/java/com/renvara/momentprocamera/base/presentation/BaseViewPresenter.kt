/*
 * Base presenter that binds to a view of type V, supplies empty lifecycle hooks and routes
 * closing, navigation, messages and URL opening to that view. attachView must run before anything
 * reads view, because view is lateinit. isPresenterReady tests exactly that, so destroy calls
 * onPresenterDestroy only on a bound presenter. registerUseCases lends the private disposables
 * list to subclasses through registerSubscriptions, and disposeSubscriptions later releases each
 * entry. The actions that cast view to BaseFragment log failures instead of throwing.
 */
package com.renvara.momentprocamera.base.presentation

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.annotation.AnimRes

import com.google.firebase.analytics.FirebaseAnalytics
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import io.reactivex.disposables.Disposable

abstract class BaseViewPresenter <V: AppView> : BasePresenter {

    /**
     * Filled by subclasses through registerSubscriptions; disposeSubscriptions later passes every
     * entry to SubscribableUseCase.disposeSubscription.
     */
    private val disposables = mutableListOf<Disposable>()

    /**
     * Default exit animation returned by getExitAnimation; subclasses change the animation by
     * overriding that method, since this value is private.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private val exitAnimRes: Int = R.anim.slide_out_bottom

    /**
     * Every back press closes the host activity, and true tells the caller the event was consumed.
     */
    override fun handleBackPressed(): Boolean {
        closeView()
        return true
    }

    @SuppressLint("PrivateResource")
    protected fun closeView() {
        // overridePendingTransition follows finish, so stay and the exit animation apply to this
        // close. A null hostActivity skips both calls, and a view that is not a BaseFragment makes
        // the cast throw, which is only logged.
        try {
            (view as BaseFragment).hostActivity?.finish()
            (view as BaseFragment).hostActivity?.overridePendingTransition(
                    R.anim.stay,
                    getExitAnimation())
        } catch (e: Exception) {
            Logger.g.a(javaClass.simpleName, "Failed to close activity: ", e)
        }
    }

    /**
     * Forces portrait orientation on the hosting activity when running on API 27.
     */
    fun lockPortrait() {
        // Only API 27 (O_MR1) is matched; on every other version the orientation is left
        // untouched.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            try {
                (view as BaseFragment).hostActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } catch (e: Exception) {
                Logger.g.a(javaClass.simpleName, "Failed to ensure portrait on: ", e)
            }
        }
    }

    @AnimRes
    open fun getExitAnimation() = exitAnimRes

    lateinit var view: V

    /**
     * Reading the lateinit view throws UninitializedPropertyAccessException until attachView has
     * run, which yields false; toString is called only to touch the property.
     */
    protected fun isPresenterReady() =
            try {
                view.toString()
                true
            } catch (e: kotlin.UninitializedPropertyAccessException) {
                Logger.g.a(javaClass.simpleName, "Not yet bind to a view", e)
                false
            } catch (e: Exception) {
                Logger.g.a(javaClass.simpleName, "The view is not ready", e)
                false
            }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onPause() {
    }

    open override fun restoreState(savedInstanceState: Bundle) {
    }

    open override fun saveState(outState: Bundle) {
    }

    override fun handleKeyDown(keyCode: Int) = super.handleKeyDown(keyCode)

    /**
     * Final, so teardown always passes through the readiness check; subclasses put their cleanup
     * in onPresenterDestroy.
     */
    final override fun destroy() {
        try {
            Logger.g.a(javaClass.simpleName, "Destroying presenter: ${this}")
            if (isPresenterReady()) {
                onPresenterDestroy()
            } else {
                Logger.g.e(javaClass.simpleName, "WARNING: Seems this presenter is orphan, " +
                        "skipping onDestroy and letting the GB do the job.")
            }

        } catch (e: Exception) {
            Logger.g.a(javaClass.simpleName,
                    "Failed to destroy presenter bind to view $view : ", e)
        }
    }

    /**
     * Calls the onDestroy on the presenter, you should override this instead the destroy()
     * Note: this will only work if the presenter is still bounded to the view, if the presenter
     * somehow lost its binding then you should override the destroy method and make your own logic.
     */
    protected open fun onPresenterDestroy() {}

    override fun disposeSubscriptions() {

        disposables.forEach{SubscribableUseCase.disposeSubscription(it)}
    }

    override fun registerUseCases() {

        try {
            // Subclasses add each Disposable they create to this list. If an exception stops them
            // part-way, it is logged, and the entries already added stay for disposeSubscriptions.
            registerSubscriptions(disposables)
        } catch (e: Exception) {
            Logger.g.a(javaClass.simpleName, "Failed to register use cases for this presenter", e)
        }

    }

    open fun registerSubscriptions(disposableList: MutableList<Disposable>) = Unit

    final override fun initAnalytics() {
        // Only obtains the FirebaseAnalytics instance for the view's context, so view must already
        // be attached here.
        FirebaseAnalytics.getInstance(view.requiredContext)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray): Boolean {
        return super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Erasure means this cast is not checked at runtime, so a view of the wrong type fails only
     * when a V-specific member is used on it.
     */
    override fun attachView(view: AppView) {
        @Suppress("UNCHECKED_CAST")
        this.view = view as V
    }

    /**************************************************************************************************/
    /*************************************** GENERIC FUNCTIONALITY ************************************/
    /**************************************************************************************************/

    fun openUrl(url: String) {
        try {
            // An ACTION_VIEW intent with the parsed Uri lets the system pick the app that handles
            // the URL.
            val browseIntent = Intent(Intent.ACTION_VIEW)
            browseIntent.data = Uri.parse(url)
            (view as BaseFragment).launch(browseIntent)
        } catch (e: Exception) {
            Logger.g.a(javaClass.simpleName, "Failed to browse $url : ", e)
        }
    }

    /**************************************************************************************************/
    /***************************************  VIEW METHODS   ******************************************/
    /**************************************************************************************************/

    protected fun toast(message: String, isError: Boolean = false) = view.showMessage(message, isError)

    /**
     * By default the current view is finished and slide_in_bottom is passed as the exit animation.
     */
    fun navigate(intent: Intent, finishCurrentView: Boolean = true,
                 @AnimRes exitAnim: Int = R.anim.slide_in_bottom)
            = view.navigate(intent, finishCurrentView, exitAnim)
}
