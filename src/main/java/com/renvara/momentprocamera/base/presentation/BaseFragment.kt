/*
 * Base fragment that hooks an injected presenter into the Android fragment lifecycle and sends UI
 * work to the hosting activity. onAttach injects fields and attaches the presenter. onCreate
 * restores any saved state and then initializes it. onViewCreated runs the subclass hook and then
 * onViewReady, and onDestroy detaches the presenter. The other lifecycle events go straight to the
 * presenter. Hiding the system UI is repeated on a timer using the last settings given. When
 * another app asked for a picture, the result is written to the caller's output uri, or returned
 * inline as a bitmap when there is none.
 */
package com.renvara.momentprocamera.base.presentation

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.feature.MainActivity
import dagger.android.support.AndroidSupportInjection
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.File
import java.util.Timer
import java.util.TimerTask

abstract class BaseFragment : Fragment(), AppView {

    /**
     * Lateinit, so every forwarding callback below throws if the injection in onAttach did not set
     * it.
     */
    lateinit var presenter: AppPresenter

    /**
     * Created together by startHideUITimer and cleared together by stopHideUITimer, so at most one
     * repeating re-hide exists at a time.
     */
    private var hideUITimer: Timer? = null
    private var hideUITimerTask: TimerTask? = null

    /**
     * Last settings passed to hideSystemUI; the timer task reads both fields so each re-hide
     * repeats them.
     */
    private var bigInteraction = false

    private var hideNavigationBar = false

    /**
     * Inflated by the final onCreateView, so subclasses choose their layout only through this.
     */
    abstract fun getLayoutResId(): Int

    /**
     * False until the presenter has been injected.
     */
    val isPresenterReady: Boolean
        get() = ::presenter.isInitialized

    val hostActivity: Activity?
        get() = activity

    override val requiredContext: Context
        get() = requireContext()

    @get:StringRes
    open val title: Int
        get() = 0

    fun viewContext(): Context = context()

    fun launch(intent: Intent) = startActivity(intent)

    /**
     * Closes the hosting activity.
     */
    fun closeView() {
        activity?.finish()
    }

    /**
     * Errors stay on screen longer.
     */
    override fun showMessage(message: String, isError: Boolean) = toast(message, isError)

    open fun clearCachedViews() {}

    protected open fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * Hides the system UI again every 5 seconds with the last used settings
     */
    fun startHideUITimer() {
        // Cancelling the old timer first keeps repeated calls from stacking several timers.
        if (hideUITimer != null) stopHideUITimer()
        hideUITimer = Timer("hideNavigationBar")

        hideUITimerTask =
                object : TimerTask() {
                    override fun run() {
                        // The timer fires on its own background thread, so the change is posted to
                        // the UI thread; once detached, activity is null and the tick does
                        // nothing.
                        activity?.runOnUiThread {
                            // This calls hideSystemUI, which restarts the timer, so each tick
                            // replaces the running timer with a fresh one that next fires 5000 ms
                            // later.
                            hideSystemUI(hideNavigationBar, bigInteraction)
                        }
                    }
                }

        // First run after 5000 ms, then every 5000 ms.
        hideUITimer!!.scheduleAtFixedRate(hideUITimerTask, 5000, 5000)
    }

    fun stopHideUITimer() {
        hideUITimer?.cancel()
        hideUITimer = null
        hideUITimerTask = null
    }

    /**
     * Only available while isActivityReady holds; otherwise NoContextException is thrown.
     */
    open fun application(): Application = if(isActivityReady()){
        activity!!.application
    }else{
        throw AppView.NoContextException()
    }

    /**
     * Ready means attached to an activity that is not finishing.
     */
    fun isActivityReady(): Boolean {
        if(activity != null && !activity!!.isFinishing){
            return true
        }
        return false
    }

    /**
     * Any failure is logged and read as false, including a null host or a host that is not
     * MainActivity.
     */
    fun isRequestFromOtherApp():Boolean = try{
        (activity as MainActivity).isRequestFromOtherApp()
    }catch (e:Exception){
        Logger.log(this::class.java.simpleName, "Failed to check if this is a request from another app ", e)
        false
    }

    /**
     * The answer comes entirely from the presenter.
     */
    open fun onBackPressed(): Boolean = presenter.onBackPressed()

