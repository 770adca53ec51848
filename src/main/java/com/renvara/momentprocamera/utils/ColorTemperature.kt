/*
 * Converts between color temperature in kelvin and camera RGGB white-balance gains. Both
 * directions mirror the temperature around 10000 K via invertKelvin, so the gains are computed
 * from the inverted value. kelvinToGains writes into one shared array and returns it, so every
 * caller sees the latest result.
 */
package com.renvara.momentprocamera.utils

import android.hardware.camera2.params.RggbChannelVector
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

object ColorTemperature {
    /**
     * Green gains at indices 1 and 2 are never changed and stay 1.
     */
    private val gains = arrayOf(1f, 1f, 1f, 1f)

    /**
     * convert correlated-color temperature to RGB gain values
     */
    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun kelvinToGains(kelvin: Float): Array<Float> {
        // Red and blue gains are linear in the inverted value, with no clamping outside 2000–8000;
        // for example, 4000 K inverts to 6000, which gives a red gain of about 1.769 and a blue
        // gain of about 2.981.
        val kelvin = invertKelvin(kelvin.toInt())
        gains[0] = interpolate(
            kelvin.toDouble(),
            2000.0,
            8000.0,
            2.550074,
            1.378788
        )
            .toFloat() // red gain
        gains[3] = interpolate(
            kelvin.toDouble(),
            2000.0,
            8000.0,
            1.432025,
            3.755879
        )
            .toFloat() // blue gain
        return gains
    }

    /**
     * Convert CCT to RGGB channel gains
     */
    @JvmStatic
    fun kelvinToVector(kelvin: Float): RggbChannelVector {
        val gains = kelvinToGains(kelvin)

        return RggbChannelVector(gains[0], gains[1], gains[2], gains[3])
    }

    private fun interpolate(
        x: Double, xmin: Double, xmax: Double, ymin: Double,
        ymax: Double
    ): Double {
        if (abs(xmax - xmin) < 1e-12) {
            throw ArithmeticException("/ 0")
        }
        return ymin + (ymax - ymin) / (xmax - xmin) * (x - xmin)
    }

    /**
     * convert RGB gain to CCT
     */
    @JvmStatic
    fun vectorToKelvin(rggbVector: RggbChannelVector): Int {
        val red = rggbVector.red
        val green = (rggbVector.greenEven + rggbVector.greenOdd) * 0.5f
        val blue = rggbVector.blue
        // Scales the values so that the larger of red and blue becomes 255 before the integer
        // formulas run.
        val scale = 255f / max(red, blue)
        val r = (red * scale).toInt()
        // green is capped at the brighter of red and blue
        val g = (green.coerceAtMost(max(red, blue)) * scale).toInt()
        val b = (blue * scale).toInt()

        var kelvin: Int
        // Equal red and blue give 6600, which the final inversion turns into 3400.
        if (r == b)
            kelvin = 6600
        else if (r > b) {
            kelvin = (100.0 * exp((g + 161.1195681661) / 99.4708025861)).toInt()
            if (b != 0) {
                kelvin = (kelvin + (100.0 * (exp(
                    (b + 305.0447927307) / 138.5177312231
                ) + 10.0)).toInt()) / 2
            }
        } else if (r > 1 && g > 1) {
            kelvin = ((10.0 * (300.0 + 329.698727446 * r.toDouble().pow(-0.1332047592)) + 10.0 * (99.4708025861 * ln(
                g.toDouble()
            ) - 161.1195681661)) / 2).toInt()
        } else {
            kelvin = 8000
        }

        // The estimate is mirrored back and clamped to the range 2000–8000.
        return min(max(invertKelvin(kelvin), 2000), 8000)
    }

    private fun invertKelvin(kelvin: Int): Int {
        return (10000f - kelvin).toInt()
    }
}
