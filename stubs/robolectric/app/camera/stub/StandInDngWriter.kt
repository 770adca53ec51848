package app.camera.stub

import android.hardware.camera2.DngCreator
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * STAND-IN for the phone's native DNG writer (DngCreator's native part) under Robolectric, where
 * those native methods do nothing: like a device, it writes the description it was given into the
 * file's ImageDescription tag, here in a TIFF that holds only that tag (no pixels).
 *
 * Use: `@Config(shadows = [StandInDngWriter::class])`.
 */
@Implements(DngCreator::class)
class StandInDngWriter {
    private var description = ""

    @Implementation
    protected fun nativeSetDescription(description: String) {
        this.description = description
    }

    @Implementation
    protected fun nativeWriteImage(out: OutputStream, width: Int, height: Int, pixels: ByteBuffer, rowStride: Int,
                                   pixelStride: Int, offset: Long, isDirect: Boolean) {
        val text = (description + "\u0000").toByteArray(Charsets.US_ASCII)
        // Header (little-endian, first directory at 8), one entry (tag 0x010E, ASCII, its text at 26), no next directory
        out.write(ByteBuffer.allocate(26 + text.size).order(ByteOrder.LITTLE_ENDIAN).put("II".toByteArray()).putShort(42)
                .putInt(8).putShort(1).putShort(0x010E).putShort(2).putInt(text.size).putInt(26).putInt(0).put(text).array())
    }
}
