package com.renvara.momentprocamera.base.presentation

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.AnimRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.renvara.momentprocamera.R
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * Base of every activity (also known as BaseActivity). It is injected before super.onCreate, so
 * the fragment and tracker that SingleFragmentActivity loads are set by then, and it serves the
 * fragment injector its fragments ask for in onAttach. Back goes to the fragments first.
 */
abstract class AppActivity : AppCompatActivity(), HasAndroidInjector {

    /**************************************************************************************************/
    /******************************************** INJECTION *******************************************/
    /**************************************************************************************************/

    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Fragment>

    @Suppress("UNCHECKED_CAST")
    override fun androidInjector(): AndroidInjector<Any> = fragmentInjector as AndroidInjector<Any>

    /**************************************************************************************************/
    /******************************************** ACCESSORS *******************************************/
    /**************************************************************************************************/

    /**
     * Set by hideSystemUI and cleared by showSystemUI, so the last choice is applied again when
     * the window comes back.
     */
    var isImmersiveMode = false
        private set
    var isNavigationBarHidden = false
        private set

    open val screenName: String
        get() = ""

    /**
     * The fragments this activity shows; back is offered to them in this order.
     */
    open fun getFragments(): List<BaseFragment> = emptyList()

    /**
     * Older name of getFragments.
     */
    open fun viewFragments(): List<Fragment> = getFragments()

    open fun isGalleryUnavailable(): Boolean = false

    /**************************************************************************************************/
    /********************************************* EVENTS  ********************************************/
    /**************************************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    @Suppress("DEPRECATION")
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        onFragmentAttached(fragment)
    }

    /**
     * Called for each fragment attached to this activity, restored ones included.
     */
    open fun onFragmentAttached(fragment: Fragment) = fragmentRestored(fragment)

    /**
     * Older name of onFragmentAttached.
     */
    open fun fragmentRestored(fragment: Fragment) {}

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The first fragment that handles back consumes it; when none does, the activity goes back.
        if (viewFragments().none { it is BaseFragment && it.onBackPressed() }) {
            super.onBackPressed()
        }
    }

    /**************************************************************************************************/
    /******************************************* FRAGMENTS  *******************************************/
    /**************************************************************************************************/

    fun loadFragment(containerId: Int, fragment: BaseFragment, addToBackStack: Boolean = false,
                     addToBackStackTag: String? = null, animate: Boolean = false) {
        supportFragmentManager.beginTransaction().apply {
            if (animate) {
                setCustomAnimations(R.anim.slide_in_bottom, R.anim.stay, R.anim.stay, R.anim.slide_out_bottom)
            }
            replace(containerId, fragment)
            if (addToBackStack) addToBackStack(addToBackStackTag)
        }.commit()
    }

    /**************************************************************************************************/
    /******************************************* NAVIGATION *******************************************/
    /**************************************************************************************************/

    /**
     * Starts the intent with inAnimation for the new screen; by default this one is finished.
     */
    fun navigate(intent: Intent, finishCurrentView: Boolean = true, @AnimRes inAnimation: Int = R.anim.slide_in_bottom) {
        startActivity(intent)
        @Suppress("DEPRECATION")
        overridePendingTransition(inAnimation, R.anim.stay)
        if (finishCurrentView) finish()
    }

    fun toast(message: String, long: Boolean) {
        Toast.makeText(this, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /**************************************************************************************************/
    /********************************************* WINDOW *********************************************/
    /**************************************************************************************************/

    fun setupWindow(fullscreen: Boolean) {
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Lets the window cover the display cutout, so a full screen layout is not cut by the notch.
     */
    fun setupOnePlus7Workaround() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    /**
     * Hides the status bar, and the navigation bar when asked. With bigInteraction the bars come
     * back only for a moment on a swipe (sticky), otherwise a swipe brings them back.
     */
    @Suppress("DEPRECATION")
    fun hideSystemUI(hideNavigationBar: Boolean, bigInteraction: Boolean = true) {
        isImmersiveMode = true
        isNavigationBarHidden = hideNavigationBar
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                if (bigInteraction) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else View.SYSTEM_UI_FLAG_IMMERSIVE
        if (hideNavigationBar) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        window.decorView.systemUiVisibility = flags
    }

    @Suppress("DEPRECATION")
    fun showSystemUI() {
        isImmersiveMode = false
        isNavigationBarHidden = false
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    companion object {
        /**
         * Runs block with the activity when there is one that is not finishing; tells whether it
         * ran.
         */
        fun withActivity(activity: Activity?, block: (Activity) -> Unit): Boolean {
            if (activity == null || activity.isFinishing) return false
            block(activity)
            return true
        }

        fun runWithActivity(activity: Activity?, block: (Activity) -> Unit) = withActivity(activity, block)

        /**
         * Same as withActivity, with the block run on the UI thread (for background callbacks).
         */
        fun runOnActivity(activity: Activity?, block: (Activity) -> Unit) =
                withActivity(activity) { it.runOnUiThread { block(it) } }
    }
}