    /**
     * Recreates the whole hosting activity and requests a garbage collection
     */
    fun recreateContext(){
        // Does nothing while detached or finishing.
        if(isActivityReady()){
            val activityClass = activity?.javaClass?.simpleName
            Logger.e(this::class.java.simpleName, "Recreating the activity as a whole: $activityClass - $activity")
            activity?.recreate()
            System.gc()
        }
    }

    fun showSystemUI() {
        // Stopping the timer first keeps a later tick from hiding the UI again.
        stopHideUITimer()
        (activity as BaseActivity?)?.showSystemUI()
    }

    /**
     * Runs after onAttach, so the presenter is attached here; state is restored before initialize
     * so initialization sees it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            Logger.log(this::class.java.simpleName, "Asking presenter to load state on create..")

            // onActivityCreated and onViewStateRestored pass the same bundle again, so
            // restoreState can run up to three times and must tolerate repeats.
            presenter.restoreState(savedInstanceState)
        }
        presenter.initialize()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.log(this::class.java.simpleName, "Asking presenter to save state..")
        // A failing presenter save is logged and swallowed, so the fragment's own state is still
        // saved.
        try {
            presenter.saveState(outState)
        }catch (e:Exception){
            Logger.log(this::class.java.simpleName, "Failed to save state by presenter: ", e)
        }

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            Logger.log(this::class.java.simpleName, "Asking presenter to load state after view state has been restored..")

            presenter.restoreState(savedInstanceState)
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, after which the presenter no longer holds this view.
        presenter.detachView()
        Logger.log(this::class.java.simpleName, "View Destroyed.")
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        stopHideUITimer()
        presenter.onViewPaused()
        Logger.log(this::class.java.simpleName, "View Paused.")
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewResumed()
        Logger.log(this::class.java.simpleName, "View Resumed.")
    }

    override fun onStart() {
        super.onStart()
        presenter.onViewStarted()
        Logger.log(this::class.java.simpleName, "View Started.")
    }

    override fun onStop() {
        // Unlike the other callbacks, the presenter hears of the stop before super runs.
        presenter.onViewStopped()
        super.onStop()
        Logger.log(this::class.java.simpleName, "View Stopped.")
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            Logger.log(this::class.java.simpleName, "Asking presenter to load state after activity creation..")

            presenter.restoreState(savedInstanceState)
        }
    }

    /**
     * Final, so subclasses set up views in doOnViewCreated. An exception there skips onViewReady,
     * and it is logged rather than thrown.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            doOnViewCreated(view, savedInstanceState)
            presenter.onViewReady()
            Logger.log(this::class.java.simpleName, "View created.")
        } catch (e: Exception) {
            Logger.log(this::class.java.simpleName, "Failed to create view: ", e)
        }
    }

    fun sendResultToOtherApp(path: String){
        val activity = activity
        activity?.apply {
            // An empty path means no picture, so the caller gets RESULT_CANCELED.
            if(path.isEmpty()) activity.setResult(Activity.RESULT_CANCELED)
            else {
                val extras = intent.extras
                // The caller picks the destination through the "output" extra of the launching
                // intent.
                val targetUri:Uri? = if(extras != null) extras.getParcelable("output") else null

                val bmp = BitmapFactory.decodeFile(path)
                val byteStream = ByteArrayOutputStream()
                // Re-encoded as JPEG at quality 90 whichever way the result is delivered.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, byteStream)
                val bytes = byteStream.toByteArray()

                if (targetUri != null) {
                    // Writing the caller's bytes into a location this app owns is refused and
                    // reported as cancelled.
                    if (activity.isOwnUri(targetUri)) {
                        Logger.log(this::class.java.simpleName, "Refusing to write result to a location of this app: $targetUri")
                        activity.setResult(Activity.RESULT_CANCELED)
                    } else {
                        try {
                            // use closes the stream even when write throws; an IOException turns
                            // the result into RESULT_CANCELED.
                            contentResolver.openOutputStream(targetUri)?.use { it.write(bytes) }
                            activity.setResult(Activity.RESULT_OK)
                        } catch (e: IOException) {
                            Logger.log(this::class.java.simpleName, "Failed to write result to $targetUri", e)
                            activity.setResult(Activity.RESULT_CANCELED)
                        }
                    }
                    // Recycled only after the bytes have been taken from it.
                    bmp.recycle()
                } else {
                    // The bitmap itself is the result, so it is not recycled.
                    activity.setResult(Activity.RESULT_OK, Intent("inline-data").putExtra("data", bmp))
                }
            }
            // Reached in every branch, so the activity closes whatever the result.
            activity.finish()
        }
    }

    /**
     * Tells whether the uri points into this app's own providers or private data folder
     */
    private fun Activity.isOwnUri(uri: Uri): Boolean = when (uri.scheme) {
        // A content uri counts as own when it has no authority or its provider resolves to this
        // package. A scheme other than content or file also counts as own, so results only go to
        // those two kinds.
        ContentResolver.SCHEME_CONTENT -> {
            val authority = uri.authority
            authority == null || packageManager.resolveContentProvider(authority, 0)?.packageName == packageName
        }
        ContentResolver.SCHEME_FILE -> {
            val path = uri.path
            // A file uri without a path is treated as own and refused.
            if (path == null) true else {
                val file = File(path).canonicalFile
                val dataDir = File(applicationInfo.dataDir).canonicalFile
                // Canonical paths remove ".." and links first: with dataDir "/d/app",
                // "/d/app/../app/x.jpg" becomes "/d/app/x.jpg" and matches. The added separator
                // stops "/d/appother/x.jpg" from matching.
                file.path == dataDir.path || file.path.startsWith(dataDir.path + File.separator)
            }
        }
        else -> true
    }

