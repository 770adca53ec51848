/*
 * Writes a blank JPEG through ImageIO, then stamps EXIF tags and a fixed location on it with
 * ExifInterface.
 */
package com.renvara.momentprocamera.cameraroll

import androidx.exifinterface.media.ExifInterface
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Media files the roll tests write: a real JPEG carrying the EXIF the camera writes.
 */
object RollFiles {

    fun jpeg(file: File, width: Int = 64, height: Int = 48, exif: Map<String, String> = cameraExif): File {
        file.parentFile?.mkdirs()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // An empty map leaves the file without any EXIF, location included.
        if (exif.isNotEmpty()) {
            val e = ExifInterface(file.path)
            exif.forEach { (tag, value) -> e.setAttribute(tag, value) }
            e.setLatLong(48.8584, 2.2945)
            e.saveAttributes()
        }
        return file
    }

    /**
     * The exposure of 0.008 s reads as 1/125. The description holds a second set of values, which
     * the tests expect a DNG to read instead of these tags.
     */
    val cameraExif = mapOf(
        ExifInterface.TAG_F_NUMBER to "2.8",
        ExifInterface.TAG_EXPOSURE_TIME to "0.008",
        ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY to "200",
        ExifInterface.TAG_FLASH to "0",
        ExifInterface.TAG_MAKE to "Google",
        ExifInterface.TAG_MODEL to "Pixel 3",
        ExifInterface.TAG_IMAGE_DESCRIPTION to "EV=1.8;ISO=400;S=8000000;FLASH=Off;MOMENT_LENS=WIDE"
    )
}
