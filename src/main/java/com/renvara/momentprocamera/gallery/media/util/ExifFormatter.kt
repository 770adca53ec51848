package com.renvara.momentprocamera.gallery.media.util

import android.content.Context
import androidx.exifinterface.media.ExifInterface
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Display texts of EXIF values; a value the file does not carry reads "-".
 */
object ExifFormatter {

    class Value(val value: String)

    private const val NONE = "-"
    private val oneDecimal = DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))

    /**
     * 2.8 gives "f/2.8", 4.0 gives "f/4".
     */
    @JvmStatic
    fun getFNumber(context: Context, exif: ExifInterface): Value {
        val fNumber = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0.0)
        return Value(if (fNumber > 0) "f/" + oneDecimal.format(fNumber) else NONE)
    }

    /**
     * Exposure below a second as a fraction: 0.008 gives "1/125 sec"; longer ones in seconds: 2.5
     * gives "2.5 sec".
     */
    @JvmStatic
    fun getShutterSpeed(context: Context, exif: ExifInterface): Value {
        val seconds = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0.0)
        return Value(when {
            seconds <= 0 -> NONE
            seconds < 1 -> "1/" + (1 / seconds).roundToLong() + " sec"
            else -> oneDecimal.format(seconds) + " sec"
        })
    }

    @JvmStatic
    fun getIso(context: Context, exif: ExifInterface): Value {
        val iso = exif.getAttributeInt(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, 0)
        return Value(if (iso > 0) iso.toString() else NONE)
    }

    /**
     * Make and model, the make left out when the model already starts with it: "Google" +
     * "Pixel 3" gives "Google Pixel 3", "samsung" + "samsung SM-G960F" gives "samsung SM-G960F".
     */
    @JvmStatic
    fun getCameraUsed(context: Context, exif: ExifInterface): Value {
        val make = exif.getAttribute(ExifInterface.TAG_MAKE)?.trim().orEmpty()
        val model = exif.getAttribute(ExifInterface.TAG_MODEL)?.trim().orEmpty()
        val camera = when {
            model.isEmpty() -> make
            make.isEmpty() || model.startsWith(make, ignoreCase = true) -> model
            else -> "$make $model"
        }
        return Value(if (camera.isEmpty()) NONE else camera)
    }

    /**
     * Latitude then longitude, or null without GPS tags.
     */
    @JvmStatic
    fun getCoordinates(context: Context, exif: ExifInterface): DoubleArray? = exif.latLong
}
