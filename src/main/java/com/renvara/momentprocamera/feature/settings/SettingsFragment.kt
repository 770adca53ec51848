/*
 * Builds the settings screen at runtime by appending inflated section titles, rows, switches and
 * dividers to one container, and forwards each user choice to the presenter. The sections are
 * built once in doOnViewCreated, in the fixed order of setupViewContent, and each switch is tagged
 * with its label so later code can find it again by that text. onResume asks the presenter to
 * resync the view-finder layers and then aligns the four preference switches with the stored flags
 * without firing their listeners. The location and SD-card switches go through runtime permission
 * requests and, for the SD card, a document-tree folder chooser. Those results come back through
 * onRequestPermissionsResult and onActivityResult, where a failure rolls back both the switch and
 * the stored flag.
 */
package com.renvara.momentprocamera.feature.settings

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.kyleduo.switchbutton.SwitchButton
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureActivity
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesActivity
import com.renvara.momentprocamera.persistence.store.UriFileResolver

/**
 * Settings View.
 *
 */
class SettingsFragment : BaseFragment(), SettingsView {

    override fun getLayoutResId() = R.layout.fragment_settings
    override val title: Int
        get() = R.string.settings_title
    companion object {
        fun newInstance() = SettingsFragment()
    }

    /**
     * Cast once, on first use; the base class's presenter must be a SettingsPresenter or that
     * first access throws ClassCastException.
     */
    private val settingsPresenter: SettingsPresenter by lazy { presenter as SettingsPresenter }
    /**
     * The layer toggles stay null until their sections are built, so the checkToggle callbacks
     * below do nothing when they are called before that.
     */
    private var focusPeakingToggle : LayerViewGroup? = null
    private var highlightClippingToggle : LayerViewGroup? = null
    private var shadowClippingToggle : LayerViewGroup? = null
    private var anamorphicDesqueezingToggle : LayerViewGroup? = null



    override fun checkToggleFocusPeakingMode(isActive: Boolean) {
        focusPeakingToggle?.setCheckedToggle(isActive)
    }

    override fun checkToggleShadowZebraStripesMode(isActive: Boolean) {
        shadowClippingToggle?.setCheckedToggle(isActive)
    }

    override fun checkToggleHighlightZebraStripesMode(isActive: Boolean) {
        highlightClippingToggle?.setCheckedToggle(isActive)
    }


    /**
     * Runs on each return to the screen, after the view exists, so stored settings changed while
     * away show up; switches are set without events, so no permission prompt or presenter write is
     * triggered.
     */
    override fun onResume() {
        super.onResume()
        settingsPresenter.syncViewFinderLayerToggles()
        syncToggles()
    }

