/*
 * Builds a screen that lists the device's camera capabilities from a JSON string in the hosting
 * activity's intent. Once the view exists, the JSON becomes a SupportedFeatures object. A captures
 * section and a lenses section are then inflated and appended to the capabilities container, and a
 * confirmation button follows them. Every text line is a TextView built in code with shared
 * styling. The presenter merges each lens's resolutions for the captures section and decides where
 * the button leads.
 */
package com.renvara.momentprocamera.feature.supportedfeatures

import android.graphics.Typeface
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.data.domain.ResInfo
import com.renvara.momentprocamera.data.domain.SupportedFeatures
import com.renvara.momentprocamera.data.domain.gsonadapters.SizeTypeAdapter
import java.util.Locale

class SupportedFeaturesFragment : BaseFragment() {

    /**
     * Assigned only when the intent carries the JSON extra. Both section builders read it, so they
     * must run after it is set.
     */
    private lateinit var features: SupportedFeatures
    /**
     * The cast throws ClassCastException if a presenter of another type is attached.
     */
    private val myPresenter: SupportedFeaturesPresenter
        get() = presenter as SupportedFeaturesPresenter

    override fun getLayoutResId(): Int = R.layout.fragment_supported_features

    /**
     * The button is appended after everything already in the container. Calling this last in
     * doOnViewCreated therefore keeps it below the sections. Tapping it hands control to the
     * presenter's continueFlow.
     */
    private fun createButtonNext() {
        requireView().findViewById<LinearLayout>(ViewIds.capabilities_container).let { container ->
            inflateView(R.layout.component_button_rounded, container)
                    .apply {
                        (this as Button).text = getString(R.string.got_it_button_text)
                        letterSpacing = 0.2f
                        setOnClickListener {
                            myPresenter.continueFlow()
                        }
                        container.addView(this)
                    }
        }
    }

    // Adds one line per supported frame rate; the last line gets a bottom margin to separate the groups.
    private fun addTextViewGroup(resInfo: ResInfo, parent: LinearLayout) {
        var lastTextView: TextView? = null
        resInfo.fpsSupported.forEach {
            // For example, a ResInfo with fpsSupported [30, 60] yields two lines, each with the
            // parsed resolution and one rate. They are upper-cased with the US locale, so the
            // device language does not change the result.
            createTextView("${getString(R.string.video)} - ${resInfo.parseResolution()}/$it${getString(R.string.media_info_fps_lbl)}".toUpperCase(Locale.US))
                    .also { textView ->
                        parent.addView(textView)
                        lastTextView = textView
                    }
        }
        // This replaces the params that addView assigned, and the margin of 30 is in pixels. An
        // empty fpsSupported adds no lines and leaves lastTextView null, so nothing is set.
        lastTextView?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    setMargins(0, 0, 0, 30)
                }
    }

    private fun createCaptureSection() {

        // Rear lenses are merged first and front lenses second, into the same list. A resolution
        // shared by both therefore appears once, with the union of their frame rates.
        val fullResList = mutableListOf<ResInfo>()

        myPresenter.mergeResolutions(features.rearLenses.list, fullResList)
        myPresenter.mergeResolutions(features.frontLenses.list, fullResList)

        requireView().findViewById<LinearLayout>(ViewIds.capabilities_container).let {
            inflateView(R.layout.component_supported_feature_section, it)
                    .apply {
                        findViewById<TextView>(ViewIds.title_section).text = getString(R.string.captures_text)

                        // Groups are sorted by resolution before display, and the RAW line, when
                        // present, comes after all of them.
                        findViewById<LinearLayout>(ViewIds.layout_content).also { resContainer ->

                            fullResList.sortedWith(compareBy { resItem -> resItem.resolution }).forEach { resItem ->
                                addTextViewGroup(resItem, resContainer)
                            }

                            if (features.supportRaw()) {
                                createTextView("${getString(R.string.photo).toUpperCase(Locale.US)} " +
                                        "- ${getString(R.string.raw_capture_text).toUpperCase(Locale.US)}")
                                        .also { textView ->
                                            resContainer.addView(textView)
                                        }
                            }

                        }

                        requireView().findViewById<LinearLayout>(ViewIds.capabilities_container).addView(this)

                    }

        }

    }

    /**
     * Rear lenses are listed before front ones, one line each with the side label, lens name and
     * id.
     */
    private fun createDeviceLensesSection() {

        requireView().findViewById<LinearLayout>(ViewIds.capabilities_container).let {
            inflateView(R.layout.component_supported_feature_section, it)
                    .apply {
                        findViewById<TextView>(ViewIds.title_section).text = getString(R.string.device_lenses_text)

                        features.rearLenses.list.forEach {
                            createTextView("${getString(R.string.back_text)} ${it.name} ${getString(R.string.lens_text)} ${it.id}".toUpperCase(Locale.US))
                                    .also { textView ->
                                        findViewById<LinearLayout>(ViewIds.layout_content).addView(textView)
                                    }
                        }
                        features.frontLenses.list.forEach {
                            createTextView("${getString(R.string.front_text)} ${it.name} ${getString(R.string.lens_text)} ${it.id}".toUpperCase(Locale.US))
                                    .also { textView ->
                                        findViewById<LinearLayout>(ViewIds.layout_content).addView(textView)
                                    }
                        }

                        requireView().findViewById<LinearLayout>(ViewIds.capabilities_container).addView(this)

                    }

        }

    }

    /**
     * The font is loaded from assets on every call and shown in bold. No layout params are set
     * here, so the parent applies its defaults when the view is added.
     */
    private fun createTextView(string: String): TextView {
        val textView = TextView(context)
        textView.text = string
        textView.letterSpacing = 0.2f
        textView.setTypeface(Typeface.createFromAsset(resources.assets, "fonts/robotoregular.otf"), Typeface.BOLD)
        textView.setTextColor(resources.getColor(R.color.LightGrey, null))
        return textView
    }

    /**
     * If the SUPPORTED_FEATURES extra is missing, features stays unset and both sections are
     * skipped, but the button is still added. Size values are read through SizeTypeAdapter.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {

        activity?.intent?.getStringExtra("SUPPORTED_FEATURES")?.let {
            features = GsonBuilder()
                    .registerTypeAdapter(Size::class.java, SizeTypeAdapter())
                    .create()
                    .fromJson(it, SupportedFeatures::class.java)

            createCaptureSection()

            createDeviceLensesSection()

        }

        createButtonNext()

        // The base implementation runs only after this screen's views have been added.
        super.doOnViewCreated(view, savedInstanceState)

    }

    companion object {
        fun newInstance() = SupportedFeaturesFragment()
    }

}
