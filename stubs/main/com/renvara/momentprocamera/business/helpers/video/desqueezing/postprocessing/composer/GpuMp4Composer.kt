/*
 * Copies a video's tracks into a new MP4 on a worker thread, then reports progress and either
 * completion or the failure to the listener. The builder setters only store options, and start()
 * reads them.
 */
package com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing.composer

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.util.Size
import java.nio.ByteBuffer
import kotlin.concurrent.thread

/**
 * STAND-IN for the GPU MP4 composer (decode, GL stretch to the output size, encode, mux). The GL
 * transcoding is a renderer, so here it is a plain stand-in that lets the desqueeze run: on its own
 * thread it copies the source's tracks into a new MP4 at destPath unscaled (audio dropped when
 * muted, location kept), reporting progress by sample time, then completion or the failure.
 */
class GpuMp4Composer(private val srcPath: String, private val destPath: String) {

    interface Listener {
        fun onProgress(progress: Double)
        fun onCompleted()
        /**
         * No path in this stub ever calls onCanceled.
         */
        fun onCanceled()
        fun onFailed(exception: Throwable)
    }

    private var listener: Listener? = null
    private var fillMode = FillMode.CUSTOM
    private var size: Size? = null
    private var flipVertical = false
    private var flipHorizontal = false
    private var muted = false
    private var location: String? = null

    fun setListener(listener: Listener) = apply { this.listener = listener }
    fun setFillMode(fillMode: FillMode) = apply { this.fillMode = fillMode }
    /**
     * The size, fill mode and flips are stored, but compose never reads them. The output therefore
     * keeps the source's dimensions and orientation instead of being stretched.
     */
    fun setSize(width: Int, height: Int) = apply { size = Size(width, height) }
    fun setFlipVertical(flip: Boolean) = apply { flipVertical = flip }
    fun setFlipHorizontal(flip: Boolean) = apply { flipHorizontal = flip }
    fun setMuted(muted: Boolean) = apply { this.muted = muted }
    fun setLocation(location: String?) = apply { this.location = location }

    fun start() {
        thread(name = "GpuMp4Composer") {
            try {
                compose()
            } catch (e: Throwable) {
                listener?.onFailed(e)
                return@thread
            }
            listener?.onCompleted()
        }
    }

    private fun compose() {
        val extractor = MediaExtractor()
        val muxer = MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            extractor.setDataSource(srcPath)
            val tracks = HashMap<Int, Int>()
            var durationUs = 0L
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (muted && mime.startsWith("audio/")) continue
                if (format.containsKey(MediaFormat.KEY_DURATION)) durationUs = maxOf(durationUs, format.getLong(MediaFormat.KEY_DURATION))
                extractor.selectTrack(i)
                tracks[i] = muxer.addTrack(format)
            }
            if (tracks.isEmpty()) throw IllegalArgumentException("No track to compose in $srcPath")
            parseLocation(location)?.let { muxer.setLocation(it.first, it.second) }
            muxer.start()
            val buffer = ByteBuffer.allocate(1 shl 20)
            val info = MediaCodec.BufferInfo()
            while (true) {
                val sampleSize = extractor.readSampleData(buffer, 0)
                if (sampleSize < 0) break
                info.set(0, sampleSize, extractor.sampleTime, extractor.sampleFlags)
                muxer.writeSampleData(tracks.getValue(extractor.sampleTrackIndex), buffer, info)
                if (durationUs > 0) listener?.onProgress(minOf(1.0, extractor.sampleTime.toDouble() / durationUs))
                extractor.advance()
            }
            muxer.stop()
        } finally {
            extractor.release()
            muxer.release()
        }
    }

    companion object {
        /**
         * The size of the first video track; width and height change places for a quarter-turn
         * rotation.
         */
        @JvmStatic
        fun getVideoSize(path: String, rotation: Int): Size {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(path)
                for (i in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(i)
                    if (format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
                        val width = format.getInteger(MediaFormat.KEY_WIDTH)
                        val height = format.getInteger(MediaFormat.KEY_HEIGHT)
                        return if (rotation % 180 == 0) Size(width, height) else Size(height, width)
                    }
                }
                throw IllegalArgumentException("No video track in $path")
            } finally {
                extractor.release()
            }
        }

        /**
         * The ISO-6709 location string of the file (for example "+37.4219-122.0840/"), or null.
         */
        @JvmStatic
        fun getVideoLocation(path: String): String? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION)
            } catch (e: Exception) {
                null
            } finally {
                retriever.release()
            }
        }

        private fun parseLocation(location: String?): Pair<Float, Float>? {
            val match = Regex("([+-]\\d+(?:\\.\\d+)?)([+-]\\d+(?:\\.\\d+)?)").find(location ?: return null) ?: return null
            return Pair(match.groupValues[1].toFloat(), match.groupValues[2].toFloat())
        }
    }
}
