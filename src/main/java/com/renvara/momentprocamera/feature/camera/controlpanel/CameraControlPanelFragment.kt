/*
 * Drives the camera screen's bottom control panel: shutter, photo/video mode switch, camera
 * invert, settings, lens indicator, gallery thumbnail and a horizontally scrolling strip of
 * advanced settings with a slider beneath it. User actions go to the presenter. The presenter
 * calls back through the CameraControlPanelView methods. The slider queries and reports values
 * through CameraSettingSliderView.Listener, which reads the setting held in selectedSetting. On
 * view creation the panel is sized to the real screen height, and several views in the hosting
 * activity (floating info, lens indicator, full preview, screen blocker) are animated from here.
 * View tags carry shared state: setting objects on strip text views, the slider's first Y, and the
 * floating container's net vertical offset.
 */
package com.renvara.momentprocamera.feature.camera.controlpanel

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.data.BitmapUtils
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.base.presentation.BaseActivity
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.business.helpers.CollectiveViewRotationAnimationHelper
import com.renvara.momentprocamera.data.domain.AdvancedCameraSetting
import com.renvara.momentprocamera.feature.camera.CameraViewFragment
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollActivity
import com.renvara.momentprocamera.feature.settings.SettingsActivity
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.renvara.momentprocamera.ui.listeners.DoubleClickListener
import com.renvara.momentprocamera.utils.ui.FontStyler
import com.renvara.momentprocamera.utils.ui.UnderlinedTextView
import com.renvara.momentprocamera.utils.ui.widgets.CameraSettingSliderLayout
import com.renvara.momentprocamera.utils.ui.widgets.CameraSettingSliderView
import com.renvara.momentprocamera.utils.ui.widgets.ShutterButtonView
import kotlin.math.abs

