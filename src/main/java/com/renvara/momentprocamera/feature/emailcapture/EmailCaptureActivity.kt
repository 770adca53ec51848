package com.renvara.momentprocamera.feature.emailcapture

import com.renvara.momentprocamera.base.presentation.SingleFragmentActivity

/**
 * Hosts EmailCaptureFragment.
 */
class EmailCaptureActivity : SingleFragmentActivity() {

    override val screenName: String
        get() = "Email Capture Screen"
}
