package com.renvara.momentprocamera.feature

import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.RelativeLayout
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.BaseActivity

class SplashActivity : BaseActivity() {
    /**
     * The splash screen hosts no fragments.
     */
    override fun viewFragments(): List<Fragment> {
        return emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Posting on the background view runs SplashRunnable on the main thread about 100 ms
        // later, after this layout is set.
        findViewById<RelativeLayout>(ViewIds.splashBackground)
                .postDelayed(SplashRunnable(this@SplashActivity), 100)
    }

    override fun fragmentRestored(fragment: Fragment) {
    }

    companion object
}
