package app.render.script.core

import android.renderscript.Allocation

/**
 * The kernels work on an RGBA allocation read into a byte array, 4 bytes a pixel in R, G, B, A order.
 */
internal fun readPixels(allocation: Allocation): ByteArray {
    val pixels = ByteArray(AllocationHelper.getWidth(allocation) * AllocationHelper.getHeight(allocation) * 4)
    allocation.copyTo(pixels)
    return pixels
}

/**
 * Rec. 601 luma, 0..255, of the pixel whose R byte is at offset.
 */
internal fun luma(pixels: ByteArray, offset: Int): Int {
    val r = pixels[offset].toInt() and 0xff
    val g = pixels[offset + 1].toInt() and 0xff
    val b = pixels[offset + 2].toInt() and 0xff
    return (299 * r + 587 * g + 114 * b) / 1000
}

/**
 * Writes an opaque colour over the pixel whose R byte is at offset.
 */
internal fun paint(pixels: ByteArray, offset: Int, r: Int, g: Int, b: Int) {
    pixels[offset] = r.toByte()
    pixels[offset + 1] = g.toByte()
    pixels[offset + 2] = b.toByte()
    pixels[offset + 3] = 255.toByte()
}
