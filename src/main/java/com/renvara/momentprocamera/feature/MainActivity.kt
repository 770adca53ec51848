package com.renvara.momentprocamera.feature

import android.provider.MediaStore
import com.renvara.momentprocamera.base.presentation.SingleFragmentActivity

/**
 * The camera screen. It hosts CameraViewFragment; back there leaves the app.
 */
class MainActivity : SingleFragmentActivity() {

    override val screenName: String
        get() = "Camera Screen"

    /**
     * True when another app asked for a picture.
     */
    fun isRequestFromOtherApp(): Boolean = intent?.action == MediaStore.ACTION_IMAGE_CAPTURE

    /**
     * The gallery is not offered while taking a picture for another app.
     */
    override fun isGalleryUnavailable(): Boolean = isRequestFromOtherApp()
}
