/*
 * An activity whose only addition to BaseActivity is a fixed screen name.
 */
package com.renvara.momentprocamera.feature.settings

import com.renvara.momentprocamera.base.presentation.BaseActivity

class SubSettingActivity : BaseActivity() {

    override val screenName: String get() = "Sub Setting Screen"

}