class CameraControlPanelFragment : BaseFragment(), CameraControlPanelView, CameraSettingSliderView.Listener,
	ShutterButtonView.Listener {

	/**
	 * The presenter comes from BaseFragment and is cast on first use. Every presenter call in this
	 * class goes through this property, so the base presenter must be a
	 * CameraControlPanelPresenter.
	 */
	private val cameraControlPanelPresenter by lazy {
		presenter as CameraControlPanelPresenter
	}

	/**
	 * Handles taps on real setting buttons; the setting comes from the text view tag written in
	 * buildAdvancedCameraButtonPanel. A double click makes the setting current, clears all
	 * selections, hides the slider and asks the presenter to put it on auto. A single click
	 * toggles selection through onSlidableOptionSelection.
	 */
	private val advancedSettingClickListener = object : DoubleClickListener() {
		override fun onDoubleClick(v: View) {
			val textView = v.findViewById<UnderlinedTextView>(R.id.textView)
			val setting = textView.tag as AdvancedCameraSetting
			onCameraOptionSelectionChange(setting)
			deselectAllButtons()
			showSlider(false)
			cameraControlPanelPresenter.setupAsAuto(setting)
		}

		override fun onSingleClick(v: View) {
			val textView = v.findViewById<UnderlinedTextView>(R.id.textView)
			onSlidableOptionSelection(textView)
		}
	}

	/**
	 * These views belong to the hosting activity's layout rather than this fragment's. Each is
	 * looked up once and cached, and onDestroy drops them.
	 */
	private var animation: CollectiveViewRotationAnimationHelper? = null
	private var fullPreview: ImageView? = null
	private var mainContainer: View? = null
	private var hdrEnhancedSpinner: View? = null
	private var recordingVideoInfoContainer: View? = null
	private var floatingRealTimeInfoContainer: View? = null
	private var lensIndicator: View? = null

	/**
	 * Setting currently driving the slider, written by onCameraOptionSelectionChange and read by
	 * the slider listener methods below. While it is null, the value getters fall back to 0 or
	 * false. getCustomValue, getCustomValuesQty and floorCustomValueIndex throw instead.
	 */
	private var selectedSetting: AdvancedCameraSetting? = null
	/**
	 * -1 means not yet recorded; pushOverlayViews stores the floating container's first seen Y
	 * here.
	 */
	private var initialFloatingContainerY = -1f

	/**
	 * Builds a listener that turns the view GONE once its animation ends. showAlpha uses it for
	 * fades to zero, so faded controls also stop taking layout space and touches.
	 */
	val viewGoneAnimatorListener: (view: View) -> Animator.AnimatorListener = { view ->
		object : Animator.AnimatorListener {
			override fun onAnimationStart(animator: Animator?) {}
			override fun onAnimationEnd(animator: Animator?) {
				view.visibility = View.GONE
			}

			override fun onAnimationCancel(animator: Animator?) {}
			override fun onAnimationRepeat(animator: Animator?) {}
		}
	}

	/**
	 * Counterpart for fades upward: the view is made VISIBLE when the animation starts, so the
	 * rising alpha is seen from its first frame.
	 */
	val viewVisibleAnimatorListener: (view: View) -> Animator.AnimatorListener = { view ->
		object : Animator.AnimatorListener {
			override fun onAnimationStart(animator: Animator?) {
				view.visibility = View.VISIBLE
			}

			override fun onAnimationEnd(animator: Animator?) {}
			override fun onAnimationCancel(animator: Animator?) {}
			override fun onAnimationRepeat(animator: Animator?) {}
		}
	}

	override fun getLayoutResId() = R.layout.fragment_camera_footer_control_panel

	/**
	 * Wires each control to the presenter or to navigation, fills the settings strip, then places
	 * the histogram guideline and sizes the shutter panel. Several lookups go through the
	 * activity, so its content view must already hold those ids.
	 */
	override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
		super.doOnViewCreated(view, savedInstanceState)
		// The container lives in the activity layout; it is cached once and used by the video info
		// updates and recording fades.
		if (recordingVideoInfoContainer == null) {
			recordingVideoInfoContainer = activity?.findViewById(R.id.recordingVideoInfoContainer)
		}
		// The slider asks this fragment for limits and values and reports changes back through the
		// Listener methods implemented here.
		requireView()
			.findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider)
			.findViewById<CameraSettingSliderView>(R.id.slider)
			.setListener(this)
		requireView().findViewById<AppCompatImageView>(R.id.galleryButtonPreview).setOnClickListener { navigateToGallery() }
		requireView().findViewById<ImageView>(R.id.cameraModeButton).setOnClickListener {
			cameraControlPanelPresenter.onCameraModeSwitch()
		}
		requireView().findViewById<ImageView>(R.id.settingsButton).setOnClickListener { launchSettings() }
		// A tap takes a picture. useListener routes the press callback to onShutterPressed.
		requireView().findViewById<ShutterButtonView>(R.id.shutterButton).setOnClickListener { cameraControlPanelPresenter.takePicture() }
		requireView().findViewById<ShutterButtonView>(R.id.shutterButton).useListener(this)
		requireView().findViewById<ImageView>(R.id.invertCameraButton).setOnClickListener { cameraControlPanelPresenter.onInvertCamera() }

		buildAdvancedCameraButtonPanel()
		// Only finger lift is handled. It snaps selection to the option nearest the strip's
		// centre. Returning true for ACTION_UP keeps that event from the scroll view's own
		// handling. Every other action returns false, so dragging still scrolls.
		requireView().findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView)
			.setOnTouchListener(object : View.OnTouchListener {
				override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
					return when {
						motionEvent.action == MotionEvent.ACTION_UP -> {
							val centredButton = findViewsCloserToScrollviewWindowCenter()
							centredButton?.let {
								onSlidableOptionSelection((it as FrameLayout).findViewById<UnderlinedTextView>(R.id.textView))
							}
							true
						}
						else -> false
					}
				}
			})

		// The lens indicator sits in the activity layout; a tap reports lens use to the presenter.
		activity?.findViewById<View>(R.id.lensIndicator)?.setOnClickListener { cameraControlPanelPresenter.whenLensIsInUse() }

		positionFloatingRealtimeView()
		adjustShutterPanelToScreenSize()
	}

	/**
	 * Moves four activity views down by reference_height. It is reached only when
	 * calculateSpaceToAddToShutterPanel found positive extra space. Each call adds the offset
	 * again to the current y.
	 */
	private fun adjustFloatingComponentsVerticalPosition() {
		val referenceHeight = resources.getDimension(R.dimen.reference_height)
		activity!!.findViewById<View>(R.id.camera_preview_container).let { it.y = it.y + referenceHeight }
		activity!!.findViewById<View>(R.id.selectedExternalLens).let { it.y = it.y + referenceHeight }
		activity!!.findViewById<View>(R.id.gridLevelOverlayView).let { it.y = it.y + referenceHeight }
		activity!!.findViewById<View>(R.id.gridOverlayView).let { it.y = it.y + referenceHeight }
	}

	/**
	 * Distributes spare screen height. The shutter panel always gets it, coerced to at least 0.
	 * With a positive amount the floating views move down, the controls rise by a fifth, and the
	 * shutter grows. Example: 230 spare pixels lift the controls by 46 and enlarge the shutter by
	 * 75.
	 */
	private fun adjustShutterPanelToScreenSize() {
		BaseActivity.withActivity(activity) {
			val fluidSpace = calculateSpaceToAddToShutterPanel()
			adjustShutterPanelHeight(fluidSpace)
			if (fluidSpace > 0) {
				adjustFloatingComponentsVerticalPosition()
				adjustControlPanelComponentsVerticalPosition(fluidSpace / 5)
				adjustShutterButtonSize(fluidSpace)
			}
		}
	}

	private fun adjustShutterButtonSize(fluidSpaceToAdd: Float) {
		// A third of the spare space, truncated: 230 * 0.33 = 75.9 gives 75 pixels added to both
		// width and height.
		val addedFluidSpace = (fluidSpaceToAdd * 0.33f).toInt()
		requireView().findViewById<ShutterButtonView>(R.id.shutterButton).layoutParams.width += addedFluidSpace
		requireView().findViewById<ShutterButtonView>(R.id.shutterButton).layoutParams.height += addedFluidSpace
		Logger.info(this::class.java.simpleName, "Shutter button fluid space added: $addedFluidSpace")
	}

	private fun adjustShutterPanelHeight(fluidSpaceToAdd: Float) {
		// Negative space is coerced to 0, so the shutter panel never drops below its minimum
		// height.
		val fittedSpace = fluidSpaceToAdd.coerceAtLeast(0f)
		val shutterPanelHeight = resources.getDimension(R.dimen.shutter_panel_min_height) + fittedSpace
		Logger.info(
			this::class.java.simpleName,
			"Shutter Panel fitted by $fittedSpace pixels. Total Shutter Panel height: $shutterPanelHeight"
		)
		requireView().findViewById<RelativeLayout>(R.id.shutterPanel).layoutParams.height = shutterPanelHeight.toInt()
		// The footer grows by the fitted space minus eight divider sizes. With fitted 230 and a
		// divider of 2 that is +214. With fitted 0 the footer shrinks by eight divider sizes.
		requireView().findViewById<FrameLayout>(R.id.footerPanel).layoutParams.height += fittedSpace.toInt() - (
				resources.getDimension(R.dimen.divider_size) * 8
				).toInt()
	}

	/**
	 * Returns the setting button whose centre lies nearest the strip's visible centre, or null
	 * when none is within 1.15 half-widths. Example: strip width 1000 and scrollX 200 put the
	 * centre at 700. A child at x 600, 120 wide, has offset 600 + 60 - 700 = -40, which falls
	 * inside -69..0, so it becomes the left candidate.
	 */
	private fun findViewsCloserToScrollviewWindowCenter(): View? {
		return requireView()
			.findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView).run {
				val halfWidth = width / 2
				var leftNearestView: Pair<View?, View?> = Pair(null, null)
				val scrollViewRealCenter = scrollX + halfWidth
				var halfChildWidth = 0
				for (i in 0 until requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).childCount) {
					val view = requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).getChildAt(i)
					// Only children whose text view carries a setting tag count, so the filler
					// buttons are never returned.
					if (view.findViewById<UnderlinedTextView>(R.id.textView).tag != null) {
						halfChildWidth = view.width / 2
						val centerChild = view.x.toInt() + halfChildWidth - scrollViewRealCenter
						val leftRange = (-halfChildWidth * 1.15f).toInt()..0
						val rightRange = 0..(halfChildWidth * 1.15f).toInt()
						// Later matches overwrite earlier ones, so each side keeps the last child
						// found in its range.
						leftNearestView = when {
							leftRange.contains(centerChild) -> leftNearestView.copy(first = view)
							rightRange.contains(centerChild) -> leftNearestView.copy(second = view)
							else -> leftNearestView
						}
					}
				}
				when {
					// With candidates on both sides, the one nearer the centre wins and ties go to
					// the right. Both distances use halfChildWidth from the last tagged child
					// visited.
					leftNearestView.first != null -> leftNearestView.second.let { rightView ->
						if (rightView != null) {
							val absoluteDiffToCenterFromLeftView = abs(
								leftNearestView.first!!.x.toInt() + halfChildWidth - scrollViewRealCenter
							)
							val absoluteDiffToCenterFromRightView = abs(
								rightView.x.toInt() + halfChildWidth - scrollViewRealCenter
							)

							if (absoluteDiffToCenterFromLeftView < absoluteDiffToCenterFromRightView) {
								leftNearestView.first
							} else {
								leftNearestView.second
							}
						} else {
							leftNearestView.first
						}
					}
					else -> leftNearestView.second
				}
			}
	}

	/**
	 * Rebuilds the strip from the presenter's options: two empty fillers, one button per option,
	 * then two more fillers. Each real button's text view holds its option as tag. findViewWithTag
	 * in updateValueOptionLabelOn and refreshUnderlining matches that tag with equals, and the
	 * click and centring code cast it back. It runs at view creation and on each mode switch, so
	 * old buttons are removed first.
	 */
	private fun buildAdvancedCameraButtonPanel() {
		val advancedCameraOptions = cameraControlPanelPresenter.getAdvancedCameraOptions()

		requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).removeAllViews()

		val layoutInflater = LayoutInflater.from(context)

		addFakeButtons(layoutInflater, 2)

		for (advancedCameraOption in advancedCameraOptions) {
			val button = layoutInflater.inflate(
				R.layout.component_advanced_setting_button,
				requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls), false
			) as FrameLayout
			button.findViewById<UnderlinedTextView>(R.id.textView)?.text = advancedCameraOption.name
			button.findViewById<UnderlinedTextView>(R.id.textView)?.contentDescription =
				advancedCameraOption.description
			button.findViewById<UnderlinedTextView>(R.id.textView)?.tag = advancedCameraOption
			button.setOnClickListener(advancedSettingClickListener)
			requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).addView(button)
			// The presenter answers through updateValueOptionLabelOn with the label text for the
			// option's current value.
			cameraControlPanelPresenter.updateValueOptionLabelOn(advancedCameraOption)
		}
		addFakeButtons(layoutInflater, 2)
	}

	/**
	 * Caches three activity views, then builds the rotation helper once over seven views.
	 * hdrEnhancedSpinner and lensIndicator must exist in the activity, or the non-null assertions
	 * throw on the first orientation change.
	 */
	private fun initAnimation(it: FragmentActivity) {
		if (lensIndicator == null) {
			lensIndicator = it.findViewById(R.id.lensIndicator)
		}
		if (floatingRealTimeInfoContainer == null) {
			floatingRealTimeInfoContainer = it.findViewById(R.id.realTimeInfoFloatingContainer)
		}
		if (hdrEnhancedSpinner == null) {
			hdrEnhancedSpinner = it.findViewById(R.id.hdrEnhancedProgress)
		}
		if (animation == null) {
			animation = CollectiveViewRotationAnimationHelper(
				arrayListOf(
					requireView().findViewById<ImageView>(R.id.settingsButton),
					requireView().findViewById<ShutterButtonView>(R.id.shutterButton),
					requireView().findViewById<AppCompatImageView>(R.id.galleryButtonPreview),
					requireView().findViewById<ImageView>(R.id.invertCameraButton),
					hdrEnhancedSpinner!!,
					lensIndicator!!,
					requireView().findViewById<ImageView>(R.id.cameraModeButton)
				)
			)
		}
	}

	/**
	 * Any failure is logged instead of thrown, for instance requireView throwing once the
	 * fragment's view is gone.
	 */
	override fun enableControlPanel(enable: Boolean) {
		try {
			Logger.info(this::class.java.simpleName, "Now Control Panel is enabled? $enable")
			requireView().findViewById<AppCompatImageView>(R.id.galleryButtonPreview).isEnabled = enable
			requireView().findViewById<ImageView>(R.id.invertCameraButton).isEnabled = enable
			// The shutter has its own enable method, reached through the nullable view.
			view?.findViewById<ShutterButtonView>(R.id.shutterButton)?.enable(enable)
			lensIndicator?.isEnabled = enable
			requireView().findViewById<ImageView>(R.id.settingsButton).isEnabled = enable
			requireView().findViewById<ImageView>(R.id.cameraModeButton).isEnabled = enable
		} catch (e: Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to enable control panel: $enable", e)
		}
	}

	/**
	 * The anamorphic case uses translucent overlay colours via photoAnamorphicMode. Otherwise the
	 * panel gets solid dark backgrounds. Both paths switch the shutter and slider to photo,
	 * rebuild the strip and hide the slider 500 ms later.
	 */
	override fun photoMode(anamorphic: Boolean) {
		try {
			if (anamorphic) {
				photoAnamorphicMode()
			} else {
				val darkColor = ContextCompat.getColor(viewContext(), R.color.SoftBlack)
				requireView().findViewById<LinearLayout>(R.id.footerSolidPanel).setBackgroundColor(darkColor)
				requireView().findViewById<RelativeLayout>(R.id.shutterPanel).setBackgroundColor(darkColor)
				requireView().findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView)
					.setBackgroundColor(ContextCompat.getColor(viewContext(), R.color.MiddleBlack))
				requireView().findViewById<ImageView>(R.id.cameraModeButton).setImageResource(R.drawable.ico_camera)
				requireView().findViewById<ShutterButtonView>(R.id.shutterButton).cameraMode()
				requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider)
					.enableForPhoto()
				requireView().findViewById<View>(R.id.divider1)
					.setBackgroundColor(ContextCompat.getColor(viewContext(), R.color.BorderBlack))
				requireView().findViewById<View>(R.id.divider2)
					.setBackgroundColor(ContextCompat.getColor(viewContext(), R.color.BorderGrey))
				// Expects the manager's first fragment to be a CameraViewFragment. Anything else
				// fails the cast and is caught below.
				fragmentManager?.apply {
					(fragments[0] as CameraViewFragment).requireView().findViewById<View>(R.id.navigationBarOverlay)
						.setBackgroundColor(darkColor)
				}
				buildAdvancedCameraButtonPanel()
				requireView().findViewById<RelativeLayout>(R.id.shutterPanel).postDelayed({
					showSlider(false)
				}, 500)
			}
		} catch (e: Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to switch to photo mode", e)
		}
	}

	/**
	 * Returns how many pixels the real display exceeds the height the fixed layout needs. Example
	 * with real height 2340, layout height 2000 and header 110: the difference of 340 is at least
	 * one header. The ratio 3.09 is not the constant, so the margin is one header, the layout
	 * becomes 2110, and 230 is returned. A difference below one header, such as 80 or a negative
	 * value, is returned as is.
	 */
	private fun calculateSpaceToAddToShutterPanel(): Float {
		// Without an activity there is no display to measure, so sizing fails at once.
		val display = activity?.windowManager?.defaultDisplay ?: throw KotlinNullPointerException()
		val metrics = DisplayMetrics()
		// Real metrics give the full physical display height, not the app window's height.
		display.getRealMetrics(metrics)
		val realHeight = metrics.heightPixels
		val headerSpace = resources.getDimension(R.dimen.header_panel_min_height) //header
		val appDisplayHeight: Float = calculateAppDisplayHeight(0, metrics)
		val diff = (realHeight.toFloat() - appDisplayHeight).let {
			if (it < headerSpace) {
				it
			} else {
				// A free space of exactly this many header heights gets a double header margin
				val missingSpace: Float = (headerSpace * 2).let { value ->
					if (it / headerSpace == 3.0227273f) {
						value
					} else {
						headerSpace
					}
				}
				val space: Float = calculateAppDisplayHeight(missingSpace.toInt(), metrics)
				return realHeight.toFloat() - space
			}
		}
		return diff
	}

	/**
	 * Sums the layout's fixed heights: optional preview margin, a 4:3 preview derived from screen
	 * width (1080 wide gives 1440), options bar, shutter panel minimum, navigation bar and two
	 * dividers.
	 */
	private fun calculateAppDisplayHeight(previewMargin: Int, metrics: DisplayMetrics): Float {
		Logger.info(
			this::class.java.simpleName,
			"Shutter - Calculating app display height with a preview margin of $previewMargin"
		)
		return (
			previewMargin + // Preview margin
					(metrics.widthPixels * (4f / 3f)) + //Preview
					resources.getDimension(R.dimen.advanced_camera_options_height) + //Modes bar
					resources.getDimension(R.dimen.shutter_panel_min_height) +
					resources.getDimension(R.dimen.navigation_bar_height) +
					resources.getDimension(R.dimen.divider_size) * 2 // 2 dividers
		)
	}

	/**
	 * Posted so it runs after layout, when the slider's window position is known. The histogram
	 * guideline's percent becomes the slider's window Y over display height, for example 1600 /
	 * 2000 = 0.8. Here display metrics come from getMetrics, not the real metrics used for panel
	 * sizing.
	 */
	private fun positionFloatingRealtimeView() {
		activity?.findViewById<Guideline>(R.id.histogram_guideline)?.apply {
			post {
				layoutParams.let { lp ->
					lp as ConstraintLayout.LayoutParams
					val metrics = DisplayMetrics()
					activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
					val height = metrics.heightPixels.toFloat()
					val location = IntArray(2)
					activity?.findViewById<View>(R.id.advancedCameraSettingsSlider)?.getLocationInWindow(location)
					lp.guidePercent = location[1] / height
					layoutParams = lp
				}
			}
		}
	}

	/**
	 * Clears selection on every strip child, fillers included. Returns null when the fragment view
	 * is gone.
	 */
	private fun deselectAllButtons(): Unit? {
		return view?.findViewById<LinearLayout>(R.id.advancedCameraSettingsControls)?.let { layout ->
			val count = layout.childCount
			for (i in 0 until count) {
				layout.getChildAt(i).findViewById<UnderlinedTextView>(R.id.textView).let {
					selectButton(it, false)
				}
			}
		}
	}

	/**
	 * Toggles a button. The new state is read before deselectAllButtons clears every isSelected;
	 * read afterwards it would always be true. Selecting scrolls the button to the centre and then
	 * shows the slider. Toggling off hides the slider.
	 */
	private fun onSlidableOptionSelection(underlinedTextView: UnderlinedTextView) {
		val setting = underlinedTextView.tag as AdvancedCameraSetting
		onCameraOptionSelectionChange(setting)
		val newSelection = !underlinedTextView.isSelected
		deselectAllButtons()
		selectButton(underlinedTextView, newSelection)
		if (!newSelection) {
			showSlider(false)
		}
	}

	/**
	 * Same steps as photoMode's solid branch, but every panel surface and both dividers get the
	 * overlay colour. The navigation bar overlay gets its own overlay tint.
	 */
	private fun photoAnamorphicMode() {
		val transparentBackground = ContextCompat.getColor(viewContext(), R.color.OverlayBlack)
		requireView().findViewById<LinearLayout>(R.id.footerSolidPanel).setBackgroundColor(transparentBackground)
		requireView().findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView)
			.setBackgroundColor(transparentBackground)
		requireView().findViewById<RelativeLayout>(R.id.shutterPanel).setBackgroundColor(transparentBackground)
		requireView().findViewById<ImageView>(R.id.cameraModeButton).setImageResource(R.drawable.ico_camera)
		requireView().findViewById<ShutterButtonView>(R.id.shutterButton).cameraMode()
		requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider)
			.enableForPhoto()
		requireView().findViewById<View>(R.id.divider1).setBackgroundColor(transparentBackground)
		requireView().findViewById<View>(R.id.divider2).setBackgroundColor(transparentBackground)
		fragmentManager?.apply {
			(fragments[0] as CameraViewFragment).requireView().findViewById<View>(R.id.navigationBarOverlay)
				.setBackgroundColor(ContextCompat.getColor(viewContext(), R.color.OverlayBlackNavigationBar))
		}
		buildAdvancedCameraButtonPanel()
		requireView().findViewById<RelativeLayout>(R.id.shutterPanel).postDelayed({
			showSlider(false)
		}, 500)
	}

	/**
	 * Selecting centres the button's parent item in the strip; the default end action of that
	 * scroll shows the slider. Deselecting only clears the flag.
	 */
	private fun selectButton(v: View, select: Boolean) {
		if (select) {
			(v as UnderlinedTextView).run {
				isSelected = true
				scrollCenterBarItem(parent as View)
			}
		} else {
			(v as UnderlinedTextView).isSelected = false
		}
	}

	/**
	 * Fillers get empty text, no tag, no click listener and a disabled state. The centre search
	 * skips them because their text view has no tag.
	 */
	private fun addFakeButtons(layoutInflater: LayoutInflater, number: Int) {
		for (i in 0 until number) {
			layoutInflater.inflate(
				R.layout.component_advanced_setting_button,
				requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls), false
			).let { button ->
				button as FrameLayout
				button.findViewById<UnderlinedTextView>(R.id.textView).text = ""
				button.findViewById<UnderlinedTextView>(R.id.textView).contentDescription = ""
				button.isEnabled = false
				requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).addView(button)
			}
		}
	}

	/**
	 * Animates the strip's scrollX over 250 ms so the item's centre meets the strip's centre, then
	 * runs postAnimation, which shows the slider by default. Example: item at x 600, 120 wide, in
	 * a 1000-wide strip gives 600 + 60 - 500 = 160. If the strip already sits there, the action
	 * runs at once.
	 */
	private fun scrollCenterBarItem(
		view: View,
		postAnimation: () -> Unit = defaultPostAnimationScrollAction()
	) {
		Logger.info(this::class.java.simpleName, "Scrolling smoothly to center of view ${view.tag}")
		val startX = view.x.toInt()
		val barItemHalf = view.width / 2
		requireView().findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView).apply {
			val centerScrollBarTo = startX + barItemHalf - width / 2
			if (centerScrollBarTo == scrollX) {
				postAnimation.invoke()
			} else {
				val xTranslation = ObjectAnimator.ofInt(
					this,
					"scrollX",
					centerScrollBarTo
				).setDuration(250)
				xTranslation.addListener(object : Animator.AnimatorListener {
					override fun onAnimationEnd(animator: Animator?) {
						try {
							postAnimation.invoke()
							enableAll()
						} catch (e: Exception) {
							Logger.error(this::class.java.simpleName, "Failed ending animation!", e)
						}
					}

					override fun onAnimationCancel(animator: Animator?) {}
					// Strip children are disabled while the scroll runs and enabled again at its
					// end. A cancel does neither.
					override fun onAnimationStart(animator: Animator?) {
						enableAll(false)
					}

					override fun onAnimationRepeat(animator: Animator?) {}
				})
				xTranslation.start()
			}
		}
	}

	override fun enableGallery(enable: Boolean) {
		try {
			requireView().findViewById<AppCompatImageView>(R.id.galleryButtonPreview).isEnabled = enable
		} catch (e: Exception) {
			Logger.error(this::class.java.simpleName, "Failed to enable gallery button preview", e)
		}
	}

	/**
	 * Acts only on children whose own tag is null; the setting tags sit on the inner text views.
	 */
	private fun enableAll(enable: Boolean = true) {
		requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).apply {
			for (i in 0 until childCount) {
				if (getChildAt(i).tag == null) {
					getChildAt(i).isEnabled = enable
				}
			}
		}
	}

	/**
	 * Removes the manual-value underline from every text view in the strip, fillers included.
	 */
	private fun removeEachUnderlining() {
		for (i in 0 until requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).childCount) {
			(requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).getChildAt(i) as FrameLayout)
				.findViewById<UnderlinedTextView>(R.id.textView).isShowLine = false
		}
	}

	/**
	 * Default end action for scrollCenterBarItem: slide the slider into view.
	 */
	private fun defaultPostAnimationScrollAction(): () -> Unit {
		return {
			showSlider(true)
		}
	}

	/**
	 * Slides the slider container up by its own height to show it, or down to hide it. The
	 * layout's Y on first call is kept in its tag. A move whose target leaves [recorded - size,
	 * recorded] is dropped, so repeated calls do nothing. Example: recorded 500, size 120,
	 * container at 500. Show goes to 380, and a second show (260) is skipped. Hide returns to 500,
	 * and a second hide (620) is skipped.
	 */
	private fun showSlider(show: Boolean) {
		try {
			requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider).let {
				if (it.tag == null) {
					it.tag = it.y
				}
				val sliderSize = it.findViewById<RelativeLayout>(R.id.clippedSliderContainer).height
				val animationFactor = if (show) {
					-sliderSize
				} else {
					sliderSize
				}
				val initialSliderY = it.tag as Float
				val slideFrom = it.findViewById<RelativeLayout>(R.id.clippedSliderContainer).y
				val slideTo = it.findViewById<RelativeLayout>(R.id.clippedSliderContainer).y + animationFactor
				if (slideTo < initialSliderY - sliderSize || slideTo > initialSliderY) {
					return
				}
				val animatorY = ObjectAnimator.ofFloat(
					it.findViewById<RelativeLayout>(R.id.clippedSliderContainer),
					"Y",
					slideFrom,
					slideTo
				).setDuration(250)
				// Made visible before the animation so the upward slide is seen; the end callback
				// sets INVISIBLE when hiding.
				requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider).visibility = View.VISIBLE
				animatorY.start()
				animatorY.addListener(object : Animator.AnimatorListener {
					override fun onAnimationEnd(animator: Animator?) {
						try {
							requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider).visibility =
								if (show) {
									View.VISIBLE
								} else {
									View.INVISIBLE
								}
						} catch (e: Exception) {
							Logger.error(
								this::class.java.simpleName,
								"Failed to change advanced setting slider visibility",
								e
							)
						}
					}

					override fun onAnimationCancel(animator: Animator?) {}
					override fun onAnimationRepeat(animator: Animator?) {}
					override fun onAnimationStart(animator: Animator?) {}
				})
				// Overlay views follow the slider by the same amount: up when showing, down when
				// hiding.
				pushOverlayViews(animationFactor)
			}
		} catch (e: Exception) {
			Logger.error(this::class.java.simpleName, "Failed to show slider", e)
		}
	}

	/**
	 * Moves the floating info container and the lens indicator by translation over 250 ms. The net
	 * offset is accumulated as an Int in the container's tag, which
	 * rototranslationAnimationValuesFor reads. A downward push is dropped while the container
	 * still sits at its first recorded Y. Example: show with size 120 takes the tag from 0 to -120
	 * and lifts both views, and the next hide brings it back to 0.
	 */
	private fun pushOverlayViews(translation: Int) {
		// A missing container yields -1, the same value as the unset marker.
		val currentFloatingContainerY = activity?.findViewById<View>(R.id.realTimeInfoFloatingContainer)?.y ?: -1f
		if (initialFloatingContainerY == -1f) {
			initialFloatingContainerY = currentFloatingContainerY
		}

		if (currentFloatingContainerY == initialFloatingContainerY && translation > 0) {
			return
		}

		BaseActivity.withActivity(activity) { activity ->
			activity.findViewById<View>(R.id.realTimeInfoFloatingContainer)?.let { safeView ->
				val offset = if (safeView.tag == null) {
					0
				} else {
					safeView.tag as Int
				}
				safeView.tag = offset + translation
				val floatingViews = arrayListOf(safeView, activity.findViewById<View>(R.id.lensIndicator))
				for (floatingView in floatingViews) {
					try {
						val animator = ObjectAnimator.ofFloat(
							floatingView,
							"Y",
							floatingView.y,
							floatingView.y + translation
						).setDuration(250)
						animator.start()
					} catch (e: Exception) {
						Logger.error(this::class.java.simpleName, "Failed to animate view", e)
					}
				}
			}
		}
	}

	/**
	 * Maps a frame rate to its badge icon. Any other rate throws IllegalArgumentException; when
	 * reached through updateVideoRecordingInfo, that is caught and logged.
	 */
	private fun fpsResource(fps: Int): Int {
		return when (fps) {
			24 -> R.drawable.ico_fps_24
			30 -> R.drawable.ico_fps_30
			60 -> R.drawable.ico_fps_60
			120 -> R.drawable.ico_fps_120
			25 -> R.drawable.ico_fps_25
			50 -> R.drawable.ico_fps_50
			48 -> R.drawable.ico_fps_48
			else -> throw IllegalArgumentException("Invalid video fps $fps")
		}
	}

	/**
	 * Maps a frame height to its icon, with 2160 using the 4K icon. A null resolution is passed as
	 * 0 and throws as well.
	 */
	private fun videoResource(resolution: Int): Int {
		return when (resolution) {
			720 -> R.drawable.ico_res_720
			1080 -> R.drawable.ico_res_1080
			2160 -> R.drawable.ico_res_4k
			else -> throw IllegalArgumentException("Invalid video resolution $resolution")
		}
	}

	/**
	 * Lifts the five shutter-panel controls by heightAdjustment pixels, a fifth of the spare
	 * space.
	 */
	private fun adjustControlPanelComponentsVerticalPosition(heightAdjustment: Float) {
		val viewsToTranslate = arrayOf<View>(
			requireView().findViewById<ShutterButtonView>(R.id.shutterButton),
			requireView().findViewById<ImageView>(R.id.invertCameraButton),
			requireView().findViewById<ImageView>(R.id.cameraModeButton),
			requireView().findViewById<ImageView>(R.id.settingsButton),
			requireView().findViewById<RelativeLayout>(R.id.galleryButtonContainer)
		)
		for (v in viewsToTranslate) {
			v.y -= heightAdjustment
		}
	}

	companion object {

		fun newInstance() = CameraControlPanelFragment()
	}

	/**
	 * Tells the presenter the setting went manual, then asks for a fresh label.
	 */
	private fun onChangedToManual(advancedCameraSetting: AdvancedCameraSetting) {
		cameraControlPanelPresenter.onChangedToManual(advancedCameraSetting)
		cameraControlPanelPresenter.updateValueOptionLabelOn(advancedCameraSetting)
	}

	/**
	 * Step size for the slider; 0 when nothing is selected or the lookup throws.
	 */
	override fun getBlockUnitValue(): Float {
		return try {
			selectedSetting?.step()!!
		} catch (e: Exception) {
			Logger.warn(this::class.java.simpleName, "Failed to retrieve block unit value: " + e.localizedMessage)
			0f
		}
	}

	/**
	 * Clamps the index into the list: with 5 values, index 7 becomes 4 and -2 becomes 0. An empty
	 * list ends at index -1; the access throws and the interface's default getCustomValue(-1) is
	 * returned. With no selected setting the final non-null assertion throws.
	 */
	override fun getCustomValue(index: Int): Float {
		val customValues = selectedSetting?.customValues(cameraControlPanelPresenter.isVideoMode())
		val customValue: Float?
		if (customValues != null) {
			var valueIndex = index
			if (valueIndex < 0) {
				valueIndex = 0
			}
			customValue = try {
				if (valueIndex > customValues.size - 1) {
					valueIndex = customValues.size - 1
				}
				customValues[valueIndex].toFloat()
			} catch (e: Exception) {
				Logger.warnException(this::class.java.simpleName, "Failed to get discrete value", e)
				super<CameraSettingSliderView.Listener>.getCustomValue(valueIndex)
			}
		} else {
			customValue = null
		}
		return customValue!!
	}

	override fun isRecordingVideo(): Boolean {
		return cameraControlPanelPresenter.isRecordingVideo()
	}

	override fun currentDelay(): Int {
		return cameraControlPanelPresenter.currentDelay()
	}

	/**
	 * The setting's minimum truncated to Int, or 0 when nothing is selected.
	 */
	override fun minValue(): Int {
		return try {
			selectedSetting!!.minValue().toInt()
		} catch (e: Exception) {
			Logger.warn(this::class.java.simpleName, "Failed to retrieve mim value: " + e.localizedMessage)
			0
		}
	}

	/**
	 * Re-reads fps and resolution from the presenter and updates the recording badges.
	 */
	override fun refresh() {
		updateVideoRecordingInfo()
	}

	override fun onCameraInverted() {}

	/**
	 * Disables every control, then re-enables only the shutter after 250 ms. The posted block
	 * fades out the gallery, settings, invert, mode buttons and dividers (they end GONE) and fades
	 * in the recording info. It also makes the panel, strip and navigation overlay transparent and
	 * hides the slider background.
	 */
	override fun onVideoStarted() {
		enableControlPanel(false)
		val shutterButton = view?.findViewById<ShutterButtonView>(R.id.shutterButton)
		shutterButton?.postDelayed({
			view?.findViewById<ShutterButtonView>(R.id.shutterButton)?.enable(true)
		}, 250)
		BaseActivity.withActivity(activity) {
			requireView().findViewById<RelativeLayout>(R.id.galleryButtonContainer).post {
				view?.findViewById<RelativeLayout>(R.id.galleryButtonContainer)?.let { showAlpha(it, 0f) }
				view?.findViewById<ImageView>(R.id.settingsButton)?.let { showAlpha(it, 0f) }
				view?.findViewById<ImageView>(R.id.invertCameraButton)?.let { showAlpha(it, 0f) }
				view?.findViewById<ImageView>(R.id.cameraModeButton)?.let { showAlpha(it, 0f) }
				view?.findViewById<View>(R.id.divider1)?.let { showAlpha(it, 0f) }
				view?.findViewById<View>(R.id.divider2)?.let { showAlpha(it, 0f) }
				recordingVideoInfoContainer?.let { showAlpha(it, 1f) }
				requireView().findViewById<ShutterButtonView>(R.id.shutterButton).onVideoRecording()
				requireView().findViewById<LinearLayout>(R.id.footerSolidPanel)
					.setBackgroundColor(ContextCompat.getColor(viewContext(), android.R.color.transparent))
				requireView().findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView)
					.setBackgroundColor(ContextCompat.getColor(viewContext(), android.R.color.transparent))
				requireView().findViewById<View>(R.id.sliderBackground).visibility = View.INVISIBLE
				requireView().findViewById<RelativeLayout>(R.id.shutterPanel)
					.setBackgroundColor(ContextCompat.getColor(viewContext(), android.R.color.transparent))
				fragmentManager?.apply {
					(fragments[0] as CameraViewFragment).requireView().findViewById<View>(R.id.navigationBarOverlay)
						.setBackgroundColor(ContextCompat.getColor(viewContext(), R.color.Transparent))
				}
			}
		}
	}

	/**
	 * Fades the preview's parent to alpha 0 and then marks it GONE. The fade leaves alpha at 0,
	 * which is why revealFullGalleryPreview sets it back to 1.
	 */
	override fun hideFullPreview() {
		getFullPreviewImageView().parent.let { parent ->
			(parent as View).animate().setListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animator: Animator?) {}
				override fun onAnimationEnd(animator: Animator?) {
					parent.visibility = View.GONE
				}

				override fun onAnimationCancel(animator: Animator?) {}
				override fun onAnimationRepeat(animator: Animator?) {}
			}).alpha(0f)
			Logger.info(this::class.java.simpleName, "Full preview: Hidden")
		}
	}

	/**
	 * A target of 0 ends with GONE; any other alpha sets VISIBLE at start. Null is ignored.
	 * setListener replaces whatever listener an earlier fade left on that view's animator.
	 */
	private fun showAlpha(layout: View?, alpha: Float) {
		if (layout != null) {
			try {
				val listener = if (alpha == 0f) viewGoneAnimatorListener(layout) else viewVisibleAnimatorListener(layout)
				layout.animate().alpha(alpha).setListener(listener)
			} catch (e: Exception) {
				Logger.error(this::class.java.simpleName, "Failed to show using alpha animation", e)
			}
		}
	}

	/**
	 * Video: a full-screen thumbnail is rotated by angle and scaled to the main container. Width
	 * and height are swapped to follow the thumbnail's orientation, and for a desqueezed
	 * anamorphic clip the larger of them is multiplied by the constant. Any failure is logged and
	 * falls back to decoding the path as an image. Photo: decoded at scale factor 2 and rotated. A
	 * null decode yields null.
	 */
	private fun generateFullScreenPreview(path: String, video: Boolean, angle: Float): Bitmap? {
		var bitmap: Bitmap? = null
		when (video) {
			true -> {
				val mainContainer = getMainContainer()
				try {
					ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)?.let {
						val isPortrait = it.width < it.height
						var w = if (isPortrait) mainContainer.width else mainContainer.height
						var h = if (isPortrait) mainContainer.height else mainContainer.width
						if (cameraControlPanelPresenter.isAnamorphicVideoDesqueezed(path)) {
							if (w > h) {
								w = (w * 1.3333333333333333).toInt()
							} else {
								h = (h * 1.3333333333333333).toInt()
							}
						}
						bitmap = BitmapUtils.scaleBitmap(BitmapUtils.rotateBitmap(it, angle), w, h)
					}
				} catch (e: Exception) {
					Crashlytics.logException(e)
					Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to generate video full screen thumb", e)
					bitmap = BitmapUtils.decodeScaledFile(path, 2)
				}
			}
			false -> {
				BitmapUtils.decodeScaledFile(path, 2)?.let {
					bitmap = BitmapUtils.rotateBitmap(it, angle)
				}
			}
		}
		return bitmap
	}

	/**
	 * Small thumbnail: MICRO_KIND for video, BitmapUtils for stills. Either may be null, and then
	 * updateGalleryThumbnail leaves the button as it is.
	 */
	private fun generateThumbnail(isVideo: Boolean, path: String, it: Activity): Bitmap? {
		return when (isVideo) {
			true -> ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND)
			false -> BitmapUtils.getThumbnail(it, path)
		}
	}

	/**
	 * Rounds the corners first, then shows the result only while an activity is attached.
	 */
	private fun showUpdatedThumbnail(bitmap: Bitmap) {
		BitmapUtils.makeRounded(bitmap).let { roundCornersBitmap ->
			BaseActivity.withActivity(activity) {
				showGalleryButtonPreview(roundCornersBitmap)
			}
		}
	}

	/**
	 * The bitmap is shown only when present and the device is not both low-end and low on memory;
	 * otherwise the image is cleared. Both paths post to the image view, so the change runs on its
	 * UI queue.
	 */
	private fun updateFullScreenPreview(bitmap: Bitmap?) {
		try {
			if (bitmap != null && (!DeviceUtils.isLowEndDevice() || !DeviceUtils.isLowOnMemory(viewContext()))) {
				getFullPreviewImageView().post {
					getFullPreviewImageView().setImageBitmap(bitmap)
				}
			} else {
				getFullPreviewImageView().post {
					getFullPreviewImageView().setImageBitmap(null)
				}
			}
		} catch (e: Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to update full screen preview: ", e)
		}
	}

	/**
	 * Horizontal shift for a rotated view. For the floating container it is half of height minus
	 * width: 300 high, 100 wide gives 100. For other views it is height minus half the parent's
	 * width: 300 high with a 400-wide parent gives 100.
	 */
	private fun calculateTranslationPerView(view: View): Float {
		val value = if (view == floatingRealTimeInfoContainer) {
			(view.height.toFloat() - view.width) / 2
		} else {
			view.height.toFloat() - (view.parent as View).width.toFloat() / 2
		}
		return value
	}

	@SuppressLint("ResourceType")
	private fun fullPreviewRevealAnimation(forceHiding: Boolean = false) {
		try {
			getFullPreviewImageView().run {
				val containerParent = parent as View
				val mainContainer = getMainContainer()
				val alreadyVisible = containerParent.visibility == View.VISIBLE
				val centerXfrom = containerParent.left
				val centerYfrom = containerParent.bottom
				if (!alreadyVisible && !forceHiding) {
					revealFullGalleryPreview(mainContainer, this, centerXfrom, centerYfrom, containerParent)
				} else {
					unrevealFullGalleryPreview(containerParent, this, centerXfrom, centerYfrom)
				}
			}
		} catch (e: Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to reveal/unreveal full gallery preview", e)
		}
	}

	/**
	 * Grows a circle from radius 0 to the main container's diagonal, for example 1080 by 1440
	 * gives 1800. The parent is made visible and opaque before start because hideFullPreview
	 * leaves its alpha at 0.
	 */
	private fun revealFullGalleryPreview(
		parent: View,
		fullPreview: ImageView,
		x: Int,
		y: Int,
		fullPreviewParent: View
	) {
		ViewAnimationUtils.createCircularReveal(
			fullPreview,
			x,
			y,
			0f,
			Math.hypot(
				parent.width.toDouble(),
				parent.height.toDouble()
			).toInt().toFloat()
		).apply {
			addListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(p0: Animator?) {}
				override fun onAnimationEnd(p0: Animator?) {}
				override fun onAnimationCancel(p0: Animator?) {}
				override fun onAnimationRepeat(p0: Animator?) {}
			})
		}.also {
			fullPreviewParent.visibility = View.VISIBLE
			fullPreviewParent.alpha = 1f
			it.start()
		}
	}

	/**
	 * Shrinks the circle from the parent's larger side to 0, then makes the parent GONE.
	 */
	private fun unrevealFullGalleryPreview(
		fullPreviewParent: View,
		fullPreview: ImageView,
		x: Int,
		y: Int
	) {
		ViewAnimationUtils.createCircularReveal(
			fullPreview,
			x,
			y,
			Math.max(fullPreviewParent.width, fullPreviewParent.height).toFloat(),
			0f
		).apply {
			addListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(p0: Animator?) {}
				override fun onAnimationEnd(p0: Animator?) {
					fullPreviewParent.visibility = View.GONE
				}

				override fun onAnimationCancel(p0: Animator?) {}
				override fun onAnimationRepeat(p0: Animator?) {}
			})
		}.also {
			it.start()
		}
	}

	/**
	 * Count of discrete values for the current mode; throws when nothing is selected or the
	 * setting has no list.
	 */
	override fun getCustomValuesQty(): Int {
		return selectedSetting?.customValues(cameraControlPanelPresenter.isVideoMode())?.let { values ->
			values.size
		} ?: throw KotlinNullPointerException()
	}

	/**
	 * Whether the selected setting uses a discrete list; false when nothing is selected or the
	 * check throws.
	 */
	override fun isCustomRange(): Boolean {
		return try {
			selectedSetting?.isCustom()!!
		} catch (e: Exception) {
			Logger.warn(this::class.java.simpleName, "Failed to verify discretenes " + e.localizedMessage)
			false
		}
	}

	/**
	 * Makes the activity's screen blocker fully opaque, then 1 ms later fades it out over 150 ms
	 * and sets it GONE.
	 */
	override fun launchPhotoTakenAnimation() {
		activity?.let { safeActivity ->
			val view = safeActivity.findViewById<View>(R.id.screenBlocker)
			view.alpha = 1f
			view.visibility = View.VISIBLE
			view.postDelayed({
				view.animate().alpha(0f).setDuration(150).setListener(object : Animator.AnimatorListener {
					override fun onAnimationStart(p0: Animator?) {
					}

					override fun onAnimationEnd(p0: Animator?) {
						view.visibility = View.GONE
					}

					override fun onAnimationCancel(p0: Animator?) {
					}

					override fun onAnimationRepeat(p0: Animator?) {
					}

				})
			}, 1)
		}
	}

	/**
	 * Cached after the first lookup. Throws NullPointerException when there is no activity or the
	 * view is absent.
	 */
	private fun getFullPreviewImageView(): ImageView {
		if (fullPreview == null) {
			fullPreview = if (activity == null) null else activity!!.findViewById<ImageView>(R.id.full_preview)
		}
		return fullPreview!!
	}

	/**
	 * Same caching as the full preview, with an explicit throw when the container cannot be found.
	 */
	private fun getMainContainer(): View {
		if (mainContainer == null) {
			mainContainer = if (activity == null) null else activity!!.findViewById<View>(R.id.camera_preview_container)
			if (mainContainer == null) {
				throw KotlinNullPointerException()
			}
		}
		return mainContainer as View
	}

	/**
	 * The button is disabled before navigating, so a second tap cannot start a second settings
	 * screen.
	 */
	private fun launchSettings() {
		requireView().findViewById<ImageView>(R.id.settingsButton).run {
			isEnabled = false
		}
		val settingsIntent = Intent(activity, SettingsActivity::class.java)
		navigate(settingsIntent, false, R.anim.slide_in_bottom)
	}

	private fun launchGallery() {
		navigate(Intent(activity, CameraRollActivity::class.java), false, R.anim.slide_in_left)
	}

	/**
	 * Order: block further gallery taps, start the reveal from the thumbnail corner, then open the
	 * camera roll.
	 */
	private fun navigateToGallery() {
		enableGallery(false)
		fullPreviewRevealAnimation()
		launchGallery()
	}

	/**
	 * Posted to the spinner itself, so the visibility change runs on its UI queue. Does nothing
	 * once the view is gone.
	 */
	override fun showGallerySpinner(show: Boolean) {
		BaseActivity.withActivity(activity) {
			view?.findViewById<ProgressBar>(R.id.galleryButtonPreviewSpinner)?.post {
				view?.findViewById<ProgressBar>(R.id.galleryButtonPreviewSpinner)?.run {
					visibility = if (show) {
						View.VISIBLE
					} else {
						View.GONE
					}
				}
			}
		}
	}

	/**
	 * Shows the bitmap and drops the placeholder background. showGallerySpinner(false) runs even
	 * when the try block fails.
	 */
	fun showGalleryButtonPreview(bitmap: Bitmap) {
		try {
			Crashlytics.log("show gallery button preview executed")
			view?.findViewById<AppCompatImageView>(R.id.galleryButtonPreview)?.let {
				it.setImageBitmap(bitmap)
				requireView().findViewById<AppCompatImageView>(R.id.galleryButtonPreview).background = null
			}
		} catch (e: Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to show gallery button preview", e)
		}
		showGallerySpinner(false)
	}

	/**
	 * Runs on the UI thread: clears the image, shows the placeholder shape and disables the
	 * gallery button.
	 */
	private fun showNoPhotosGalleryPreview() {
		BaseActivity.withActivity(activity) { safeActivity ->
			safeActivity.runOnUiThread {
				try {
					requireView().findViewById<AppCompatImageView>(R.id.galleryButtonPreview).setImageBitmap(null)
					requireView().findViewById<AppCompatImageView>(R.id.galleryButtonPreview).background =
						ContextCompat.getDrawable(safeActivity, R.drawable.shape_gallery_placeholder)
					requireView().findViewById<AppCompatImageView>(R.id.galleryButtonPreview).isEnabled = false
				} catch (e: Exception) {
					Logger.error(this::class.java.simpleName, "Failed to show no photos preview", e)
				}
				showGallerySpinner(false)
			}
		}
	}

	/**
	 * The thumbnail and full preview are both built in the calling thread before either is shown.
	 * The full preview uses angle 0.
	 */
	override fun updateGalleryThumbnail(path: String, video: Boolean, isRaw: Boolean) {
		BaseActivity.withActivity(activity) { safeActivity ->
			generateThumbnail(video, path, safeActivity)?.let { thumbnail ->
				showUpdatedThumbnail(thumbnail)
			}
			updateFullScreenPreview(generateFullScreenPreview(path, video, 0f))
		}
	}

	/**
	 * Shows the spinner and asks MediaProvider for the latest item in the presenter's location
	 * folder. The callback shows the placeholder when nothing is found, otherwise the item's
	 * thumbnail, then hides the spinner. Without a folder the presenter is told and the spinner is
	 * hidden.
	 */
	private fun resumeGalleryPreview() {
		Logger.info(
			CameraControlPanelFragment::class.java.simpleName,
			"Loading albums path " + cameraControlPanelPresenter.locationFolder()
		)
		showGallerySpinner(true)
		if (cameraControlPanelPresenter.locationFolder() != null) {
			val albumFolder = cameraControlPanelPresenter.locationFolder()
			MediaProvider.loadLatest(
				activity,
				albumFolder.absolutePath,
				cameraControlPanelPresenter.locationFolder(),
				{ media ->
					if (media.isEmpty) {
						showNoPhotosGalleryPreview()
					} else {
						if (DeviceUtils.needsGalleryDelay()) {
							// Pauses 100 ms on devices flagged by DeviceUtils.needsGalleryDelay
							// before building the thumbnail.
							Thread.sleep(100)
						}
						updateGalleryThumbnail(media.path, media.isVideo, media.isRaw)
					}
					showGallerySpinner(false)
				})
		} else {
			cameraControlPanelPresenter.onLoadingGalleryPreviewFailed()
			showGallerySpinner(false)
		}
	}

	/**
	 * When the BaseActivity reports the gallery unavailable, the placeholder is shown and the
	 * button disabled. Otherwise the button is enabled and the preview loads 250 ms later;
	 * failures are logged and sent to Crashlytics.
	 */
	override fun forcePreviewGallery() {
		if ((activity as BaseActivity).isGalleryUnavailable()) {
			showNoPhotosGalleryPreview()
			enableGallery(false)
		} else {
			enableGallery(true)
			view?.findViewById<AppCompatImageView>(R.id.galleryButtonPreview)?.postDelayed({
				try {
					resumeGalleryPreview()
				} catch (e: Exception) {
					Logger.error(this::class.java.simpleName, "Failed to force preview gallery", e)
					Crashlytics.logException(e)
				}
			}, 250)
		}
	}

	/**
	 * Scrolls using the middle child (index childCount / 2). The target is (strip width + half
	 * that child's text width) / 2, for example (1000 + 50) / 2 = 525.
	 */
	private fun scrollToCenter() {
		try {
			val scrollViewWidth = requireView().findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView).width
			val advancedCameraSettingControlsContainer = requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls)
			val advancedCameraSettingControlView = advancedCameraSettingControlsContainer.getChildAt(
				requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls).childCount / 2).findViewById<UnderlinedTextView>(R.id.textView)
			val scrollCenterView = advancedCameraSettingControlView.width / 2
			val finalPosition = (scrollViewWidth + scrollCenterView) / 2
			Logger.info(this::class.java.simpleName, "Smooth scrolling to $finalPosition")
			requireView().findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView).smoothScrollTo(finalPosition, 0)
		} catch (e: java.lang.Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to scroll to center: ", e)
		}
	}

	/**
	 * The lens indicator's first child must be a TextView; a missing indicator or child is
	 * skipped.
	 */
	override fun updateLensSwitcherText(text: String) {
		Logger.info(CameraControlPanelFragment::class.java.simpleName, "Updating dual lens icon to $text")
		activity?.let { safeActivity ->
			safeActivity.findViewById<ViewGroup>(R.id.lensIndicator)?.let { viewHolder ->
				viewHolder.getChildAt(0)?.let { childView ->
					val textView: TextView = childView as TextView
					textView.text = text
				}
			}
		}
	}

	/**
	 * The lens indicator is visible only for dual-lens setups and GONE otherwise.
	 */
	override fun showLensSwitcher(dual: Boolean) {
		activity?.let { safeActivity ->
			safeActivity.findViewById<ViewGroup>(R.id.lensIndicator)?.let { viewHolder ->
				viewHolder.visibility = if (dual) View.VISIBLE else View.GONE
			}
		}
	}

	/**
	 * Nothing happens while the recording info container is not yet cached.
	 */
	override fun updateVideoInfoFps(fps: Int) {
		recordingVideoInfoContainer?.let { container ->
			container.findViewById<ImageView>(R.id.videoInfoFps)?.run {
				setImageResource(fpsResource(fps))
			}
		}
	}

	override fun updateVideoInfoResolution(resolution: Int?) {
		Logger.info(CameraControlPanelFragment::class.java.simpleName, "Updating timer resolution to $resolution")
		recordingVideoInfoContainer?.let { container ->
			container.findViewById<ImageView>(R.id.videoInfoResolution)?.run {
				setImageResource(videoResource(resolution ?: 0))
			}
		}
	}

	/**
	 * Highlights the text from its first nonzero digit onward, but always at least its last two
	 * characters. "00:12:05" highlights from index 3, giving "12:05". "00:00:07" finds index 7,
	 * clamped to 6, giving "07". "00:00:00" has no nonzero digit, so the index becomes the length
	 * and the highlight is empty. With delayed, the update runs 500 ms later.
	 */
	override fun updateVideoInfoElapsedTime(elapsedTimeTxt: String, delayed: Boolean) {

		val r = Runnable {
			recordingVideoInfoContainer?.let { safeContainer ->
				safeContainer.findViewById<TextView>(R.id.videoInfoElapsedTime)?.let {
					try {
						var index = elapsedTimeTxt.indexOfFirst { k ->
							return@indexOfFirst if (k.isDigit()) {
								k.toString().toInt() > 0
							} else {
								false
							}
						}
						if (index < 0) {
							index = elapsedTimeTxt.length
						} else if (index > elapsedTimeTxt.length - 2) {
							index = elapsedTimeTxt.length - 2
						}
						Logger.verbose(
							this::class.java.simpleName,
							"Index man: $index text $elapsedTimeTxt | ${elapsedTimeTxt.substring(index)} delayed $delayed"
						)
						val hilight = elapsedTimeTxt.substring(index)
						FontStyler.highlightText(it, elapsedTimeTxt, hilight, context!!.getColor(R.color.text_hilight))
					} catch (e: Exception) {
						Logger.info(this::class.java.simpleName, "Failed to update elapsed time (recorder)")
					}
				}
			}
		}
		if (delayed) {
			recordingVideoInfoContainer?.postDelayed(r, 500)
		} else {
			recordingVideoInfoContainer?.post(r)
		}
	}

	/**
	 * Failures, including the IllegalArgumentException from an unknown fps or resolution, are
	 * logged as warnings.
	 */
	private fun updateVideoRecordingInfo() {
		try {
			updateVideoInfoFps(cameraControlPanelPresenter.getVideoFps())
			updateVideoInfoResolution(cameraControlPanelPresenter.getVideoResolution())
		} catch (e: Exception) {
			Logger.warn(CameraControlPanelFragment::class.java.simpleName, "Failed to update video recording info: " + e.localizedMessage)
		}
	}

	/**
	 * Finds the strip text view whose tag equals the setting and restyles it only when its text
	 * differs from value.
	 */
	@SuppressLint("SetTextI18n")
	override fun updateValueOptionLabelOn(advancedCameraSetting: AdvancedCameraSetting, value: String) {
		val advancedCameraControlView = view?.findViewById<LinearLayout>(R.id.advancedCameraSettingsControls)
			?.findViewWithTag<UnderlinedTextView>(advancedCameraSetting)
		val shouldBeSameText = advancedCameraControlView?.text.toString()
		if (shouldBeSameText != value) {
			FontStyler.applyDefaultFont(advancedCameraControlView, value)
		}
	}

	/**
	 * On return to the screen: hide the spinner, reset the shutter, reload the gallery thumbnail,
	 * clear selections, hide the full preview. After 300 ms it hides the slider and scrolls the
	 * strip to its centre.
	 */
	override fun onResume() {
		super.onResume()
		showGallerySpinner(false)
		requireView().findViewById<ShutterButtonView>(R.id.shutterButton).reset()
		forcePreviewGallery()
		deselectAllButtons()
		hideFullPreview()
		requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider)
			.postDelayed({
				showSlider(false)
				scrollToCenter()
			}, 300)
	}

	/**
	 * onVideoEnded runs first to restore the controls and colours any recording left behind. Then
	 * the icons switch to video, the strip is rebuilt, and the slider is hidden 500 ms later.
	 */
	override fun videoMode() {
		try {
			onVideoEnded()
			requireView().findViewById<ImageView>(R.id.cameraModeButton).setImageResource(R.drawable.ico_video)
			requireView().findViewById<ShutterButtonView>(R.id.shutterButton).videoMode()
			requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider)
				.enableForVideo()

			buildAdvancedCameraButtonPanel()
			requireView().findViewById<RelativeLayout>(R.id.shutterPanel).postDelayed({
				showSlider(false)
			}, 500)
		} catch (e: Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to switch to video mode", e)
		}
	}

	override fun unsupportedMultiLensMessage(): String {
		return getString(R.string.multi_lens_unsuported_feature)
	}

	/**
	 * Rotates the seven panel views through the helper, then moves the floating info container
	 * only if it has an offset tag, which pushOverlayViews writes. The extra X stored under the
	 * translation tag key is subtracted in rototranslationAnimationValuesFor and added back here.
	 * At 90 or 270 the X therefore equals calculateTranslationPerView.
	 */
	override fun onDeviceOrientationChange(orientation: Int, previousOrientation: Int) {
		activity?.let { safeActivity ->
			initAnimation(safeActivity)
			animation?.apply {
				this.orientation = orientation
				this.previousOrientation = previousOrientation
				startRotation()
			}
			val extraTranslationX =
				floatingRealTimeInfoContainer?.getTag(R.string.floating_view_tranlation_tag) as Float? ?: 0f
			if (floatingRealTimeInfoContainer?.tag != null) {
				val values = rototranslationAnimationValuesFor(
					floatingRealTimeInfoContainer,
					orientation,
					previousOrientation,
					extraTranslationX
				)
				animateFloatingView(
					floatingRealTimeInfoContainer,
					orientation,
					previousOrientation,
					values[0] + extraTranslationX,
					values[1],
					values[2]
				)
			}
		}
	}

	/**
	 * Cancels the rotation animation and drops the cached activity views before the base teardown.
	 */
	override fun onDestroy() {
		clearListeners()
		animation?.cancel()
		animation = null
		lensIndicator = null
		floatingRealTimeInfoContainer = null
		recordingVideoInfoContainer = null
		super.onDestroy()
	}

	private fun clearListeners() {
		try {
			requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider)
				.findViewById<CameraSettingSliderView>(R.id.slider)
				.setListener(null)
		} catch (e: Exception) {
			Logger.warn(CameraControlPanelFragment::class.java.simpleName, "Failed to unregister listener for slider")
		}
	}

	/**
	 * Waits 1 s when the view has no tag, otherwise starts at once. onDeviceOrientationChange
	 * calls it only with a tagged view, so from there it starts immediately.
	 */
	private fun animateFloatingView(
		view: View?,
		orientation: Int,
		previousOrientation: Int,
		translationX: Float,
		translationY: Float,
		rotation: Float
	) {
		view?.let { safeView ->
			val delayedRealtimeInfoContainer: Long = if (safeView.tag == null) {
				1_000
			} else {
				0
			}
			Logger.info(safeView::class.java.simpleName, "Launched Floating view animation delayed in $delayedRealtimeInfoContainer ms.")
			safeView.postDelayed({
				safeView.animate()
					.rotation(rotation)
					.translationX(translationX)
					.translationY(translationY)
					.start()
			}, delayedRealtimeInfoContainer)
		}
	}

	/**
	 * Returns [translationX, translationY, rotation]. At 90 or 270, X is
	 * calculateTranslationPerView minus extraX, Y is tag offset plus that X plus extraY, and
	 * rotation comes from the helper. Otherwise X is 0, Y is offset plus extraY, and rotation is
	 * the orientation itself. Example: offset -120 and X 100 give Y -20. A null view gives all
	 * zeros.
	 */
	private fun rototranslationAnimationValuesFor(
		view: View?,
		orientation: Int,
		previousOrientation: Int,
		extraTranslationX: Float = 0f,
		extraTranslationY: Float = 0f
	): Array<Float> {
		val ret = arrayOf(0f, 0f, 0f)
		var forcedTranslation = 0f
		if (view != null) {
			val tagOffset = if (view.tag == null) 0 else view.tag as Int
			if (orientation == 90 || orientation == 270) {
				forcedTranslation = calculateTranslationPerView(view) - extraTranslationX
			}
			val rotation = if (orientation != 90 && orientation != 270) {
				orientation.toFloat()
			} else {
				CollectiveViewRotationAnimationHelper.rotationFor(orientation, previousOrientation).toFloat()
			}

			ret[0] = forcedTranslation
			ret[1] = tagOffset + forcedTranslation + extraTranslationY
			ret[2] = rotation
		}

		return ret
	}

	/**
	 * Forwards the press from ShutterButtonView to the presenter.
	 */
	override fun onShutterPressed() {
		cameraControlPanelPresenter.onShutterPressed()
	}

	/**
	 * Posted block: fades the side controls and dividers back to full alpha and fades out the
	 * recording info (it ends GONE). It repaints the panel with the video background colour and
	 * resets the elapsed-time text after 500 ms. It also restores the slider background, resets
	 * the shutter and tints the navigation overlay.
	 */
	override fun onVideoEnded() {
		BaseActivity.withActivity(activity) {
			requireView().findViewById<RelativeLayout>(R.id.galleryButtonContainer).post {
				try {
					view?.findViewById<RelativeLayout>(R.id.galleryButtonContainer)?.let { showAlpha(it, 1f) }
					view?.findViewById<ImageView>(R.id.settingsButton)?.let { showAlpha(it, 1f) }
					view?.findViewById<ImageView>(R.id.invertCameraButton)?.let { showAlpha(it, 1f) }
					view?.findViewById<ImageView>(R.id.cameraModeButton)?.let { showAlpha(it, 1f) }
					view?.findViewById<View>(R.id.divider1)?.let { showAlpha(it, 1f) }
					view?.findViewById<View>(R.id.divider2)?.let { showAlpha(it, 1f) }
					val darkColor = ContextCompat.getColor(viewContext(), R.color.video_control_panel_background)
					requireView().findViewById<LinearLayout>(R.id.footerSolidPanel).setBackgroundColor(darkColor)
					requireView().findViewById<HorizontalScrollView>(R.id.advancedCameraSettingsControlsScrollView)
						.setBackgroundColor(darkColor)
					requireView().findViewById<RelativeLayout>(R.id.shutterPanel).setBackgroundColor(darkColor)
					requireView().findViewById<View>(R.id.divider1).setBackgroundColor(darkColor)
					requireView().findViewById<View>(R.id.divider2).setBackgroundColor(darkColor)
					showAlpha(recordingVideoInfoContainer, 0f)
					updateVideoInfoElapsedTime(getText(R.string.video_info_elapsed_time_reset).toString(), true)
					requireView().findViewById<View>(R.id.sliderBackground).visibility = View.VISIBLE

					requireView().findViewById<ShutterButtonView>(R.id.shutterButton).onVideoEnded()
					fragmentManager?.apply {
						(fragments[0] as CameraViewFragment).requireView().findViewById<View>(R.id.navigationBarOverlay)
							.setBackgroundColor(ContextCompat.getColor(viewContext(), R.color.OverlayBlackNavigationBar))
					}
				} catch (e: Exception) {
					Logger.error(this::class.java.simpleName, "Failed to update UI on video rec ending", e)
				}
			}
		}
	}

	/**
	 * The setting's maximum truncated to Int, or 0 when nothing is selected.
	 */
	override fun maxValue(): Int {
		return try {
			selectedSetting!!.maxValue().toInt()
		} catch (e: Exception) {
			Logger.warn(this::class.java.simpleName, "Failed to retrieve max value: " + e.localizedMessage)
			0
		}
	}

	/**
	 * The selected setting's value, or 0 when nothing is selected or its value is null.
	 */
	override fun currentValue(): Float {
		return try {
			selectedSetting!!.value!!
		} catch (e: Exception) {
			Logger.warn(this::class.java.simpleName, "Failed to retrieve current value: " + e.localizedMessage)
			0f
		}
	}

	/**
	 * Throws when nothing is selected or the setting returns no index.
	 */
	override fun floorCustomValueIndex(value: Float): Int {
		return selectedSetting?.floorDiscreteValueIndex(value)?.let { result -> result } ?: throw KotlinNullPointerException()
	}

	/**
	 * Pushes the new value to the presenter and refreshes the option's label. Ignored while
	 * nothing is selected.
	 */
	override fun onSliderValueChange(newValue: Float) {
		selectedSetting?.let {
			try {
				Logger.verbose(this::class.java.simpleName, "UI Slider: $it $newValue")
				cameraControlPanelPresenter.setNewValueForSelectedSetting(newValue, it)
				cameraControlPanelPresenter.updateValueOptionLabelOn(it)
			} catch (e: Exception) {
				Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to update on slider value change: $newValue", e)
			}
		}
	}

	override fun toastCustomFolderReset() {
		toast(getString(R.string.custom_folder_reset_error))
	}

	/**
	 * The underline marks a setting that is not on auto. A null setting makes the non-null
	 * assertion throw; onAdvancedSettingChange catches that.
	 */
	override fun refreshUnderlining(advancedCameraSetting: AdvancedCameraSetting?) {
		val textView = requireView().findViewById<LinearLayout>(R.id.advancedCameraSettingsControls)
			.findViewWithTag<View>(advancedCameraSetting) as UnderlinedTextView
		textView.isShowLine = !advancedCameraSetting?.isAuto()!!
	}

	/**
	 * Refreshes the underline first, then hands the setting to the auto or manual path. Any
	 * Throwable is logged and sent to Crashlytics.
	 */
	override fun onAdvancedSettingChange(advancedCameraSetting: AdvancedCameraSetting?) {
		try {
			refreshUnderlining(advancedCameraSetting)
			if (advancedCameraSetting!!.isAuto()) {
				cameraControlPanelPresenter.onChangedToAuto(advancedCameraSetting)
				return
			}
			onChangedToManual(advancedCameraSetting)
		} catch (e: Throwable) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to change advanced setting: $advancedCameraSetting", e)
			Crashlytics.logException(e)
		}
	}

	/**
	 * Only the setting currently on the slider is redrawn; the update is posted to the slider's UI
	 * queue.
	 */
	override fun updateSelectedSettingSlider(advancedCameraSetting: AdvancedCameraSetting) {
		if (advancedCameraSetting == selectedSetting) {
			view?.findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider)?.post {
				try {
					Logger.verbose(this::class.java.simpleName, "Updated advanced setting ${advancedCameraSetting.name} slider to value ${advancedCameraSetting.value}")
					requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider).updateValueSetting()
				} catch (e: Exception) {
					Logger.error(
						this::class.java.simpleName,
						"Failed to update camera manualControls slider",
						e
					)
				}
			}
		}
	}

	/**
	 * Icon pair for the slider's decrease and increase ends. Names other than these five give 0,
	 * 0.
	 */
	private fun pairIncreaseDecreaseFor(advancedCameraSetting: AdvancedCameraSetting): Pair<Int, Int> {
		return when (advancedCameraSetting.name) {
			"F" -> Pair(R.drawable.ico_minus, R.drawable.ico_plus)
			"S" -> Pair(R.drawable.ico_shutter_small, R.drawable.ico_shutter_big)
			"EV" -> Pair(R.drawable.ico_ev_small, R.drawable.ico_ev_big)
			"WB" -> Pair(R.drawable.ico_tungsten, R.drawable.ico_shade)
			"ISO" -> Pair(R.drawable.ico_ev_small, R.drawable.ico_ev_big)
			else -> Pair(0, 0)
		}
	}

	/**
	 * selectedSetting is assigned before the icons change, so the slider's later queries read this
	 * setting.
	 */
	private fun onCameraOptionSelectionChange(advancedCameraSetting: AdvancedCameraSetting) {
		try {
			selectedSetting = advancedCameraSetting
			requireView().findViewById<CameraSettingSliderLayout>(R.id.advancedCameraSettingsSlider)
				.setIncreaseDecreaseIcons(
					pairIncreaseDecreaseFor(advancedCameraSetting).first,
					pairIncreaseDecreaseFor(advancedCameraSetting).second
				)
		} catch (e: Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to proces camera option selection change", e)
		}
	}

	/**
	 * Clears every selection, hides the slider and removes all underlines; failures are logged.
	 */
	override fun onResetAll() {
		try {
			deselectAllButtons()
			showSlider(false)
			removeEachUnderlining()
		} catch (e: Exception) {
			Logger.error(CameraControlPanelFragment::class.java.simpleName, "Failed to reset all control panel controllers", e)
		}
	}
}