    /**
     * ACTION_OPEN_DOCUMENT_TREE needs API 21, hence the annotation; the flags ask for read, write
     * and persistable access to the picked tree, whose result arrives in onActivityResult.
     */
    @TargetApi(21)
    internal fun openFolderChooserDialogSAF() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // 42 is the request code of the folder chooser result
        startActivityForResult(intent, 42)
    }

    private fun showBitRateOptions(view: View) {
        // The chosen label itself, not an index, is what the row shows and what the presenter
        // stores.
        val options = resources.getStringArray(R.array.video_bit_rate_options)
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.settings_bit_rate_txt))
        // which is the index of the tapped entry in options; the row's sub-text is overwritten in
        // place, so no rebuild of the screen is needed.
        builder.setItems(options,  { dialog, which ->
            val subText = view.findViewById<TextView>(ViewIds.subText)
            subText.text = options[which]
            settingsPresenter.updateBitRate(options[which])
        })
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // Only the folder chooser's result is handled here; other request codes pass through
        // untouched.
        if (requestCode == 42) {
            val uri = when {
                resultCode == Activity.RESULT_OK && resultData != null -> {
                    // Keeps only the read and write grant bits the picker returned and persists
                    // them, so access to the tree outlasts this process.
                    val flags = (resultData.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
                    context()
                            .contentResolver
                            .takePersistableUriPermission(resultData.data!!, flags)
                    // The tree URI is resolved to a save location; a null result is treated as a
                    // failure below.
                    UriFileResolver(context()).resolveFile(resultData.data!!)
                }
                else -> null
            }


            // null covers a cancel, a missing result and a folder that can't be resolved; only
            // RESULT_CANCELED skips the error toast, and each of these cases unchecks the SD
            // switch and resets the save directory.
            when(uri) {
                null -> onSDLocationError(resultCode == Activity.RESULT_CANCELED)
                else -> {
                    // Both the raw tree URI string and the resolved location are stored; the toast
                    // formats the resolved value into its message.
                    settingsPresenter.onSDLocationSuccess(resultData!!.data!!.toString())
                    settingsPresenter.setSaveDirectory(uri)
                    toast(getString(R.string.sd_location_folder_success).format(uri), true)
                }

            }
        }
    }

    private fun addAnamorphicDesqueezeToggle() {
        // Starts from the stored desqueeze setting and writes each change straight back through
        // the presenter.
        anamorphicDesqueezingToggle = LayerViewGroup()
        anamorphicDesqueezingToggle?.addLayer(
                layoutInflater,
                requireView().findViewById<LinearLayout>(ViewIds.settingsContainer),
                context().resources.getString(R.string.anamorphic_lens_desqueeze_text),
                context().resources.getString(R.string.anamorphic_lens_desqueeze_description),
                R.drawable.ico_moment_anamorphic,
                settingsPresenter.getAnamorphicLensDesqueezingSetting()) {
            it: Boolean ->
            settingsPresenter.setAnamorphicLensDesqueezingSetting(it)
        }
    }

    private fun setupViewFinderLayersSection() {
        addSection(getString(R.string.settings_focus_and_exposure_title))
        addViewFinderLayers()
        endSection()
    }

    private fun addViewFinderLayers() {
        // New LayerViewGroup objects are made each time this runs, and the checkToggle callbacks
        // act on these references; unlike the anamorphic toggle, no initial state is passed here,
        // so only those callbacks set it later.
        focusPeakingToggle = LayerViewGroup()
        highlightClippingToggle = LayerViewGroup()
        shadowClippingToggle = LayerViewGroup()

        focusPeakingToggle?.addLayer(
            layoutInflater,
            requireView().findViewById<LinearLayout>(ViewIds.settingsContainer),
            context().resources.getString(R.string.view_finder_layer_focus_peaking),
            context().resources.getString(R.string.view_finder_layer_focus_peaking_description),
            R.drawable.ico_focus_peaking) {
            it: Boolean ->
            settingsPresenter.setUseFocusPeaking(it)
        }
        highlightClippingToggle?.addLayer(
            layoutInflater,
            requireView().findViewById<LinearLayout>(ViewIds.settingsContainer),
            context().resources.getString(R.string.view_finder_layer_highlight_clipping),
            context().resources.getString(R.string.view_finder_layer_highlight_clipping_description),
            R.drawable.ico_zebra_overexposed) {
            it: Boolean ->
            settingsPresenter.setUseHighlightClipping(it)
        }
        shadowClippingToggle?.addLayer(
            layoutInflater,
            requireView().findViewById<LinearLayout>(ViewIds.settingsContainer),
            context().resources.getString(R.string.view_finder_layer_shadow_clipping),
            context().resources.getString(R.string.view_finder_layer_shadow_clipping_description),
            R.drawable.ico_zebra_underexposed) {
            it: Boolean ->
            settingsPresenter.setUseShadowClipping(it)
        }

    }

    private fun addBitRateOption() {
        // The stored bit-rate label becomes the row's sub-text, which showBitRateOptions later
        // overwrites when a new rate is picked.
        val bitRate = settingsPresenter.getSelectedBitRate()
        val section = getString(R.string.settings_bit_rate_txt)
        addSectionItem(section, bitRate, onClick = {
            showBitRateOptions(it)
        })
    }

    private fun setupMomentSection() {
        addSection(getString(R.string.settings_moment_title))
        // promoText() is null when no promo is due, which picks the single-line row instead of the
        // two-line one.
        addSectionItem(getString(R.string.settings_shop_gear_txt), promoText(), onClick = {
            settingsPresenter.onShopGearClick()
        })
        addSectionItem(getString(R.string.settings_momentist_txt), onClick = {
            navigateURL("http://bit.ly/2r1BxOb")
            settingsPresenter.onMomentistClick()
        })
        endSection()
    }

    private fun setupPreferencesSection() {
        addSection(getString(R.string.settings_preferences_title))
        addLocationToggle()
        addHistogramToggle()
        addSaveOnSDCardToggle()
        addBitRateOption()
        endSection()
    }

    private fun setupLensSection() {
        addSection(getString(R.string.settings_lens_title))
        addAnamorphicDesqueezeToggle()
        endSection()
    }

    private fun promoText(): String? =
        if (settingsPresenter.shouldShowPromo()) {
            getString(R.string.settings_shop_gear_promo_txt)
        } else {
            null
        }

    private fun setupAppVersionSection() {
        // The pair holds the version name and the version code; a negative code leaves out the
        // whole section, title and divider included.
        val versionInfo: Pair<String, Long> = DeviceUtils.getVersionInfo(context())
        if (versionInfo.second >= 0) {
            addSection(getString(R.string.settings_version_title))
            addAppVersion(versionInfo.first, versionInfo.second, onClick = {
                settingsPresenter.onVersionClicked()
            })
            endSection()
        }
    }

    private fun setupHelpAndSupportSection() {
        addSection(getString(R.string.settings_help_support_title))
        addSectionItem(getString(R.string.settings_getting_started_txt), onClick = {
            navigateURL("https://links.example/2u38Xyv")
            settingsPresenter.onGettingStartedClicked()
        })
        addSectionItem(getString(R.string.settings_feedback_txt), onClick = {
            settingsPresenter.onFeedbackClicked(
                    DeviceUtils.getVersionInfo(context()).toString())
        })
        addSectionItem(getString(R.string.settings_newsletter_txt), onClick = {
            val intent = Intent(activity, EmailCaptureActivity::class.java)
            intent.putExtra("ACTIVITY_TAG", SettingsActivity::class.simpleName)
            navigate(intent, false, R.anim.slide_in_left)
        })
        addSectionItem(getString(R.string.settings_supported_features_txt), onClick = {
            val intent = Intent(activity, SupportedFeaturesActivity::class.java)
            intent.putExtra("SUPPORTED_FEATURES", settingsPresenter.supportedFeaturesJson)
            intent.putExtra("ACTIVITY_TAG", SettingsActivity::class.simpleName)
            navigate(intent, false, R.anim.slide_in_left)
        })
        addSectionItem(getString(R.string.settings_rateus_txt), onClick = {
            navigateURL("http://bit.ly/2u2QJfz")
            settingsPresenter.onRateUsClicked()
        })
        endSection()
    }

    override fun onOpenEmail(body: String) {
        // Opens a mailto URI through ACTION_VIEW with a fixed subject and the given body, started
        // via ContextCompat with no options bundle.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("mailto:feedback@camera-app.example?subject=Moment Android Feedback&body=$body")
        androidx.core.content.ContextCompat.startActivity(context(), intent, null)
    }

    protected override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both steps look up views through requireView, so they can run only once the view exists;
        // the content goes in after the toolbar.
        super.doOnViewCreated(view, savedInstanceState)
        setupToolbar()
        setupViewContent()
    }

    private fun setupViewContent() {
        // Every builder appends to the same container, so this call order is the on-screen order
        // of the sections.
        setupPreferencesSection()
        setupLensSection()
        setupViewFinderLayersSection()
        setupHelpAndSupportSection()
        setupMomentSection()
        setupAppVersionSection()
        setupLogo()
    }

    private fun syncToggles() {
        // Each switch is found by the tag that addToggleItem set, which is its label text, so
        // these strings must match the labels used when the switch was built.
        syncToggleSetting(requireView().findViewById<ScrollView>(ViewIds.scrollView)
                .findViewWithTag<SwitchButton>(getString(R.string.location_txt))
                ,settingsPresenter.isLocationEnabled())
        syncToggleSetting(requireView().findViewById<ScrollView>(ViewIds.scrollView)
                .findViewWithTag<SwitchButton>(getString(R.string.histogram_txt))
                ,settingsPresenter.isHistogramEnabled())
        syncToggleSetting(requireView().findViewById<ScrollView>(ViewIds.scrollView)
                .findViewWithTag<SwitchButton>(getString(R.string.waveform_histogram_txt))
                ,settingsPresenter.isWaveformHistogramEnabled())
        syncToggleSetting(requireView().findViewById<ScrollView>(ViewIds.scrollView)
                .findViewWithTag<SwitchButton>(getString(R.string.save_on_sd_card_txt))
                ,settingsPresenter.isSaveOnSDCardEnabled())
    }

    private fun setupToolbar() {
        requireView().findViewById<ImageView>(ViewIds.upNavigationButton).setOnClickListener {
            navigateBack()
        }
        requireView().findViewById<TextView>(ViewIds.titleText).text = getString(title)
        requireView().findViewById<TextView>(ViewIds.titleText).visibility = View.VISIBLE
        // The toolbar's right-side text button is not used on this screen.
        requireView().findViewById<TextView>(ViewIds.rightTextButton).visibility = View.GONE
    }

    /**
     * Back from the toolbar's up button closes the screen as the back key does.
     */
    private fun navigateBack() = presenter.onBackPressed()

    private fun setupLogo() {
        addLogo(onClick = {
            navigateURL("http://bit.ly/2r1xNgw")
            settingsPresenter.onLogoClicked()
        })
    }

    private fun addLocationToggle() {
        // The location switch is built unchecked whatever the stored flag is; syncToggles in
        // onResume then aligns it.
        addToggleItem(R.drawable.ico_android_settings_location, getString(R.string.location_txt), false) { _, isChecked -> onLocationToggle(isChecked) }
    }

    private fun addSaveOnSDCardToggle() {
        val sdCardState = settingsPresenter.isSaveOnSDCardEnabled()
        // Starts from the stored SD flag; turning it on runs the permission and folder-chooser
        // path in onSaveOnSdCard.
        addToggleItem(0, getString(R.string.save_on_sd_card_txt), sdCardState) { _, isChecked -> onSaveOnSdCard(isChecked) }
    }

    private fun onSaveOnSdCard(isChecked: Boolean) {
        // Off resets the save directory to the DCIM subfolder and clears the flag. On sets the
        // flag only once both storage permissions are held, and before the chooser opens; a
        // cancelled or failed choice then clears it again through onSDLocationError.
        try {
            if (!isChecked) {
                settingsPresenter.setSaveDirectory(MediaProvider.getDCIMDir("Moment/"))
                settingsPresenter.setSaveOnSDCardFlag(false)
            } else {
                if (DeviceUtils.hasPermission(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    settingsPresenter.setSaveOnSDCardFlag()
                    openFolderChooserDialogSAF()
                } else {
                    requestFolderAccessPermission()
                }
            }
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to handle location toggle", e)
            // Any exception above, for instance from activity!! on a detached fragment, leaves the
            // stored SD flag off.
            settingsPresenter.setSaveOnSDCardFlag(false)
        }
    }

    private fun onLocationToggle(isChecked: Boolean) {
        // Turning on without ACCESS_FINE_LOCATION only requests it, and the flag is stored later
        // in onRequestPermissionsResult; any exception is logged and leaves the flag as it was.
        try {
            if (!isChecked) {
                settingsPresenter.setLocationFlag(false)
            } else {
                if (DeviceUtils.hasPermission(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))) {
                    settingsPresenter.setLocationFlag()
                } else {
                    requestLocationPermission()
                }
            }
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to handle location toggle", e)
        }
    }

    private fun requestLocationPermission() {
        // Request code 3 is location's; the storage request uses 4.
        DeviceUtils.requestDangerousPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 3, R.string.location_permission_txt)
    }

    private fun requestFolderAccessPermission() {
        // Both storage permissions are requested together, and the answer arrives in
        // onRequestPermissionsResult.
        DeviceUtils.requestDangerousPermissions(activity!!
                ,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                , 4, R.string.storage_permission_txt)
    }


    private fun addHistogramToggle() {
        val histogramState = settingsPresenter.isHistogramEnabled()
        // The histogram switch writes straight through to the presenter; the waveform switch is
        // added right after it in the same section.
        addToggleItem(R.drawable.ico_android_settings_histogram, getString(R.string.histogram_txt), histogramState) { _, isChecked -> settingsPresenter.setHistogramToggle(isChecked) }
        addWaveformHistogramToggle()

    }

    private fun addWaveformHistogramToggle() {
        val histogramState = settingsPresenter.isWaveformHistogramEnabled()
        addToggleItem(R.drawable.ico_android_settings_waveform_histogram, getString(R.string.waveform_histogram_txt), histogramState) { _, isChecked -> settingsPresenter.setWaveformHistogramToggle(isChecked) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // 3 is the location permission request
            3 -> {
                // Every permission in the batch must be granted; an empty result (the prompt
                // dismissed) is no grant.
                var permissionGranted = grantResults.isNotEmpty()
                grantResults.forEach { result -> if (result != PackageManager.PERMISSION_GRANTED) permissionGranted = false }
                // The outcome is stored either way, so a denial also records false.
                settingsPresenter.setLocationFlag(permissionGranted)
                if (!permissionGranted) onPermissionDenied()
            }
            // 4 is the storage permission request of the SD card toggle: once granted the folder
            // chooser opens, a denial turns the toggle back off.
            4 -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                settingsPresenter.setSaveOnSDCardFlag()
                openFolderChooserDialogSAF()
            } else {
                onSDLocationError(true)
            }
        }
        // The base class still receives every result, whether or not it was handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun onPermissionDenied() {
        // The user had just turned this switch on, so it is flipped back off without running
        // onLocationToggle again.
        requireView().findViewById<ScrollView>(ViewIds.scrollView)
        .findViewWithTag<SwitchButton>(getString(R.string.location_txt)).toggleImmediatelyNoEvent()
        // If the permission turns out to be held, the explanation text is shown; otherwise the
        // permission prompt text is shown.
        if (DeviceUtils.hasPermission(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))) {
            toast(getString(R.string.permissions_locationExplanationText))
        } else {
            toast(getString(R.string.location_permission_txt))
        }
    }


    /**
     * Appends a title row; the rows added after it, up to endSection's divider, form the section
     * on screen.
     */
    private fun addSection(section: String) {
        val sectionView = inflateView(R.layout.component_settings_section_title, requireView().findViewById<LinearLayout>(ViewIds.settingsContainer))
        sectionView.findViewById<TextView>(ViewIds.mainText).text = section
        requireView().findViewById<LinearLayout>(ViewIds.settingsContainer).addView(sectionView)
    }

    private fun addSectionItem(section: String, subSectionText: String? = null, viewTag: String? = null, onClick: (view: View) -> Unit) {
        // A null sub-text picks the single-line layout; any other value, even an empty one, picks
        // the two-line layout with the sub-text filled in.
        val sectionView: View = if (subSectionText == null) {
            inflateView(R.layout.component_settings_section_text_item, requireView().findViewById<LinearLayout>(ViewIds.settingsContainer))
        } else {
            inflateView(R.layout.component_settings_section_double_text_item, requireView().findViewById<LinearLayout>(ViewIds.settingsContainer)).apply {
                findViewById<TextView>(ViewIds.subText).text = subSectionText
            }
        }
        if (viewTag != null) sectionView.tag = viewTag
        sectionView.findViewById<TextView>(ViewIds.mainText).text = section
        // The whole row takes the click, and the lambda receives the row view itself.
        sectionView.setOnClickListener(ItemClickListener(onClick))
        requireView().findViewById<LinearLayout>(ViewIds.settingsContainer).addView(sectionView)
    }

    private fun addAppVersion(versionName: String, versionCode: Long, onClick: (view: View) -> Unit) {
        val sectionView = inflateView(R.layout.component_settings_section_double_text_item, requireView().findViewById<LinearLayout>(ViewIds.settingsContainer))
        // The layout's main text is a format string filled with the version name and either
        // "(code)" or "". For example, name "2.1" and code 57 under RAW-only support fill in "2.1"
        // and "(57)".
        val subSectionText = if (DeviceUtils.shouldUseRAWOnlySupport()) "($versionCode)" else ""
        sectionView.findViewById<TextView>(ViewIds.mainText).text =
                sectionView.findViewById<TextView>(ViewIds.mainText).text.toString().format(
                        versionName, subSectionText)
        // The version row takes clicks only under RAW-only support.
        if (DeviceUtils.shouldUseRAWOnlySupport()) {
            sectionView.setOnClickListener(VersionClickListener(onClick))
        }
        requireView().findViewById<LinearLayout>(ViewIds.settingsContainer).addView(sectionView)
    }

    private fun addLogo(onClick: (view: View) -> Unit) {
        val sectionView = inflateView(R.layout.component_settings_section_image_epigraph_item, requireView().findViewById<LinearLayout>(ViewIds.settingsContainer))
        // Only the logo image takes clicks, not the whole row.
        sectionView.findViewById<ImageView>(ViewIds.mainImage).let {
            it.setOnClickListener(ImageClickListener(onClick))
        }
        requireView().findViewById<LinearLayout>(ViewIds.settingsContainer).addView(sectionView)
    }

    private fun addToggleItem(resId: Int, text: String, checked: Boolean, onToggle: (button: CompoundButton, isChecked: Boolean) -> Unit) {
        val sectionView = inflateView(R.layout.component_settings_toggle_item, requireView().findViewById<LinearLayout>(ViewIds.settingsContainer))
        sectionView.findViewById<ImageView>(ViewIds.mainImage).setImageResource(resId)
        sectionView.findViewById<TextView>(ViewIds.mainText).text = text
        // The initial state is set before the listener is attached, so building the row never
        // fires onToggle.
        sectionView.findViewById<SwitchButton>(ViewIds.toggle).isChecked = checked
        sectionView.findViewById<SwitchButton>(ViewIds.toggle)
                .setOnCheckedChangeListener(ToggleCheckListener(onToggle))
        // Tagging by label is how syncToggles, onPermissionDenied and onSDLocationError find this
        // switch again.
        sectionView.findViewById<SwitchButton>(ViewIds.toggle).tag = text
        requireView().findViewById<LinearLayout>(ViewIds.settingsContainer).addView(sectionView)
    }

    private fun endSection() {
        // Closes the current section with a divider row.
        requireView().findViewById<LinearLayout>(ViewIds.settingsContainer).addView(
                inflateView(R.layout.component_settings_section_divider,
                        requireView().findViewById<LinearLayout>(ViewIds.settingsContainer)))
    }

    /**
     * A user cancel stays silent and any other failure shows the error toast. The SD switch is
     * then unchecked without an event, and onSaveOnSdCard(false) resets the directory and clears
     * the flag, which was already set before the chooser opened.
     */
    private fun onSDLocationError(isCanceled: Boolean) {
        if (!isCanceled) {
            toast(getString(R.string.sd_location_folder_error))
        }
        requireView().findViewById<ScrollView>(ViewIds.scrollView)
        .findViewWithTag<SwitchButton>(getString(R.string.save_on_sd_card_txt)).setCheckedNoEvent(false)
        onSaveOnSdCard(false)
    }

    private fun syncToggleSetting(switchButton: SwitchButton, flag: Boolean) {
        // Flips the switch only when it disagrees with the flag, so a checked switch with flag
        // false is turned off; toggleNoEvent keeps onToggle and its permission requests from
        // running.
        if ((switchButton.isChecked && !flag)
                || (!switchButton.isChecked && flag)) {
            switchButton.toggleNoEvent()
        }
    }

    private fun navigateURL(url: String) {
        // A failure to start, such as no app handling the URL, is logged rather than thrown.
        try {
            val browseIntent = Intent(Intent.ACTION_VIEW)
            browseIntent.data = Uri.parse(url)
            startActivity(browseIntent)
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to browse $url : ", e)
        }
    }

}
