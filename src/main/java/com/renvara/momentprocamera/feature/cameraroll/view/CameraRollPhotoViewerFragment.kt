/*
 * Shows the camera roll one item at a time in a ViewPager, with a toolbar, a sliding info panel of
 * metadata rows and a map of where the item was taken. On view creation it loads the album through
 * MediaProvider, builds an ItemAdapter off the UI thread, then points the pager at albumItem. Each
 * page selection updates albumItem and viewHolder, which the info panel, the RAW/JPEG toggle and
 * the delete button all read. One lighting routine fades the toolbar and shows or hides the system
 * UI; lightingEnabled and lightingTriggered gate it. Metadata rows are rebuilt on every selection
 * and filled by posted updates keyed on each row's label tag.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.android.view.dialog.ErrorDialog
import com.renvara.base.utils.data.DataUtils
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.base.presentation.ActivityUtils
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing.Mp4DesqueezingService
import com.renvara.momentprocamera.common.events.EventFilter
import com.renvara.momentprocamera.common.events.registerEvents
import com.renvara.momentprocamera.common.events.unregisterEvents
import com.renvara.momentprocamera.feature.cameraroll.CameraRollPhotoViewerPresenter
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.ItemAdapter
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.ItemViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.RAWJpegImageViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.VideoViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.Album
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.JpegItem
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.VideoFile
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import kotlinx.android.synthetic.main.component_media_info_item.view.*
import kotlinx.android.synthetic.main.fragment_camera_roll_media_viewer.*

import java.util.Date

class CameraRollPhotoViewerFragment : BaseFragment(), CameraRollView {

    /**
     * Resolved on first use by casting the presenter from BaseFragment; if that presenter is
     * another type, the cast throws at that first use.
     */
    private val myPresenter by lazy { this.presenter as CameraRollPhotoViewerPresenter }

    /**
     * Assigned only in onAlbumLoaded on a background thread, so onDestroy checks isInitialized
     * before touching it.
     */
    private lateinit var adapter: ItemAdapter
    /**
     * Set only when a VideoViewHolder is shown; the video control overrides do nothing while it is
     * null.
     */
    private var videoPlayerView: VideoPlayerView? = null
    /**
     * The holder for the current page, looked up by path in onPageSelected; it is null when the
     * adapter has no holder for that path yet.
     */
    private var viewHolder: ItemViewHolder? = null
    /**
     * The views that lighting() fades in and out; filled in doOnViewCreated and empty until then,
     * so an earlier lighting call fades nothing.
     */
    private var buttons = ArrayList<View>()
    /**
     * The item on screen; saved across recreation and used by updatePager to pick the starting
     * page.
     */
    private var albumItem: MediaItem? = null
    /**
     * Set just before a tap expands the panel, so the EXPANDED callback that follows clears it
     * instead of logging a swipe as well.
     */
    private var ignoreTracking: Boolean = false
    private var map: GoogleMap? = null
    /**
     * The previous pager scroll state, compared by shouldFinish with the new one.
     */
    private var lastState = 0
    private var album: Album? = null
    /**
     * Set by lighting() when it changes the system UI, so the visibility callback it causes is
     * skipped once rather than re-running lighting.
     */
    private var lightingTriggered = false
    private var minPanelHeight: Int? = 0
    /**
     * False while the pager is dragging or settling; lighting() does nothing until the pager is
     * idle or a page is selected.
     */
    private var lightingEnabled = true

    private val simplePanelSlideListener = object : SlidingUpPanelLayout.SimplePanelSlideListener() {
        override fun onPanelStateChanged(
            panel: View?, previousState: SlidingUpPanelLayout.PanelState?,
            newState: SlidingUpPanelLayout.PanelState?
        ) {
            super.onPanelStateChanged(panel, previousState, newState)
            // Only full expansion is logged; collapsing or partial slides record nothing.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (ignoreTracking) {
                    ignoreTracking = false
                } else {
                    myPresenter.logAnalyticsEvent("Via Button Swipe")
                }
            }
        }

        override fun onPanelSlide(panel: View?, slideOffset: Float) {
            super.onPanelSlide(panel, slideOffset)
            updatePanelOffset(slideOffset)
            // The preview row fades as the panel opens, e.g. slideOffset 0.25 gives alpha 0.75 and
            // a fully open panel gives 0.
            infoPreview.alpha = 1f - slideOffset
        }

        private fun updatePanelOffset(slideOffset: Float) {
            // The tag holds the pager's starting y, stored in doOnViewCreated; with a 400 px info
            // container and offset 1 the pager moves up 0.75 * 400 = 300 px.
            photoPagerContainer.y = photoPagerContainer.tag as Float - slideOffset * 0.75f * mediaInfoContainer.height
        }
    }

    private val onPageSelectedListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            Logger.debug("Camera Roll State Changed", "state $state")
            // Checked before lastState is overwritten so the test sees the previous state.
            if (shouldFinish(state)) {
                activity?.finish()
            }
            lastState = state
            // Lighting changes are blocked for the whole drag and settle, and allowed again once
            // the pager reports idle.
            lightingEnabled = if (state == ViewPager.SCROLL_STATE_IDLE) {
                Logger.debug(javaClass.simpleName, "lights: enabled")
                true
            } else {
                Logger.debug(javaClass.simpleName, "lights: disabled")
                false
            }
        }

        override fun onPageSelected(position: Int) {
            Logger.debug("Camera Roll On Page Selected", "position $position")
            Logger.debug(javaClass.simpleName, "lights: enabled")
            // Selecting a page reopens lighting even if a settle is still reported as in progress.
            lightingEnabled = true
            album?.let {
                // An empty album leaves nothing to show, so the viewer returns to the camera.
                if (it.items.isEmpty()) {
                    navigateToCamera()
                } else {
                    albumItem = it.items[position]
                    // The video on the page being left is paused before viewHolder is replaced.
                    if (viewHolder != null && viewHolder is VideoViewHolder) {
                        (viewHolder!! as VideoViewHolder).pausePlayback()
                    }
                    // Holders are found by item path, so the adapter must already hold the page
                    // for this path.
                    viewHolder = (this@CameraRollPhotoViewerFragment.view_pager.adapter as ItemAdapter).getViewHolder(albumItem?.path)
                    if (viewHolder == null) {
                        Logger.warn(javaClass.simpleName, "Warning! No viewholder for tag " + albumItem?.path + " at position " + position + ". Skipping viewholder initialization!")
                    } else {
                        onShowViewHolder(viewHolder!!)
                    }
                    // Runs even when no holder was found, so the metadata and preview still follow
                    // albumItem.
                    updateView()
                }
            }
        }

        // The pager went idle right after a drag, i.e. the user swiped past the last page
        fun shouldFinish(state: Int): Boolean {
            return state == ViewPager.SCROLL_STATE_IDLE && lastState == ViewPager.SCROLL_STATE_DRAGGING
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    }

    private val videoViewListener = object : VideoPlayerView.Listener {
        override fun onLightingChanged(visible: Boolean) {
            // Forced so the holder's current state doesn't block it, and informViewHolder is false
            // because the player started the change itself.
            lighting(visible, true, false)
        }
    }

    private val mediaClickCallback = object : ItemAdapter.ViewPagerItemCallback {
        override fun onItemClick(holder: ItemViewHolder): Boolean {
            return try {
                // A tap on the media first closes an open info panel.
                if (isMediaInfoPanelVisible()) {
                    toggleMediaInfoViewVisibility()
                }
                // A preview alpha of 0 means the controls are currently dimmed, so the tap lights
                // them; otherwise it dims them.
                lighting(infoPreview.alpha == 0f, true)
                // Returning true marks the click as handled; false is returned only when the
                // handling threw.
                true
            } catch (e: Exception) {
                Logger.error(javaClass.simpleName, "Failed to click holder", e)
                false
            }
        }

        // Long clicks are consumed with no action.
        override fun onItemLongClick(holder: ItemViewHolder) = true
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        super.doOnViewCreated(view, savedInstanceState)
        subscribeToSystemUINotifications()
        // Every view in this list is faded by lighting(); a toolbar control left out keeps its
        // visibility when the rest dim.
        buttons = arrayListOf<View>(
            this.infoPreview,
            this.upNavigationButton,
            this.mainTitleButton,
            this.rawJpegToggle,
            this.shareButton,
            this.infoButton,
            this.deleteButton
        )
        minPanelHeight = resources.getDimension(R.dimen.header_panel_min_height).toInt()
        // Starts the asynchronous album load; pager setup happens in onAlbumLoaded when the album
        // arrives.
        refreshAlbum()
        this.upNavigationButton.setImageResource(R.drawable.ico_gallery_camera)
        this.upNavigationButton.setOnClickListener {
            // Toolbar buttons are disabled while leaving so a second tap can't start another
            // navigation; onResume enables them again.
            enableUserToolbarInteraction(false)
            navigateToCamera()
        }
        this.mainTitleButton.setOnClickListener {
            enableUserToolbarInteraction(false)
            navigateToGallery()
        }
        this.deleteButton.setOnClickListener { showDeleteConfirmationDialog() }
        this.shareButton.setOnClickListener { navigateShare() }
        this.infoButton.setOnClickListener { onInfoButtonPressed(it) }
        this.infoPreview.setOnClickListener { onInfoButtonPressed(it) }
        this.rawJpegToggleContainer.setOnClickListener { onRawJpegTogglePressed(it) }
        this.sliding_layout.addPanelSlideListener(simplePanelSlideListener)
        // Stores the pager's resting y as a Float for updatePanelOffset, which casts the tag back
        // to Float.
        this.photoPagerContainer.tag = this.photoPagerContainer.y
        initializeMap()
        // Forced so the controls start lit whatever the holder reports.
        lighting(true, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Orientation drives the navigation bar overlay height, the video player size and the
        // toolbar margins together.
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateSystemUi(landscape)
        videoPlayerView?.configureViewPlayerDimensions(landscape)
        updateNavigationBarBackground(landscape)
        updateToolbarLayout(landscape)
    }

    override fun onPause() {
        // The map view only gets its lifecycle call once getMapAsync has delivered a map.
        if (isMapInitialized()) {
            this.map_view.onPause()
        }
        super.onPause()
        // Event registration is paired with onResume, so events are received only while the
        // fragment is resumed.
        unregisterEvents(myPresenter.getEvents())
    }

    override fun onResume() {
        // Re-applies the my-location layer, which depends on the presenter's tracking flag.
        showUserLocation()
        if (isMapInitialized()) {
            this.map_view.onResume()
        }
        // Undoes the disabling done by the up and title buttons before they navigated away.
        enableUserToolbarInteraction(true)
        updateToolbarLayout(!DeviceUtils.isInPortraitOrientation(activity as Activity))
        // When DataUtils.isAndroidO() is true the info rows for albumItem are rebuilt on resume.
        if (DataUtils.isAndroidO()) {
            updateMediaInfo()
        }

        super.onResume()
        registerEvents(myPresenter.getEvents(), EventFilter.all())
    }

    override fun onDestroy() {
        // Map resources are released before the adapter and holder are destroyed.
        cleanMap()
        if (this::adapter.isInitialized) {
            adapter.destroy()
        }
        // References are cleared so the album, item and player are not held past destruction.
        album = null
        albumItem = null
        videoPlayerView = null
        viewHolder?.destroy()
        viewHolder = null
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_camera_roll_media_viewer
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // Only restores the item; the pager moves to it the next time updatePager runs.
            albumItem = it.getParcelable("ALBUM_ITEM_KEY")
            ignoreTracking = it.getBoolean("IGNORE_TRACK_KEY")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The parcelable albumItem and the ignoreTracking flag are the only state kept across
        // recreation.
        outState.putParcelable("ALBUM_ITEM_KEY", albumItem)
        outState.putBoolean("IGNORE_TRACK_KEY", ignoreTracking)
    }

    private fun isMapInitialized(): Boolean {
        // The map counts as ready only after getMapAsync has delivered it; cleanMap sets it back
        // to null.
        return this.map != null
    }

    private fun isMediaInfoPanelVisible(): Boolean {
        // Only the fully expanded state counts as visible; a partly dragged panel reads as hidden.
        return this.sliding_layout?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED
    }

    private fun initializeMap() {
        // Runs 100 ms after view creation; MapView needs onCreate before getMapAsync, and the
        // async callback stores the map and applies the location layer.
        this.map_view?.postDelayed({
            this.map_view?.onCreate(null)
            this.map_view?.getMapAsync { googleMap ->
                map = googleMap
                showUserLocation()
            }
        }, 100L)
    }

    /**
     * Posted so visibility changes on the UI thread after layout; the presenter is told only once
     * the container is shown.
     */
    fun show() {
        this.camera_roll_container?.let { container ->
            container.post {
                container.visibility = View.VISIBLE
                informContentDisplayed()
            }
        }
    }

    private fun updateSystemUi(landscape: Boolean) {
        // In landscape the overlay collapses to 0; in portrait it takes the reference_height
        // dimension.
        this.navigationBarOverlay.layoutParams.height = if (landscape) 0 else resources.getDimension(R.dimen.reference_height).toInt()
    }

    private fun showNavigationBarBackground(show: Boolean) {
        // INVISIBLE keeps the overlay's space in the layout while hiding it.
        this.navigationBarOverlay?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The default argument derives landscape from the activity's current orientation.
     */
    private fun updateNavigationBarBackground(landscape: Boolean = !DeviceUtils.isInPortraitOrientation(activity)) {
        this.navigationBarOverlay?.let { overlay ->
            if (overlay.tag == null) {
                // Remember the original height so it can be restored later
                overlay.tag = overlay.layoutParams.height
            }
            // Posted so the height change happens after any pending layout, then requestLayout
            // applies it.
            overlay.post {
                overlay.layoutParams.height = if (landscape) 0 else overlay.tag as Int
                overlay.requestLayout()
            }
        }
    }

    /**
     * Portrait uses the medium padding and match_constraints margins; landscape uses
     * reference_height for both sides.
     */
    private fun updateToolbarLayout(landscape: Boolean) {
        var marginStart = resources.getDimension(R.dimen.padding_medium)
        var marginEnd = resources.getDimension(R.dimen.match_constraints)
        if (landscape) {
            marginStart = resources.getDimension(R.dimen.reference_height)
            marginEnd = resources.getDimension(R.dimen.reference_height)
        }
        (this.upNavigationButton.layoutParams as ViewGroup.MarginLayoutParams).marginStart = marginStart.toInt()
        (this.mainTitleButton.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = marginEnd.toInt()
    }

    /**
     * Presenter failures are logged here and not passed to the caller.
     */
    override fun informContentDisplayed() {
        try {
            myPresenter.informContentDisplayed()
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to inform content displayed", e)
        }

    }

    /**
     * Does nothing when no map was delivered; the map reference is dropped before the view is
     * destroyed, so isMapInitialized is false afterwards even if onDestroy throws.
     */
    private fun cleanMap() = isMapInitialized().takeIf { it }?.let {
        try {
            map = null
            this.map_view?.onDestroy()
        } catch (e: Exception) {
            Logger.warn(javaClass.simpleName, "Failed to free map resources", e)
        }
    }

    override fun resumeVideo() {
        videoPlayerView?.resume()
    }

    /**
     * With no player the callback runs right away, so callers get it whether or not a video is
     * shown.
     */
    override fun resetVideo(afterInit: () -> Unit) {
        if (videoPlayerView == null) {
            afterInit.invoke()
        } else {
            videoPlayerView!!.resetPlayer(afterInit)
        }
    }

    override fun stopVideo() {
        videoPlayerView?.pause()
    }

    /**
     * The permission lint check is suppressed; a missing permission surfaces as an exception that
     * is caught and logged.
     */
    @SuppressLint("MissingPermission")
    private fun showUserLocation() {
        // The layer is only turned on here; it is never turned off when tracking stops.
        if (myPresenter.isTrackingLocation) {
            try {
                map?.isMyLocationEnabled = true
            } catch (e: Exception) {
                Logger.error(javaClass.simpleName, "Failed to show user location", e)
            }

        }
    }

    private fun subscribeToSystemUINotifications() {
        // Keeps the viewer's lighting in step with system UI changes made outside lighting(), such
        // as the system bars being revealed.
        activity?.let {
            it.window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if (lightingTriggered) {
                    lightingTriggered = false
                } else if ((visibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0 && visibility != 6) {
                    Logger.debug(javaClass.simpleName, "Player: Lights UP from system notification, visibility $visibility")
                    lighting(true)
                } else {
                    Logger.debug(javaClass.simpleName, "Player: Lights DOWN from system notification, visibility $visibility")
                    lighting(false)
                }
            }
        }
    }

    /**
     * Returns true when it collapsed the panel and false when it expanded it; onInfoButtonPressed
     * uses true to reset the scroll.
     */
    private fun toggleMediaInfoViewVisibility(): Boolean {
        val hidden = isMediaInfoPanelVisible()
        return if (hidden) {
            collapseSlidingPanel()
            true
        } else {
            expandSlidingPanel()
            // Set before the EXPANDED callback fires so that callback skips its swipe log and only
            // the tap is logged.
            ignoreTracking = true
            myPresenter.logAnalyticsEvent("Via Button Tap")
            false
        }
    }

    private fun collapseSlidingPanel() {
        this.sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    private fun expandSlidingPanel() {
        this.sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    private fun onInfoButtonPressed(button: View) {
        try {
            // Controls are disabled for 300 ms so rapid taps can't start overlapping panel
            // animations.
            enableUserToolbarInteraction(false)
            button.isEnabled = false
            if (toggleMediaInfoViewVisibility()) {
                // After collapsing, the info list is scrolled back to the top for the next
                // opening.
                resetInfoScroll()
            }
            button.postDelayed({
                enableUserToolbarInteraction(true)
                button.isEnabled = true
            }, 300L)
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to handle info button pressed", e)
        }
    }

    private fun onRawJpegTogglePressed(button: View) {
        try {
            // The cast throws when the current holder is not a RAWJpegImageViewHolder; the catch
            // below logs it and nothing changes.
            val holder = viewHolder as RAWJpegImageViewHolder
            // Interaction stays off until toggleImage calls back, so no second toggle or
            // navigation starts mid-switch.
            enableUserInteraction(false)
            holder.toggleImage {
                // The presenter receives whether the button showed the JPEG-selected icon before
                // the switch.
                myPresenter.onRawJpegToggled(rawJpegToggle.tag == R.drawable.ico_gallery_jpg_selected)
                toggleRawJpegButton(!holder.isShowingRaw())
                enableUserInteraction(true)
            }
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to toggle the image shown in the holder", e)
        }
    }

    /**
     * Covers both the top toolbar and the share/info/delete row.
     */
    private fun enableUserInteraction(enable: Boolean) {
        enableUserToolbarInteraction(enable)
        enableUserToolboxInteraction(enable)
    }

    private fun enableUserToolbarInteraction(enable: Boolean) {
        try {
            this.mainTitleButton.isEnabled = enable
            this.upNavigationButton.isEnabled = enable
            this.infoPreview.isEnabled = enable
            this.rawJpegToggleContainer.isEnabled = enable
        } catch (e: Exception) {
            // The catch keeps a torn-down view from crashing callers during finish.
            Logger.error(javaClass.simpleName, "Failed to enable user toolbar interaction. Is the activity being finished?", e)
        }
    }

    private fun enableUserToolboxInteraction(enable: Boolean) {
        try {
            this.shareButton.isEnabled = enable
            this.infoButton.isEnabled = enable
            this.deleteButton.isEnabled = enable
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to enable user toolbar interaction. Is the activity being finished?", e)
        }
    }

    private fun showSpinner(show: Boolean) {
        // GONE removes the spinner from layout rather than just hiding it.
        this.spinner?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * GONE also lets the info list close the space the map would take.
     */
    private fun showMap(show: Boolean) {
        if (show) {
            this.map_view.visibility = View.VISIBLE
        } else {
            this.map_view.visibility = View.GONE
        }
    }

    private fun updateVideoDeleteButtonState() {
        val tmp = albumItem
        if (tmp != null && tmp.isVideo()) {
            // isVideo() true is taken to mean the item is a VideoFile; the cast throws otherwise.
            val video = tmp as VideoFile
            // Delete stays disabled while isDesqueezing reports true.
            this.deleteButton?.isEnabled = !video.isDesqueezing(requireContext())
        }
    }

    fun onShowViewHolder(viewHolder: ItemViewHolder) {
        // show() is wrapped so the video holder can call it after binding finishes.
        val showUI = { show() }
        if (viewHolder is VideoViewHolder) {
            this.videoPlayerView = viewHolder.videoPlayerView
            this.videoPlayerView?.listener = videoViewListener
            // Binding runs on the AsyncTask pool; the holder gets showUI to reveal the container
            // when it is ready.
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                try {
                    (this.viewHolder as VideoViewHolder).bind(albumItem, showUI)
                } catch (e: Exception) {
                    Logger.error(javaClass.simpleName, "Failed to show video view holder: ", e)
                }
            }
        } else {
            // Photo holders need no binding, so the container is shown at once.
            showUI()
        }
    }

    private fun updateView() {
        // Metadata is gathered on a background thread; each update posts its view changes back to
        // the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            updateMediaInfo()
            updateMediaInfoPreview()
            // Queued after the rebuild and value updates posted by updateMediaInfo, so the spacers
            // move once all rows exist.
            this.mediaInfoContainer?.post { repositionBlackSeparators() }
        }
    }

    private fun updateMediaInfoPreview() {
        this.albumItem?.let {
            try {
                // The item type picks the preview format; a non-video that is not a JpegItem fails
                // the cast and is logged.
                if (it.isVideo()) {
                    updateMediaInfoVideoPreview(it as VideoFile)
                } else {
                    updateMediaInfoPhotoPreview(it as JpegItem)
                }
            } catch (e: Exception) {
                Logger.error(javaClass.simpleName, "Failed to update media info preview", e)
            }

        }
    }

    private fun updateMediaInfoVideoPreview(video: VideoFile) {
        // With 1080 as the minimum dimension this builds "date  •  1080p  •  details", using the
        // short date pattern.
        val preview = StringBuilder(DataUtils.formatDate(Date(video.lastModified), DataUtils.shortDatePattern()))
            .append("  \u2022  ")
            .append(video.getMinDimension(requireContext()).toString() + "p")
            .append("  \u2022  ")
            .append(myPresenter.getVideoDetails(video))
        this.mediaPreviewDataTxt.post {
            this.mediaPreviewDataTxt?.text = preview.toString()
            // Videos have no RAW/JPEG choice, so the toggle is hidden and disabled.
            showRawJpegToggleButton(false, false)
            updateVideoDeleteButtonState()
        }
    }

    private fun updateMediaInfoPhotoPreview(photo: JpegItem) {
        // A null ISO from the presenter yields "ISO " with no number.
        val preview = StringBuilder(DataUtils.formatDate(Date(photo.lastModified), DataUtils.shortDatePattern()))
            .append("  \u2022  ")
            .append(myPresenter.getShutterSpeed(photo))
            .append("  \u2022  ")
            .append("ISO " + (myPresenter.getIso(photo) ?: ""))
        this.mediaPreviewDataTxt.post {
            this.mediaPreviewDataTxt.text = preview.toString()
            // The format button is chosen on the UI thread after the text is set.
            showFormat(photo)
        }
    }

    private fun updateLocation(albumItem: MediaItem) {
        val location = obtainLocation(albumItem)
        if (location == null) {
            // With no coordinates the row shows "-" and the map is hidden.
            updateMediaInfoItemValue(this.getString(R.string.media_info_location_lbl), "-")
            showMap(false)
        } else {
            val address = addressInfo(location)
            // When geocoding fails, the address becomes "-\n" plus the coordinates. For
            // "-\n12.5,45.1" the row shows "12.5,45.1", for a bare "-" it shows "-", and the map is hidden.
            if (address.startsWith("-")) {
                showMap(false)
                updateMediaInfoItemValue(this.getString(R.string.media_info_location_lbl), address.substringAfter("\n"))
            } else {
                // On success the row holds the geocoded address, a line break, then the raw
                // coordinates.
                updateMediaInfoItemValue(this.getString(R.string.media_info_location_lbl), address)
                // Waits 250 ms before showing the map and dropping the marker, and skips the
                // marker if no map has been delivered.
                this.map_view?.postDelayed({
                    showMap(true)
                    map?.let {
                        // The first coordinate is used as latitude and the second as longitude.
                        val position = LatLng(location[0], location[1])
                        // Earlier markers are cleared so only the current item's position shows.
                        it.clear()
                        it.addMarker(MarkerOptions().position(position))
                        it.moveCamera(CameraUpdateFactory.newLatLng(position))
                    }
                }, 250L)
            }
        }
        // Only in debuggable builds does tapping the location label show the file path.
        if ((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            addListener(this.getString(R.string.media_info_location_lbl), View.OnClickListener { _: View ->
                showMessage(albumItem.path, false)
            })
        }
    }

    private fun obtainLocation(item: MediaItem): DoubleArray? {
        // Returns null when the item has no coordinates, which updateLocation shows as "-".
        return item.getCoordinates(requireContext())
    }

    private fun addressInfo(location: DoubleArray): String {
        return try {
            // A shorter-than-two array throws here, and the catch turns it into "-".
            val coordinates = location[0].toString() + "," + location[1].toString()
            geoAddress(location) + "\n" + coordinates
        } catch (e: Exception) {
            Logger.warn(javaClass.simpleName, "Failed to retrieve location: ", e)
            "-"
        }
    }

    private fun geoAddress(location: DoubleArray): String {
        // A failed lookup returns "-", which addressInfo keeps as the first line so updateLocation
        // can detect it.
        return try {
            DeviceUtils.geoCityStateAddress(requireContext(), location[0], location[1])
        } catch (e: Exception) {
            Logger.warn(javaClass.simpleName, "Failed to retrieve geoAddress: ", e)
            "-"
        }
    }

    /**
     * Defaults dim or light without forcing and tell the holder about the change.
     */
    private fun lighting(on: Boolean, force: Boolean = false, informViewHolder: Boolean = true) {
        val holder = viewHolder
        // It runs when forced, when there is no holder, or when the holder's isSelectable()
        // differs from the request; e.g. isSelectable() true with on false runs, with on true it
        // does not.
        val should = force || holder == null || holder.isSelectable() != on
        Logger.debug(javaClass.simpleName, "Executing lights: $on, enabled $lightingEnabled, should $should")
        if (lightingEnabled && should) {
            lightingTriggered = true
            val panelVisible = isMediaInfoPanelVisible()
            // With the info panel open the buttons are kept lit even when dimming.
            val turnOn = on || panelVisible
            // While the panel is open the preview row is left out, since the panel slide already
            // fades it.
            buttons.filter { if (panelVisible) it != this.infoPreview else true }
                .forEach { lightView(it, turnOn) }
            if (on) {
                showSystemUI()
            } else {
                // Dimming hides the system UI; lighting shows it.
                hideSystemUI(false, true)
            }
            showNavigationBarBackground(on)
            if (informViewHolder) {
                // The holder learns the new state unless the holder itself started it, as with the
                // video player listener.
                viewHolder?.setSelected(on)
            }
        }
    }

    private fun lightView(view: View, turnOn: Boolean) {
        // Each call starts a new alpha animation with its own listener on the view's animator.
        view.animate().alpha(if (turnOn) 1f else 0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                if (turnOn) {
                    // Made visible at the start of a fade-in so the fade can be seen.
                    view.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!turnOn) {
                    // Made invisible at the end of a fade-out so the hidden button no longer takes
                    // touches.
                    view.visibility = View.INVISIBLE
                }
            }
        })
    }

    private fun updatePager() {
        album?.let {
            // indexOf returns -1 when albumItem is null or not in the album, which falls back to
            // the first page.
            val position = it.items.indexOf(albumItem)
            // Jumps without animation before the listener is attached, so no scroll states reach
            // shouldFinish.
            this.view_pager.setCurrentItem(if (position < 0) 0 else position, false)
            // Clearing first keeps the listener from being added twice when updatePager runs
            // again.
            this.view_pager.clearOnPageChangeListeners()
            this.view_pager.addOnPageChangeListener(onPageSelectedListener)
            // Called by hand because the jump above happens before the listener is attached.
            onPageSelectedListener.onPageSelected(this.view_pager.currentItem)
        }
    }

    private fun updateMediaInfo() {
        val tmp = albumItem
        if (tmp != null) {
            try {
                // The row layout is rebuilt first, then the values are posted onto the new rows.
                clearMediaInfoView(tmp.isVideo())
                if (tmp.isVideo()) {
                    // The item type decides the row set; a cast failure is caught and logged with
                    // the rest.
                    updateMediaInfoVideo(tmp as VideoFile)
                } else {
                    updateMediaInfoPhoto(tmp as JpegItem)
                }
            } catch (e: Exception) {
                Logger.error(javaClass.simpleName, "Failed to update media info", e)
            }

        }
    }

    private fun updateMediaInfoVideo(video: VideoFile) {
        updateMediaInfoItemValue(this.getString(R.string.media_info_date_time_lbl), DataUtils.formatDate(Date(video.lastModified), DataUtils.fullDatePattern()))
        updateMediaInfoItemValue(this.getString(R.string.media_info_dimension_lbl), myPresenter.getDimensions(video))
        updateMediaInfoItemValue(this.getString(R.string.media_info_duration_lbl), DataUtils.formatDuration(video.getDuration(requireContext()), ":"))
        updateMediaInfoItemValue(this.getString(R.string.media_info_fps_lbl), video.getFrameRate().toString())
        updateMediaInfoItemValue(this.getString(R.string.media_info_camera_lbl), myPresenter.getCamera(video))
        // One decimal in the default locale, e.g. 12.34 becomes "12.3 MB".
        updateMediaInfoItemValue(this.getString(R.string.media_info_size_lbl), String.format("%.1f MB", video.getSizeMb()))
        updateMediaInfoItemValue(this.getString(R.string.media_info_moment_lens_lbl), myPresenter.getMomentLens(video))
        // The desqueezed row exists only for anamorphic videos, matching buildMediaInfoView.
        if (video.isAnamorphic()) {
            // When isDesqueezing is true, the row shows the in-progress text. Otherwise it
            // shows the "no" text, which the row click handler treats as startable.
            val desqueezed = if (video.isDesqueezing(requireContext())) this.getString(R.string.in_progress_text) else this.getString(R.string.no_text)
            updateMediaInfoItemValue(this.getString(R.string.media_info_desqueezed_lbl), desqueezed)
        }
        // Location is filled last and may show the map after its 250 ms delay.
        updateLocation(video)
    }

    private fun updateMediaInfoPhoto(photo: JpegItem) {
        updateMediaInfoItemValue(this.getString(R.string.media_info_date_time_lbl), DataUtils.formatDate(Date(photo.lastModified), DataUtils.fullDatePattern()))
        updateMediaInfoItemValue(this.getString(R.string.media_info_dimension_lbl), myPresenter.getDimensions(photo))
        updateMediaInfoItemValue(this.getString(R.string.media_info_format_lbl), myPresenter.getFormat(photo))
        // A null ISO leaves the row empty.
        updateMediaInfoItemValue(this.getString(R.string.media_info_iso_lbl), myPresenter.getIso(photo) ?: "")
        updateMediaInfoItemValue(this.getString(R.string.media_info_shutter_speed_lbl), myPresenter.getShutterSpeed(photo))
        updateMediaInfoItemValue(this.getString(R.string.media_info_f_stop_lbl), myPresenter.getAperture(photo))
        updateMediaInfoItemValue(this.getString(R.string.media_info_flash_lbl), myPresenter.getFlash(photo))
        updateMediaInfoItemValue(this.getString(R.string.media_info_camera_lbl), myPresenter.getCamera(photo))
        updateMediaInfoItemValue(this.getString(R.string.media_info_moment_lens_lbl), myPresenter.getMomentLens(photo))
        updateLocation(photo)
    }

    private fun clearMediaInfoView(video: Boolean) {
        // The map view is found before the rebuild so it can be put back and keep its state.
        val mapView = this.mediaInfoContainer.findViewById<MapView>(R.id.map_view)
        this.mediaInfoContainer.post {
            try {
                // All rows and dividers go, and the map is re-added as the only child before the
                // new rows.
                this.mediaInfoContainer.removeAllViews()
                if (mapView != null) {
                    this.mediaInfoContainer.addView(mapView)
                }
                buildMediaInfoView(video)
            } catch (e: Exception) {
                Logger.error(javaClass.simpleName, "Failed to clear media info view. Is the view still available?", e)
            }
        }
    }

    /**
     * Every item is inserted at index 0, so the last one added ends on top; here date/time is
     * first, location is last above the spacers, and the map sits below them.
     */
    private fun buildMediaInfoView(video: Boolean) {
        // Spacer rows carry no divider and differ only in the number of spaces, which makes their
        // tags distinct.
        addBlackMetadataLine(" ")
        addBlackMetadataLine("  ")
        if (video) {
            addMediaInfoItem(this.getString(R.string.media_info_location_lbl), "N/A")
            // The current item must be set here, as buildMediaInfoView runs from a post queued by
            // clearMediaInfoView.
            if (albumItem!!.isAnamorphic()) {
                addMediaInfoItem(this.getString(R.string.media_info_desqueezed_lbl), "")
            }
            addMediaInfoItem(this.getString(R.string.media_info_moment_lens_lbl), "N/A")
            addMediaInfoItem(this.getString(R.string.media_info_size_lbl), "N/A")
            addMediaInfoItem(this.getString(R.string.media_info_camera_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_fps_lbl), "N/A")
            addMediaInfoItem(this.getString(R.string.media_info_duration_lbl), "N/A")
            addMediaInfoItem(this.getString(R.string.media_info_dimension_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_date_time_lbl), "")
        } else {
            addMediaInfoItem(this.getString(R.string.media_info_location_lbl), "N/A")
            addMediaInfoItem(this.getString(R.string.media_info_moment_lens_lbl), "N/A")
            addMediaInfoItem(this.getString(R.string.media_info_camera_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_flash_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_f_stop_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_shutter_speed_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_iso_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_format_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_dimension_lbl), "")
            addMediaInfoItem(this.getString(R.string.media_info_date_time_lbl), "")
        }
    }

    private fun addMediaInfoDivider() {
        // Inserted at index 1, right below the row just added at index 0; with any other index the
        // divider would be placed wrong.
        this.mediaInfoContainer.addView(inflateView(R.layout.component_media_details_divider, this.mediaInfoContainer), 1)
    }

    private fun addBlackMetadataLine(tag: String, index: Int = 0) {
        // Spacer rows use the tag as their label and an empty value, with no divider.
        addMediaInfoItem(tag, "", false, index)
    }

    private fun addMediaInfoItem(label: String, value: String, addDivider: Boolean = true, index: Int = 0) {
        val item = inflateView(R.layout.component_media_info_item, this.mediaInfoContainer)
        item.mediaLabel.text = label
        item.mediaValue.text = value
        // The label doubles as the tag that updateMediaInfoItemValue, addListener and
        // removeMediaInfoItemValue look up, so two rows with one label would make them hit only
        // the first.
        item.tag = label
        this.mediaInfoContainer.addView(item, index)
        if (addDivider) {
            addMediaInfoDivider()
        }
        // For an anamorphic video not yet desqueezed, every row gets the listener, but only a row
        // whose value reads the "no" text acts on a tap.
        if (albumItem!!.isVideo() && albumItem!!.isAnamorphic() && !albumItem!!.isAnamorphicDesqueezed()) {
            item.setOnClickListener {
                if (item.mediaValue.text == this.view!!.resources.getString(R.string.no_text)) {
                    // Starts desqueezing the current item and changes the row text right away, so
                    // a second tap does nothing.
                    Mp4DesqueezingService.start(albumItem!!.path, myPresenter.getDesqueezeOutputUri(), null, this.view!!.context!!)
                    item.mediaValue.text = this.view!!.resources.getString(R.string.in_progress_text)
                }
            }
        }
    }

    private fun removeMediaInfoItemValue(tag: String) {
        // Finds the row by its tag; it depends on spacer tags being unique.
        this.mediaInfoContainer.removeView(this.mediaInfoContainer?.findViewWithTag<ConstraintLayout>(tag))
    }

    // Moves the two blank spacer lines to the end of the info list
    private fun repositionBlackSeparators() {
        // Removing both spacers and adding them at the end moves them below the map too.
        removeMediaInfoItemValue(" ")
        removeMediaInfoItemValue("  ")
        addBlackMetadataLine(" ", this.mediaInfoContainer.childCount)
        addBlackMetadataLine("  ", this.mediaInfoContainer.childCount)
    }

    private fun updateMediaInfoItemValue(label: String, value: String) {
        // Posted so it runs after the rebuild posted by clearMediaInfoView; with no row for the
        // label, nothing changes.
        this.mediaInfoContainer.post {
            this.mediaInfoContainer?.findViewWithTag<ConstraintLayout>(label)
                ?.findViewById<TextView>(R.id.mediaValue)
                ?.text = value
        }
    }

    private fun addListener(label: String, listener: View.OnClickListener) {
        // The listener goes on the label text, not the whole row, and is posted so the row exists
        // first.
        this.mediaInfoContainer.post {
            this.mediaInfoContainer?.findViewWithTag<ConstraintLayout>(label)
                ?.findViewById<TextView>(R.id.mediaLabel)
                ?.setOnClickListener(listener)
        }
    }

    private fun resetInfoScroll() {
        // Scrolls the info list back to its top edge.
        this.mediaInfoContainerScroll.fullScroll(View.FOCUS_UP)
    }

    /**
     * Deletion only proceeds from the positive button; cancel just logs.
     */
    private fun showDeleteConfirmationDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder = AlertDialog.Builder(context)

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Delete Media")
                .setMessage("Are you sure you want to delete this media file?")
                .setPositiveButton("Delete") { _, _ ->
                    deleteCurrentAlbumItem()
                    Logger.debug(this.javaClass.simpleName, "Deleting selected image")
                }

                .setNegativeButton("cancel") { _, _ -> Logger.debug(this.javaClass.simpleName, "cancel deleting photo...") }

        // The dialog is built with the fragment's context and shown at once.
        val dialog = builder.create()
        dialog.show()
    }

    private fun showFormat(photo: JpegItem) {
        // A JPEG with a RAW file shown in a RAW/JPEG holder gets the live toggle; other items get
        // a fixed format icon.
        if (photo.hasRawFile()) {
            val holder = viewHolder
            if (holder is RAWJpegImageViewHolder) {
                toggleRawJpegButton(!holder.isShowingRaw())
                return
            }
        }
        // Only when DeviceUtils reports a rooted device can a DNG show the RAW icon; every other
        // case shows the JPEG icon.
        if (DeviceUtils.isDeviceRooted()) {
            if (photo.isDng()) {
                showRawFormatButton()
            } else {
                showJpegFormatButton()
            }
        } else {
            showJpegFormatButton()
        }
    }

    fun toggleRawJpegButton(jpeg: Boolean) {
        // true shows the JPEG-selected icon and false the RAW-selected one.
        this.rawJpegToggle.setImageResource(if (jpeg) R.drawable.ico_gallery_jpg_selected else R.drawable.ico_gallery_raw_selected)
        // The tag mirrors the icon so onRawJpegTogglePressed can read which image was showing.
        this.rawJpegToggle.tag = if (!jpeg) R.drawable.ico_gallery_raw_selected else R.drawable.ico_gallery_jpg_selected
        // The toggle is enabled only while the JPEG-selected icon is showing.
        showRawJpegToggleButton(true, jpeg)
    }

    private fun showJpegFormatButton() {
        // A null tag marks a fixed format icon, which is never equal to the JPEG-selected
        // drawable.
        this.rawJpegToggle.tag = null
        // DeviceUtils.isDeviceRooted() picks the full JPEG icon; otherwise the grey variant is
        // used.
        this.rawJpegToggle.setImageResource(if (DeviceUtils.isDeviceRooted()) R.drawable.ico_format_jpg else R.drawable.ico_format_jpg_grey)
        showRawJpegToggleButton(true, false)
    }

    private fun showRawFormatButton() {
        this.rawJpegToggle.tag = null
        this.rawJpegToggle.setImageResource(R.drawable.ico_format_raw)
        showRawJpegToggleButton(true, false)
    }

    private fun showRawJpegToggleButton(show: Boolean, enable: Boolean) {
        // INVISIBLE keeps the toggle's space so the toolbar does not shift.
        this.rawJpegToggleContainer.visibility = if (show) View.VISIBLE else View.INVISIBLE
        this.rawJpegToggleContainer.isEnabled = enable
    }

    private fun updateAlbumItemCache(album: Album): Int {
        // The index is taken before removal, e.g. current at 3 gives 2 and current at 0 gives -1;
        // an item not in the album gives -2.
        val position = album.items.indexOf(albumItem) - 1
        album.items.remove(albumItem)
        // The pager adapter is told at once so it drops the page.
        this.view_pager.adapter!!.notifyDataSetChanged()
        return position
    }

    private fun updateAlbumItemCache(album: Album, path: String) {
        // Every item with the path is removed, not just the first.
        album.items.removeIf { it.path == path }
        this.view_pager.adapter!!.notifyDataSetChanged()
    }

    private fun deleteCurrentAlbumItem() {
        // Without storage permission the request ends quietly.
        if (!MediaProvider.checkPermission(activity)) {
            return
        }
        albumItem?.let {
            // The presenter records the delete and then removes the item; the list is changed only
            // in onDeletedMedia.
            myPresenter.trackDelete()
            myPresenter.deleteItem(it)
        }
    }

    override fun onDeletedMedia(isRaw: Boolean, path: String) {
        album?.let { album ->
            ActivityUtils.withActivity(activity) { activity ->
                // A desqueezed original may go while another item is shown: it leaves by path
                if (isRaw || path != albumItem?.path) {
                    // A RAW file or an item that is not on screen is removed by path and the pager
                    // stays where it is.
                    deleteAlbumItem(album, path)
                } else {
                    // Deleting the shown item rebuilds the pager and moves to a neighbour.
                    removeCurrentAlbumItem(album, activity)
                }
            }
        }
    }

    private fun deleteAlbumItem(album: Album, path: String) {
        updateAlbumItemCache(album, path)
        ActivityUtils.withActivity(activity) {
            Logger.debug(it.javaClass.simpleName, "Removed $path from the album")
        }
    }

    private fun removeCurrentAlbumItem(album: Album, activity: Activity) {
        // The position is taken before the item is removed from the album.
        val position = updateAlbumItemCache(album)
        // The adapter is rebuilt from the shortened album.
        onAlbumLoaded(album)
        ActivityUtils.withActivity(this.activity) {
            // An empty album closes the viewer; otherwise the item before the deleted one becomes
            // current, and deleting index 0 selects the new index 0.
            if (album.items.isEmpty()) {
                activity.finish()
            } else {
                albumItem = album.items[if (position < 0) 0 else position]
            }
        }
    }

    override fun albumItemByPath(videoPath: String): MediaItem? {
        // A substring match on the current item's path; any other item returns null.
        return if (albumItem?.path?.contains(videoPath) == true) albumItem else null
    }

    override fun updateDesqueezingVideoSetting(res: Int) {
        // Sets the desqueezed row text from the given string resource and refreshes the delete
        // button.
        updateMediaInfoItemValue(this.getString(R.string.media_info_desqueezed_lbl), this.getString(res))
        updateVideoDeleteButtonState()
    }

    /**
     * Loads the album's newest item from the album path, puts it first, and moves the pager to it.
     */
    override fun updateGalleryAfterDesqueezing(path: String) {
        ActivityUtils.withActivity(activity) { activity ->
            MediaProvider.loadAlbumItem(this@CameraRollPhotoViewerFragment.activity, album!!.path, myPresenter.getLocationFolder()) { item ->
                activity.runOnUiThread {
                    // Inserted at index 0 so it becomes the first page.
                    album?.items?.add(0, item)
                    adapter.setAlbum(album)
                    this.view_pager.adapter!!.notifyDataSetChanged()
                    // updatePager then finds index 0 for albumItem and jumps there.
                    albumItem = album!!.items[0]
                    updatePager()
                }
            }
        }
    }

    private fun navigateToCamera() {
        // The camera started the roll, so going back is the way to it.
        activity?.onBackPressed()
    }

    /**
     * Share, info and delete act on the JPEG of a pair, so they hide while its RAW is shown.
     */
    fun setControlsVisible(visible: Boolean) {
        // INVISIBLE keeps each control's space so the toolbar layout does not move.
        listOf(this.shareButton, this.infoButton, this.deleteButton).forEach { it?.visibility = if (visible) View.VISIBLE else View.INVISIBLE }
    }

    private fun navigateToGallery() {
        // The presenter is told first, even if no app can take the intent.
        myPresenter.navigateToGallery()
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.type = "image/*"
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // When withActivity reports false, the error dialog is shown instead.
        if (!ActivityUtils.withActivity(activity) { it.startActivity(intent) }) {
            val dialog = ErrorDialog.newInstance(this.getString(R.string.error_no_media_viewer)) {}
            fragmentManager?.let { dialog.show(it, "dialog_no_activity") }
        }
    }

    /**
     * Sends the current item's URI and MIME type through a chooser; with no item both are null.
     */
    private fun navigateShare() {
        myPresenter.trackShare()
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, albumItem?.getUri(context))
        shareIntent.type = albumItem?.getMimeType(context)
        ActivityUtils.withActivity(activity) {
            it.startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.send_to)))
        }
    }

    private fun refreshAlbum() {
        // The spinner stays up until onAlbumLoaded runs.
        showSpinner(true)
        MediaProvider.loadAlbum(activity, myPresenter.getLocationFolder()) { album -> onAlbumLoaded(album) }
    }

    /**
     * Also called after a delete to rebuild the adapter from the changed album.
     */
    private fun onAlbumLoaded(album: Album) {
        showSpinner(false)
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            // The adapter is built off the UI thread; the album field is set before the post so
            // updatePager sees it.
            adapter = ItemAdapter(album)
            adapter.setMediaItemCallback(mediaClickCallback)
            this.album = album
            // Pager changes are posted to the UI thread; a missing pager view skips them.
            this.view_pager?.post {
                this.view_pager.adapter = adapter
                updatePager()
            }
        }
    }

    companion object {

        /**
         * Takes no arguments; the album and starting item come from MediaProvider and saved state.
         */
        fun newInstance(): CameraRollPhotoViewerFragment {
            return CameraRollPhotoViewerFragment()
        }
    }
}
