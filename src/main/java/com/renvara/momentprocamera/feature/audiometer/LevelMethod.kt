package com.renvara.momentprocamera.feature.audiometer

import kotlin.math.log10
import kotlin.math.sqrt

/**
 * How a level is worked out from 16-bit samples. dBFS: decibels relative to full scale, 0 dB at
 * the largest sample value, negative below it (silence gives -Infinity).
 */
enum class LevelMethod {
    dBFS;

    companion object {
        private const val FULL_SCALE = 32767.0

        /**
         * Level of a peak amplitude (0..32767, e.g. MediaRecorder.getMaxAmplitude()).
         */
        fun calculateDBFS(amplitude: Int): Double = 20 * log10(amplitude / FULL_SCALE)

        /**
         * Level of the first count samples of buffer: their RMS relative to full scale, divided by
         * reference (1.0 keeps full scale at 0 dB).
         */
        fun calculate(method: LevelMethod, buffer: ShortArray, count: Int, reference: Double): Double {
            return when (method) {
                dBFS -> {
                    var sum = 0.0
                    for (i in 0 until count) {
                        sum += buffer[i].toDouble() * buffer[i]
                    }
                    20 * log10(sqrt(sum / count) / FULL_SCALE / reference)
                }
            }
        }
    }
}
