package com.renvara.momentprocamera.feature.supportedfeatures

import com.renvara.momentprocamera.base.presentation.SingleFragmentActivity

/**
 * Hosts SupportedFeaturesFragment, which shows the features passed as extra "SUPPORTED_FEATURES".
 */
class SupportedFeaturesActivity : SingleFragmentActivity() {

    override val screenName: String
        get() = "Supported Features Screen"
}
