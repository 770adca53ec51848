/*
 * Base activity that hosts one BaseFragment, mainFragment, in containerId inside layout. onCreate
 * sets the layout and then loads mainFragment, so a subclass must assign mainFragment before
 * super.onCreate runs for it to be added. Later, onFragmentAttached swaps in any BaseFragment
 * attached into containerId. Key presses and permission results go to mainFragment. Back either
 * finishes directly or defers to super, and each resume reports screenName through the injected
 * analyticsTracker.
 */
package com.renvara.momentprocamera.base.presentation

import android.os.Bundle
import android.view.KeyEvent

import androidx.fragment.app.Fragment

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import javax.inject.Inject

abstract class SingleFragmentActivity : AppActivity() {

    /**************************************************************************************************/
    /******************************************** CONSTRUCTOR *****************************************/
    /**************************************************************************************************/

    lateinit var mainFragment: BaseFragment

    /**************************************************************************************************/
    /******************************************** ACCESSORS ********************************************/
    /**************************************************************************************************/

    protected open val containerId = R.id.main_container
    protected open val layout = R.layout.activity_fragment_container

    /**
     * Subclasses override this to name the screen that trackScreen reports on every resume.
     */
    override val screenName: String
        get() = ""

    /**
     * Must be injected before onResume, where trackScreen reads it; until then, reading it throws.
     */
    @Inject
    lateinit var analyticsTracker: AnalyticsTracker

    /**************************************************************************************************/
    /******************************************* AUTHORISE  ******************************************/
    /**************************************************************************************************/

    @Suppress("MemberVisibilityCanBePrivate")
    open fun isFinishOnBack(): Boolean = true

    /**************************************************************************************************/
    /******************************************* FRAGMENTS  *******************************************/
    /**************************************************************************************************/

    private fun loadMainFragment() {
        // If no subclass assigned mainFragment beforehand, nothing is added to the container and
        // only an error is logged.
        if (::mainFragment.isInitialized) {
            loadFragment(containerId, mainFragment)
        } else {
            Logger.g.e(javaClass.simpleName,
                    "Failed to load main fragment, not initialized!")
        }
    }

    /**
     * Stays empty until mainFragment is set, so callers never read the uninitialized property.
     */
    override fun getFragments() = if (::mainFragment.isInitialized) {
        listOf(mainFragment)
    } else {
        emptyList()
    }

    /**************************************************************************************************/
    /********************************************* EVENTS  ********************************************/
    /**************************************************************************************************/

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs each time the window attaches, reapplying immersive mode and also hiding the
        // navigation bar when isNavigationBarHidden is set.
        if (isImmersiveMode) hideSystemUI(isNavigationBarHidden)
    }

    override fun onBackPressed() {
        // When finish-on-back is on and the fragment's presenter is not yet bound, the activity
        // finishes directly. Otherwise super's back handling runs. Either way, mainFragment must
        // be set, or reading it throws.
        if (isFinishOnBack() && !mainFragment.isPresenterReady) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        loadMainFragment()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return try {
            // The presenter gets the key first; super only sees keys it did not handle. On any
            // exception super handles the key.
            var held = mainFragment.presenter.handleKeyDown(keyCode)
            if (!held) held = super.onKeyDown(keyCode, event)
            held
        } catch (e: Exception) {
            Logger.g.a(javaClass.simpleName, "Failed to pass key down event through", e)
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        // Results go only to mainFragment; super's handling is not called.
        mainFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Every resume, including the first after onCreate, reports the current screenName.
        trackScreen(screenName)
    }

    /**************************************************************************************************/
    /*********************************************  LIFECYCLE  *****************************************/
    /**************************************************************************************************/

    override fun onFragmentAttached(fragment: Fragment) {
        // A BaseFragment attached into containerId replaces mainFragment; fragments it adds to
        // other containers and others (such as the image loader's lifecycle fragment) don't.
        if (fragment is BaseFragment && fragment.id == containerId) mainFragment = fragment
    }

    /**************************************************************************************************/
    /********************************************* ANALYTICS  *****************************************/
    /**************************************************************************************************/

    private fun trackScreen(screenName: String) {
        // Passes this activity along with the name, so the tracker can attribute the screen to it.
        analyticsTracker.trackScreen(screenName, this)
    }
}
