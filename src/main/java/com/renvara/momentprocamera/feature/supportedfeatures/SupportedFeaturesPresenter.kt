/*
 * Decides where the supported-features screen leads next and combines lens resolution data for the
 * fragment. It reads the hosting activity's intent through its view.
 */
package com.renvara.momentprocamera.feature.supportedfeatures

import android.content.Intent
import com.renvara.momentprocamera.data.domain.LensDetail
import com.renvara.momentprocamera.data.domain.ResInfo
import com.renvara.momentprocamera.feature.TrackingFeature
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureActivity
import com.renvara.momentprocamera.feature.settings.SettingsActivity

class SupportedFeaturesPresenter : TrackingFeature<SupportedFeaturesFragment>() {

    override fun onDestroy() {
    }

    /**
     * When ACTIVITY_TAG names SettingsActivity, the screen handles back instead of navigating. A
     * missing intent or tag yields null, which leads to EmailCaptureActivity.
     */
    fun continueFlow() {
        view.activity?.intent?.getStringExtra("ACTIVITY_TAG").let {
            if (it == SettingsActivity::class.simpleName) {
                handleBackPressed()
            } else {
                navigate(Intent(view.activity, EmailCaptureActivity::class.java))
            }
        }
    }

    // Collects the resolutions of all lenses into listToFill, merging frame rates of equal resolutions.
    fun mergeResolutions(lensDetails: List<LensDetail>, listToFill: MutableList<ResInfo>) {
        lensDetails.forEach {
            it.resSupported.forEach { srcRes ->
                listToFill.firstOrNull {
                    it.resolution == srcRes.resolution
                }.run {
                    // Equal resolution decides a match. With no match, a copy of the source is
                    // added; otherwise only missing frame rates are appended. For example, 1080p
                    // [30] then 1080p [30, 60] leaves one entry with [30, 60].
                    if (this == null) {
                        listToFill += srcRes.copy()
                    } else {
                        srcRes.fpsSupported.forEach { srcFps ->
                            if (!this.fpsSupported.contains(srcFps)) this.fpsSupported += srcFps
                        }
                    }
                }
            }
        }
    }

}
