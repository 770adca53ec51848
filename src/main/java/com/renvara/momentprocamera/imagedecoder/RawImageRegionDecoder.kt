/*
 * Lets the subsampling image view tile an image it cannot decode by region directly. init fully
 * decodes the source once, re-encodes it as a JPEG in the app cache, and hands that file to a Skia
 * region decoder. decodeRegion and isReady then delegate to that decoder, and recycle releases it
 * and deletes the cache file. init must succeed before decodeRegion or isReady are called, since
 * both dereference the delegate.
 */
package com.renvara.momentprocamera.imagedecoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import com.crashlytics.android.Crashlytics
import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder
import com.renvara.base.utils.android.Logger
import java.io.File
import java.io.FileOutputStream

class RawImageRegionDecoder : ImageRegionDecoder {
    private var decoder: ImageRegionDecoder? = null
    private var cacheFile: File? = null

    override fun decodeRegion(rect: Rect, sampleSize: Int): Bitmap {
        return decoder!!.decodeRegion(rect, sampleSize)
    }

    override fun init(context: Context, uri: Uri): Point {
        try {
            val options = BitmapFactory.Options()
            // Sample size 1 keeps full resolution, so the whole image is held in memory at once.
            options.inSampleSize = 1
            options.inJustDecodeBounds = false

            val bitmap = context.contentResolver.openInputStream(uri).use {
                BitmapFactory.decodeStream(it, null, options)
            }

            // The file name is the hash of the URI string, so the same URI reuses the same cache
            // file.
            cacheFile = File(
                context.cacheDir, uri.toString().hashCode().toString()
            )
            FileOutputStream(cacheFile!!).use { stream ->
                bitmap!!.compress(
                    Bitmap.CompressFormat.JPEG, 90, stream
                )
            }

            decoder = SkiaImageRegionDecoder()
            return decoder!!.init(context, Uri.fromFile(cacheFile))
        } catch (e: Throwable) {
            Crashlytics.logException(e)
            Logger.log(
                javaClass.simpleName,
                "Failed to init raw image bitmap region decoder, returning fake point",
                e
            )
            // A zero size is returned when decoding fails; the delegate may then remain unset.
            return Point(0, 0)
        }
    }

    override fun isReady(): Boolean {
        return decoder!!.isReady
    }

    override fun recycle() {
        decoder?.recycle()
        cacheFile?.delete()
    }

    companion object
}
