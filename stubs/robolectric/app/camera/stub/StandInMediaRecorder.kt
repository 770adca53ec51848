package app.camera.stub

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

/**
 * STAND-IN for the phone's media encoder under Robolectric: Robolectric's recorder keeps its state
 * but writes nothing. Like a device, this one leaves the recorded movie (here just its MP4 file-type
 * box) in the output file when the recording stops, and its stop() fails when no camera frame
 * reached the recorder's surface.
 *
 * Use: `@Config(shadows = [StandInMediaRecorder::class])`.
 */
@Implements(MediaRecorder::class)
class StandInMediaRecorder : ShadowMediaRecorder() {

    @Implementation
    override fun stop() {
        if (surface !in StandInCameraDevice.framed) throw RuntimeException("stop failed: no frames reached the recorder")
        super.stop()
        outputPath?.let { File(it).apply { parentFile?.mkdirs() }.writeBytes(byteArrayOf(0, 0, 0, 16) + "ftypisom".toByteArray() + ByteArray(4)) }
    }
}
