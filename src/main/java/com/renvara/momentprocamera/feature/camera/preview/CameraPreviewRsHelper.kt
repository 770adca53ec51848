/*
 * Adjusts buffer sizes for the preview's RenderScript path. Tall video buffers are capped,
 * anamorphic video takes the swapped video resolution, and the renderer size is swapped or fixed
 * depending on the anamorphic and video flags.
 */
package com.renvara.momentprocamera.feature.camera.preview

import android.util.Size
import com.renvara.base.utils.android.Logger
import app.render.script.core.RenderScriptHelper as BaseRsHelper

class CameraPreviewRsHelper : BaseRsHelper() {

    interface TextureViewTransformation

    public override fun calculateInputSize(inputSize: Size, video: Boolean, isAnamorphic: Boolean,
                                           videoResolution: Size?): Size {

        Logger.debug(this::class.java.simpleName, "connect inputSize: (${inputSize.width}, ${inputSize.height})")

        var calculatedWidth = inputSize.width
        var calculatedHeight = inputSize.height

        // Video buffers taller than full HD are capped just below 4K
        if (video && calculatedHeight > FULL_HD_HEIGHT) {
            Logger.debug(this::class.java.simpleName, "Video: Changing buffer size from (" +
                    "${calculatedWidth}, ${calculatedHeight}) to (3839,2159))")

            // The width is replaced too, whatever it was. For example, a 1440x1920 video input
            // becomes 3839x2159, while a height of exactly 1080 is left alone.
            calculatedWidth = 3839
            calculatedHeight = 2159
        }

        var newSize = Size(calculatedWidth, calculatedHeight)

        // Anamorphic video uses the video resolution with width and height swapped
        if (video && isAnamorphic && videoResolution != null) {
            // This overrides the cap above: a video resolution of 1920x1080 yields 1080x1920 even
            // if the input was capped. Without a resolution, the capped size stands.
            newSize = Size(videoResolution.height, videoResolution.width)
        }

        return newSize
    }

    public override fun calculateRendererInputSize(anamorphic: Boolean, video: Boolean,
                                                   inputSize: Size): Size {

        var newSize = inputSize

        // Anamorphic video swaps the input, so 1080x1920 becomes 1920x1080. Anamorphic input
        // without video always gets 1920x1080, and non-anamorphic input passes through unchanged.
        if (anamorphic && video) {
            newSize = Size(inputSize.height, inputSize.width)
        } else if (anamorphic) {
            newSize = FULL_HD_SIZE
        }

        return newSize
    }

    companion object {
        private const val FULL_HD_HEIGHT = 1080

        private val FULL_HD_SIZE = Size(1920, 1080)
    }
}
