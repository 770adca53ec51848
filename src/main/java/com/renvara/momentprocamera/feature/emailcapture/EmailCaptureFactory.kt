/*
 * Creates a new email-capture presenter and a new fragment on each call; the factory does not link
 * the two.
 */
package com.renvara.momentprocamera.feature.emailcapture

import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.BasePresenter

class EmailCaptureFactory {
    fun createPresenter(): BasePresenter = EmailCapturePresenter()
    fun createFragment(): BaseFragment = EmailCaptureFragment.newInstance()
}
