/*
 * Builds and recognises video file names by choosing a prefix from the camera's lens setting and
 * fixing the extension to MP4.
 */
package com.renvara.momentprocamera.business.helpers.video

import com.renvara.momentprocamera.data.domain.CameraSettings

object VideoFileNames {

    fun isVideoFile(path: String): Boolean {
        // Matches only the plain anamorphic prefix, because VID_AD_ does not contain VID_A_.
        return path.contains("VID_A_")
    }

    fun getFilePrefix(cameraSettings: CameraSettings, desqueezed: Boolean = false): String {
        return when {
            // Checks run in order, so an anamorphic setting wins over every other lens flag.
            cameraSettings.isAnamorphic() -> if (desqueezed) "VID_AD_" else "VID_A_"
            cameraSettings.isWide() -> "VID_W_"
            cameraSettings.isTele() -> "VID_T_"
            cameraSettings.isMacro() -> "VID_M_"
            cameraSettings.isSuperfish() -> "VID_S_"
            cameraSettings.isFisheye() -> "VID_F_"
            else -> "VID_"
        }
    }

    fun getFileExtension(): String {
        return ".mp4"
    }
}
