/*
 * Desqueezes a recorded video. composeVideo reads the source's dimensions and location, and
 * adjustResolution widens the width by 4/3 and shrinks the result to fit the AVC encoder's
 * supported size when needed. The target size then goes to a GpuMp4Composer that writes destPath.
 * Setup failures reach the caller only through the listener's onFailed, never as a thrown
 * exception.
 */
package com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing

import android.content.Context
import android.util.Size
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.business.helpers.video.codec.MediaVideoEncoder
import com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing.composer.FillMode
import com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing.composer.GpuMp4Composer

/**
 * Entry point for the video desqueeze logic
 * Takes in an origin source file and a dest target and desqueezes the video + saves it to the destPath.
 */
class VideoDesqueezeComposer(private val originPath: String, private val destPath: String, context: Context) {

    /**
     * Example: a 1920x1080 source becomes 2560x1080. If the encoder reports 1920 as its width, the
     * width branch keeps the ratio 2560/1080 and yields 1920x810. At most one branch runs, and
     * each rescales from the larger of the two supported dimensions.
     */
    private fun adjustResolution(size: Size): Size {
        // Stretch the width by the 4:3 desqueeze factor
        var width = (size.width * 1.3333333333333333).toInt()
        var height = size.height

        val codecInfo = MediaVideoEncoder.selectVideoCodec("video/avc")
        // This shadows the size parameter, so from here on size means the encoder's supported
        // dimensions.
        val size = MediaVideoEncoder.getSupportedSize(codecInfo)

        // Scale down while keeping the ratio when the codec can't handle the dimensions
        if (height > size.width) {
            // Height-to-width ratio, so the recomputed width keeps the stretched aspect.
            val ratio = height * 1.0 / width
            Logger.log(javaClass.simpleName, String.format("Unsupported width/height %s,%s combination for the media codec selected. Current Ratio %s", width, height, ratio))
            height = Math.max(size.width, size.height)
            width = (height / ratio).toInt()
            Logger.log(javaClass.simpleName, String.format("Recording video at %s,%s dimensions.", width, height))

        } else if (width > size.width) {
            val ratio = width * 1.0 / height
            Logger.log(javaClass.simpleName, String.format("Unsupported width/height %s,%s combination for the media codec selected. Current Ratio %s", width, height, ratio))
            width = Math.max(size.width, size.height)
            height = (width / ratio).toInt()

        }

        return Size(width, height)
    }

    fun composeVideo(listener: GpuMp4Composer.Listener) {
        // Any exception thrown while probing the source, or while configuring and starting the
        // composer, is caught and handed to listener.onFailed instead of propagating.
        try {
            Logger.log("MP4 - Composer", "Origin video Path $originPath")
            Logger.log("MP4 - Composer", "Source video Path $destPath")

            val sourceSize = GpuMp4Composer.getVideoSize(originPath, 0)

            val location = GpuMp4Composer.getVideoLocation(originPath)
            val resultSize = adjustResolution(sourceSize)

            GpuMp4Composer(originPath, destPath)
                    .apply {
                        setListener(listener)
                        setFillMode(FillMode.CUSTOM)
                        setSize(resultSize.width, resultSize.height)
                        setFlipVertical(false)
                        setMuted(false)
                        setFlipHorizontal(false)
                        setLocation(location)
                        start()
                    }
        }catch (ex:Exception){
            listener.onFailed(ex)
        }
    }
}
