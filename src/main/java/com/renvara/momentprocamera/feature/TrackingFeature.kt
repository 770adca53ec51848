/*
 * Presenter base class that runs analytics calls through one guarded helper and maps presenter
 * destruction onto an overridable onDestroy hook. Any exception thrown while tracking is logged,
 * so it never reaches the presenter.
 */
package com.renvara.momentprocamera.feature

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.base.presentation.AppView
import com.renvara.momentprocamera.base.presentation.BaseViewPresenter

abstract class TrackingFeature<V : AppView> : BaseViewPresenter<V>() {

    /**
     * The block is applied to the tracker. Any Exception it throws is caught and logged under the
     * runtime subclass's simple name.
     */
    protected fun track(tracker: AnalyticsTracker, track: (AnalyticsTracker) -> Unit) {
        try {
            tracker.apply(track)
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to track: ", e)
        }
    }

    /**
     * Protected alias that delegates straight to track.
     */
    protected fun logAnalytics(tracker: AnalyticsTracker, block: (AnalyticsTracker) -> Unit) = track(tracker, block)

    /**
     * Public entry point with the same guarded behaviour, so code outside the presenter can track
     * too.
     */
    fun withTracker(tracker: AnalyticsTracker, block: (AnalyticsTracker) -> Unit) = track(tracker, block)

    /**
     * Runs when a presenter still bound to its view is destroyed.
     */
    open fun onDestroy() {}

    /**
     * Presenter destruction is forwarded to onDestroy, so subclasses override only that hook.
     */
    override fun onPresenterDestroy() = onDestroy()
}