    /**
     * Removes the view from its parent and adds it back
     */
    protected fun reattachView(view: View?){
        if(view != null){
            val viewParent = view.parent as ViewGroup
            // Removing and then adding appends the view as the last child, so it is drawn above
            // its siblings.
            viewParent.removeView(view)
            viewParent.addView(view)
        }
    }

    /**
     * Gives the activity itself, and only while isActivityReady holds.
     */
    override fun context(): Context = if (isActivityReady()) {
        activity as Context
    } else {
        throw AppView.NoContextException()
    }

    override fun onAttach(context: Context) {
        // Injection must come before attachView, and it runs before super.onAttach.
        AndroidSupportInjection.inject(this)
        presenter.attachView(this)
        super.onAttach(context)
        Logger.log(this::class.java.simpleName, "View Attached.")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The presenter gets the first chance; the default handling runs only when it returns
        // false.
        if (!presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun toast(message: String, long: Boolean) {
        // While not ready, the message is dropped and only logged.
        if(isActivityReady()) {
            (activity as BaseActivity).toast(message, long)
        }else{
            Logger.log(this::class.java.simpleName, "Cannot toast, activity unready")
        }
    }

    override fun navigate(intent: Intent, finishCurrentView: Boolean, inAnimation: Int) {
        (activity as BaseActivity).navigate(intent, finishCurrentView, inAnimation)
    }

    override fun loadFragment(containerId: Int, fragmentToLoad: BaseFragment, addToBackStack: Boolean, addToBackStackTag: String?, animate: Boolean) {
        // Ignored while detached or finishing.
        if(isActivityReady()) {
            (activity as BaseActivity).loadFragment(containerId, fragmentToLoad, addToBackStack, addToBackStackTag, animate)
        }
    }

    /**
     * Not attached by default, so the caller adds the returned view.
     */
    protected fun inflateView(resId: Int, parent: ViewGroup, attachToRoot: Boolean = false): View =
            LayoutInflater.from(this.context).inflate(resId, parent, attachToRoot)

    /**
     * Hides the system UI through the hosting activity and restarts the timer that keeps it hidden
     */
    fun hideSystemUI(hideNavigationBar: Boolean = false, bigInteraction: Boolean = true){
        // Saved before the timer starts so later ticks repeat these values; by default the
        // navigation bar stays visible and bigInteraction is true.
        this.hideNavigationBar = hideNavigationBar
        this.bigInteraction = bigInteraction
        (activity as BaseActivity?)?.hideSystemUI(hideNavigationBar, bigInteraction)
        startHideUITimer()
    }

    fun registerBroadcastReceiver(broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter){
        // Registered on the fragment's context, so it must be removed through
        // unregisterBroadcastReceiver while still attached.
        context!!.registerReceiver(broadcastReceiver, intentFilter)
    }

    fun unregisterBroadcastReceiver(receiver: BroadcastReceiver?){
        // A null receiver is ignored.
        receiver?.apply {
            context!!.unregisterReceiver(receiver)
        }
    }

    companion object
}
