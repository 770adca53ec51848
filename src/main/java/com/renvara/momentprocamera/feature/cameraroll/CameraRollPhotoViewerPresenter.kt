package com.renvara.momentprocamera.feature.cameraroll

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.data.FilesUtil
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.base.data.StringResponse
import com.renvara.momentprocamera.business.analytics.AnalyticsTrackerContract
import com.renvara.momentprocamera.business.helpers.video.VideoFileNames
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
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.AlbumItem
import com.renvara.momentprocamera.utils.receivers.DesqueezingBroadcastReceiver
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File

/**
 * Also receives the delete use case's results through accept, because registerUseCases registers
 * it.
 */
class CameraRollPhotoViewerPresenter(
    private val deleteMediaUseCase: DeleteMediaUseCase,
    private val actionCameraUseCase: ActionCameraUseCase,
    private val getCameraSettingsUseCase: GetCameraSettingsUseCase,
    private val storageHelper: StorageHelper,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val analyticsTracker: AnalyticsTrackerContract
) : MomentBasePresenter<CameraRollView>(), Consumer<StringResponse> {

    companion object {
        /**
         * Shared by all instances, so delayed work always runs on the UI thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    val broadcastReceiver = DesqueezingBroadcastReceiver(
        this::onCompleteDesqueezing,
        this::onCancelledDesqueezing,
        this::onFailedDesqueezing)

    /**
     * A message is shown only while the item for this path is still in the view.
     */
    private fun onCancelledDesqueezing(videoPath: String) {
        if (view.findItemByPath(videoPath) != null) {
            view.showMessage(R.string.no_text)
        }
    }

    private fun onFailedDesqueezing(videoPath: String) {
        if (view.findItemByPath(videoPath) != null) {
            view.showMessage(R.string.no_text)
        }
    }

    /**
     * Portrait is locked before the base class handles the back press.
     */
    override fun onBackPressed(): Boolean {
        lockPortrait()
        return super.onBackPressed()
    }

    override val outAnimation: Int
        get() = R.anim.slide_out_left

    fun locationFolder(): File =
        userPreferencesRepository.getPreferences().locationFolder

    fun isTrackingLocation(): Boolean =
        userPreferencesRepository.getPreferences().trackLocation

    override fun onResume() {
        super.onResume()
        view.informContentDisplayed()
    }

    override fun registerUseCases(disposableList: MutableList<Disposable?>) {
        disposableList.add(deleteMediaUseCase.register(this))

    }

    override fun onStop() {
        super.onStop()
        view.onVideoStart()
    }

    override fun onStart() {
        view.onVideoStop()
        super.onStart()
    }

    override fun onPause() {
        view.onVideoStop()
        super.onPause()
    }

    override fun onViewCreated() {
    }

    private fun onCompleteDesqueezing(videoPath: String) {
        // Give the receiver's writes a moment to settle before touching the file
        mainHandler.postDelayed({
            deleteMediaUseCase.deleteMedia(videoPath)
            view.showVideo(videoPath)
        }, 3_000L)
    }

    /**
     * Only valid responses reach the view, and a valid one must carry a non-null response or the
     * !! throws a NullPointerException. The RAW extension check picks how the result is shown.
     */
    override fun accept(path: StringResponse) {
        if (path.isValid) {
            view.showDesqueezeResult(FilesUtil.isRawExtension(path.response!!), path.response!!)
        }
    }

    /**
     * May return null. The file name prefix comes from the current camera settings, and the
     * extension is always mp4.
     */
    fun customStorageUri(): Uri? =
        storageHelper.createMediaUri(
            StorageHelper.getBaseDirectory(),
            VideoFileNames.getFilePrefix(getCameraSettingsUseCase.consumerRelay(), true),
            "mp4"
        )

    /**
     * The cast throws ClassCastException if the view is any other CameraRollView. Controls stay
     * hidden while RAW is loaded.
     */
    fun onCounterImageChange(loadRaw: Boolean) {
        (view as CameraRollPhotoViewerFragment).setControlsVisible(!loadRaw)
    }

    fun deleteMediaItem(albumItem: AlbumItem) {
        // RAW+JPEG captures keep a second file that has to go as well
        if (albumItem.isRawWithJpeg && !DeviceUtils.isOnePlus7()) {
            deleteMediaUseCase.deleteMedia(albumItem.secondaryPath)
        }
        deleteMediaUseCase.deleteMedia(albumItem.path)
    }

    fun logDeletionEvent() {
        // Counts one deletion per call.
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

    fun logSharingEvent() {
        // Counts one share per call.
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

    fun onContentDisplayed() {
        actionCameraUseCase.scheduleCameraSettingsUpdate(CameraSettingsEvent(CameraSettingsEventType.CAMERA_ROLL_LOADED))
    }

    fun trackNavigationToPhoto() {
        track(analyticsTracker) {
            // Throws ClassCastException unless the view's context is an Activity.
            it.trackScreen("Photo Gallery Screen", view.context() as Activity)
        }
    }

    fun obtainFNumber(albumItem: AlbumItem): String =
        albumItem.fNumber(view.context())

    fun obtainISO(albumItem: AlbumItem): String? =
        albumItem.getIso(view.context())

    /**
     * Empty when no EXIF data is found.
     */
    fun obtainFPS(albumItem: AlbumItem): String =
        ExifHelper.getExif(view.context(), albumItem)?.text.orEmpty()

    fun obtainFlash(albumItem: AlbumItem): String =
        albumItem.flashUsed(view.context())

    /**
     * The DNG check comes first, so an item flagged both ways is reported as RAW.
     */
    fun obtainFormat(albumItem: AlbumItem): String = when {
        albumItem.isDng -> "RAW"
        albumItem.isRawWithJpeg -> "RAW+JPEG"
        else -> "JPEG"
    }

    fun obtainLens(albumItem: AlbumItem): String =
        albumItem.lensUsed(view.context())

    /**
     * Shortens the suffix, so "1/125 sec" becomes "1/125s".
     */
    fun obtainShutterSpeed(albumItem: AlbumItem): String =
        albumItem.shuttleSpeed(view.context()).replace(" sec", "s")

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
     * Expects at least two entries, width then height, giving for example "4032 X 3024".
     */
    fun obtainDimension(albumItem: AlbumItem): String =
        with(albumItem.getDimensions(view.context())) {
            "${this[0]} X ${this[1]}"
        }

    fun obtainCamera(albumItem: AlbumItem): String =
        albumItem.cameraUsed(view.context())
}
