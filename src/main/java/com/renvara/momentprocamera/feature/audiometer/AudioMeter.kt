/*
 * Polls an audio level every 80 ms and passes it as a dB value to one listener. In PREVIEW mode it
 * opens its own 16 kHz mono 16-bit microphone AudioRecord and computes the level from a sample
 * buffer. In RECORDING mode it asks the video recorder for its maximum amplitude. start, stop and
 * setSource drive setup and teardown through the isReady flag, the AudioRecord and a
 * CompositeDisposable that holds the polling subscription.
 */
package com.renvara.momentprocamera.feature.audiometer

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.business.helpers.video.GenericPurposeVideoRecorder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AudioMeter(private val videoRecorder: GenericPurposeVideoRecorder) {

    /**
     * Last value computed; it is the value passed to the listener.
     */
    private var meterValue = 0.0
    private val levelMethod = LevelMethod.dBFS
    private var audioSource = Source.PREVIEW
    private var isReady = false
    private var listener: Listener? = null
    private var audioRecord: AudioRecord? = null
    /**
     * Replaced in setup, because a disposed CompositeDisposable immediately disposes anything
     * added to it later.
     */
    private var disposable = CompositeDisposable()

    private fun readRecordingAudioValue() {
        val recordingValue = videoRecorder.getMaxAudioAmplitude()
        val calculatedValue = LevelMethod.calculateDBFS(recordingValue)
        onValueCalculated(calculatedValue)
    }

    private fun setup() {
        disposable = CompositeDisposable()

        when (audioSource) {
            Source.PREVIEW -> {
                startAudioRecorder()
                // observeOn(io) runs each read on an io thread, so the listener is called off the
                // main thread.
                disposable.add(Observable.interval(80, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(Consumer<Long> { readPreviewAudioValue() }))
            }
            Source.RECORDING -> {
                disposable.add(Observable.interval(80, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(Consumer<Long> { readRecordingAudioValue() }))
            }
        }

        // Set even when startAudioRecorder failed; preview ticks then just return without a value.
        isReady = true
    }

    /**
     * The listener is replaced on every call, even when polling is already running, so a repeat
     * start only redirects values.
     */
    fun start(listener: Listener) {
        this.listener = listener
        if (isReady) {
            return
        }
        setup()
    }

    fun stop() {
        audioRecord?.release()
        disposable.dispose()
        isReady = false
    }

    /**
     * Always tears down and sets up again, even if start was never called. Without a listener,
     * values are computed and dropped.
     */
    fun setSource(source: Source) {
        this.audioSource = source
        stop()
        setup()
    }

    private fun startAudioRecorder() {
        try {
            // Failures in buffer sizing, construction or startRecording are reported and logged
            // rather than thrown. readPreviewAudioValue skips ticks while the recorder is null or
            // not initialized.
            val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT)
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize)
            audioRecord?.startRecording()
        } catch (e: Exception) {
            Crashlytics.logException(e)
            Logger.error(AudioMeter::class.java.simpleName, "Failed to start audio meter recording", e)
        }
    }

    private fun readPreviewAudioValue() {
        if (audioRecord == null || audioRecord!!.state != AudioRecord.STATE_INITIALIZED) {
            return
        }

        val buffer = ShortArray(BUFFER_SIZE_IN_SHORTS)
        // 400 shorts at 16 kHz is 25 ms of audio. A read of 0 shorts, or an error code, produces
        // no value.
        val shortsRead = audioRecord?.read(buffer, 0, BUFFER_SIZE_IN_SHORTS) ?: 0
        if (shortsRead <= 0) {
            return
        }

        // Only the first shortsRead samples of the buffer are passed in for the level.
        val calculatedValue = LevelMethod.calculate(levelMethod, buffer, shortsRead, 1.0)
        onValueCalculated(calculatedValue)
    }

    /**
     * Runs on the polling thread; meterValue is overwritten on every tick.
     */
    private fun onValueCalculated(value: Double) {
        meterValue = value
        listener?.onLevelChanged(meterValue)
    }

    private companion object {
        private const val SAMPLE_RATE_IN_HZ = 16000
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private const val BUFFER_SIZE_IN_SHORTS = 400
    }

    interface Listener {
        fun onLevelChanged(value: Double)
    }

    /**
     * RECORDING takes its level from the video recorder; PREVIEW opens the meter's own microphone
     * input.
     */
    enum class Source {
        RECORDING,
        PREVIEW
    }
}
