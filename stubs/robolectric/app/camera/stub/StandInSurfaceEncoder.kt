package app.camera.stub

import android.media.MediaCodec
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaCodec

/**
 * STAND-IN for the phone's surface-input video encoder under Robolectric, whose codec takes input
 * from buffers only and lets signalEndOfInputStream() do nothing: like a device's, this one ends
 * its output stream when the input stream is ended.
 *
 * Use: `@Config(shadows = [StandInSurfaceEncoder::class])`.
 */
@Implements(MediaCodec::class)
class StandInSurfaceEncoder : ShadowMediaCodec() {
    @RealObject
    private lateinit var codec: MediaCodec

    @Implementation
    protected fun signalEndOfInputStream() {
        codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }
}
