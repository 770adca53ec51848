/*
 * Drives a viewer screen for one camera-roll item. It deletes media through a use case and shows
 * the results on the UI thread, reacts to desqueeze broadcasts for the shown video, and turns an
 * AlbumItem's metadata into display strings. It also stops and resumes video with the lifecycle
 * and sends analytics events. A single main-looper handler, shared by every instance, carries both
 * the UI-thread posts and the delayed work after desqueezing. Deletion results reach accept only
 * after registerUseCases has subscribed this presenter to the delete use case.
 */
package com.renvara.momentprocamera.feature.cameraroll

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.data.FilesUtil
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.base.data.StringResponse
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.DeleteMediaUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.persistence.store.StorageHelper
import com.renvara.momentprocamera.feature.MomentBasePresenter
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollPhotoViewerFragment
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollView
import com.renvara.momentprocamera.helpers.metadata.exif.ExifHelper
import com.renvara.momentprocamera.common.events.Events
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.AlbumItem
import com.renvara.momentprocamera.utils.receivers.DesqueezingBroadcastReceiver
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File

class CameraRollPhotoViewerPresenter(
    private val deleteMediaUseCase: DeleteMediaUseCase,
    private val actionCameraUseCase: ActionCameraUseCase,
    private val getCameraSettingsUseCase: GetCameraSettingsUseCase,
    private val storageHelper: StorageHelper,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val analyticsTracker: AnalyticsTracker
) : MomentBasePresenter<CameraRollView>(), Consumer<StringResponse> {

    companion object {
        /**
         * Kept in the companion so every presenter instance posts to the same main-thread handler,
         * for both immediate and delayed work.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Each of the three outcomes is wired by method reference to one private handler here, and
     * each handler receives the affected video's path.
     */
    val broadcastReceiver = DesqueezingBroadcastReceiver(
        this::onCompleteDesqueezing,
        this::onCancelledDesqueezing,
        this::onFailedDesqueezing)

    /**
     * The view registers these while it is resumed.
     */
    fun getEvents() = Events(broadcastReceiver, listOf(DesqueezingBroadcastReceiver.ACTION_COMPLETED,
        DesqueezingBroadcastReceiver.ACTION_CANCELLED, DesqueezingBroadcastReceiver.ACTION_FAILED))

    /**
     * Broadcasts for videos the view does not currently hold are ignored, so only a matching item
     * has its desqueezing setting reset to the no_text string.
     */
    private fun onCancelledDesqueezing(videoPath: String) {
        if (view.albumItemByPath(videoPath) != null) {
            view.updateDesqueezingVideoSetting(R.string.no_text)
        }
    }

    /**
     * Handles a failure exactly as a cancellation: the setting resets only when the path matches
     * an item in the view.
     */
    private fun onFailedDesqueezing(videoPath: String) {
        if (view.albumItemByPath(videoPath) != null) {
            view.updateDesqueezingVideoSetting(R.string.no_text)
        }
    }

    /**
     * Portrait is locked first, and the base class's result is returned unchanged.
     */
    override fun onBackPressed(): Boolean {
        lockPortrait()
        return super.onBackPressed()
    }

    override val outAnimation: Int
        get() = R.anim.slide_out_left

    /**
     * Preferences are read on every call, so a changed folder or tracking setting applies without
     * rebuilding the presenter.
     */
    fun getLocationFolder(): File =
        userPreferencesRepository.get().locationFolder

    val isTrackingLocation: Boolean
        get() = userPreferencesRepository.get().trackLocation

    override fun onResume() {
        super.onResume()
        view.informContentDisplayed()
    }

    /**
     * Only the delete use case is subscribed, with this presenter as its consumer, so accept sees
     * deletion results and nothing else.
     */
    override fun registerUseCases(disposableList: MutableList<Disposable?>) {
        disposableList.add(deleteMediaUseCase.register(this))

    }

    override fun onStop() {
        super.onStop()
        view.stopVideo()
    }

    /**
     * Video resumes before the base start runs; onPause and onStop stop it again.
     */
    override fun onStart() {
        view.resumeVideo()
        super.onStart()
    }

    override fun onPause() {
        view.stopVideo()
        super.onPause()
    }

    override fun onViewCreated() {
    }

    private fun onCompleteDesqueezing(videoPath: String) {
        // Give the receiver's writes a moment to settle before touching the file
        mainHandler.postDelayed({
            // The deletion is requested before the gallery update, and its result later arrives
            // through accept as a separate callback.
            deleteMediaUseCase.execute(videoPath)
            view.updateGalleryAfterDesqueezing(videoPath)
        }, 3_000L)
    }

    /**
     * Only valid responses reach the view, and a valid one must carry a non-null response or the
     * !! throws a NullPointerException. The RAW extension check picks how the result is shown.
     * Results arrive on a computation thread; the view gets them on the UI thread.
     */
    override fun accept(path: StringResponse) {
        if (path.isValid) {
            mainHandler.post { view.onDeletedMedia(FilesUtil.isRawExtension(path.response!!), path.response!!) }
        }
    }

    /**
     * Only when the user saves to a custom folder: a new desqueezed video ("VID_AD_", mp4) there,
     * which the service copies its result to. Null otherwise.
     */
    fun getDesqueezeOutputUri(): Uri? =
        if (!userPreferencesRepository.get().saveOnCustomFolder) null
        else storageHelper.createMediaUri(
            StorageHelper.getBaseDirectory(),
            "VID_AD_",
            "mp4"
        )

    /**
     * The cast assumes the view is the fragment itself and throws ClassCastException for any other
     * CameraRollView; controls are hidden while RAW is loaded.
     */
    fun onRawJpegToggled(loadRaw: Boolean) {
        (view as CameraRollPhotoViewerFragment).setControlsVisible(!loadRaw)
    }

    fun deleteItem(albumItem: AlbumItem) {
        // RAW+JPEG captures keep a second file that has to go as well
        if (albumItem.hasRawFile() && !DeviceUtils.isOnePlus7()) {
            // Skipped when DeviceUtils.isOnePlus7() is true, and then only the main path is
            // deleted. Each execute yields its own response, so accept can run twice for one item.
            deleteMediaUseCase.execute(albumItem.rawPath)
        }
        deleteMediaUseCase.execute(albumItem.path)
    }

    fun trackDelete() {
        // Each call adds exactly one to the deleted-media count.
        track(analyticsTracker) { tracker ->
            tracker.trackEvent(
                "Gallery",
                "Amount Deleted",
                "Media Deleted",
                null,
                1
            )
        }
    }

    fun trackShare() {
        track(analyticsTracker) { tracker ->
            tracker.trackEvent(
                "Gallery",
                "Amount Shared",
                "Media Shared",
                null,
                1
            )
        }
    }

    fun informContentDisplayed() {
        // Emits CAMERA_ROLL_LOADED to the camera settings use case.
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.CAMERA_ROLL_LOADED))
    }

    fun navigateToGallery() {
        track(analyticsTracker) {
            // The view's context must be an Activity, or the cast throws.
            it.trackScreen("Photo Gallery Screen", view.context() as Activity)
        }
    }

    fun getAperture(albumItem: AlbumItem): String =
        albumItem.getFNumber(view.context())

    fun getIso(albumItem: AlbumItem): String? =
        albumItem.getIso(view.context())

    /**
     * Yields an empty string when getExif returns null or carries no text.
     */
    fun getVideoDetails(albumItem: AlbumItem): String =
        ExifHelper.getExif(view.context(), albumItem)?.text.orEmpty()

    fun getFlash(albumItem: AlbumItem): String =
        albumItem.getFlash(view.context())

    fun getFormat(albumItem: AlbumItem): String = when {
        // The DNG check comes first, so a DNG item reports "RAW" even if hasRawFile is also true;
        // everything else that lacks a companion raw file falls to "JPEG".
        albumItem.isDng -> "RAW"
        albumItem.hasRawFile() -> "RAW+JPEG"
        else -> "JPEG"
    }

    fun getMomentLens(albumItem: AlbumItem): String =
        albumItem.getLensType(view.context())

    /**
     * Every " sec" is shortened, so for example "1/125 sec" becomes "1/125s".
     */
    fun getShutterSpeed(albumItem: AlbumItem): String =
        albumItem.getShutterSpeed(view.context()).replace(" sec", "s")

    /**
     * The caller's value becomes the event action under the "Gallery" category.
     */
    fun logAnalyticsEvent(value: String) {
        track(analyticsTracker) {
            it.trackEvent(
                "Gallery",
                value,
                "Media Metadata Viewed"
            )
        }
    }

    /**
     * Only the first two entries are used, joined with " X ", so for example [4032, 3024] gives
     * "4032 X 3024".
     */
    fun getDimensions(albumItem: AlbumItem): String =
        with(albumItem.getDimensions(view.context())) {
            "${this[0]} X ${this[1]}"
        }

    fun getCamera(albumItem: AlbumItem): String =
        albumItem.getCameraUsed(view.context())
}
