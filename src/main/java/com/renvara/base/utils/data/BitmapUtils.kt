/*
 * Stateless bitmap helpers: look up a media-store thumbnail for a file path, crop an image to a
 * centred rounded shape, rotate it, decode it from a camera Image or a subsampled file, and resize
 * it. Each method works only on its arguments and returns a new Bitmap or null. The thumbnail
 * lookup logs any failure and returns null.
 */
package com.renvara.base.utils.data

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.Image
import android.provider.MediaStore
import com.renvara.base.utils.android.Logger

object BitmapUtils {

    /**

     * @param kind Could be [MediaStore.Images.Thumbnails.MINI_KIND]
     * [MediaStore.Images.Thumbnails.MICRO_KIND] or [MediaStore.Images.Thumbnails.FULL_SCREEN_KIND]
     */
    @SuppressLint("NewApi")
    fun getThumbnail(activity: Activity, path: String, kind: Int = MediaStore.Images.Thumbnails.MICRO_KIND) = try {
        val columns = arrayOf(MediaStore.Images.Media._ID)
        // Finds the media-store row whose DATA column equals the path. A null cursor fails the !!
        // and ends in the catch below.
        val picUri = activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.DATA + "=?", arrayOf(path), null)!!
        // A path the media store doesn't know gives an empty cursor, so the method returns null
        // without asking for a thumbnail.
        if (picUri.moveToFirst()) {
            val id = picUri.getInt(picUri.getColumnIndex(MediaStore.Images.ImageColumns._ID))
            picUri.close()
            MediaStore.Images.Thumbnails.getThumbnail(activity.contentResolver, id.toLong(), kind, null)
        } else {
            picUri.close()
            null
        }
    } catch (exception: Throwable) {
        // Any Throwable, such as a denied query or a null cursor, is logged with the path, and the
        // method returns null.
        Logger.g.a(BitmapUtils::class.java.simpleName, "Failed to get thumbnail out of file path $path", exception)
        null
    }

    /**
     * @param bitmap A bitmap generated from an image (should be square)
     */
    fun makeRounded(bitmap: Bitmap): Bitmap {
        val biggestSide = Integer.max(bitmap.width, bitmap.height)
        val differenceBetweenHeightAndBase = Math.abs(bitmap.width - bitmap.height)

        // The output keeps the input's full size, and everything outside src stays transparent.
        val rounder = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(rounder)
        val paint = Paint()
        val src: Rect
        if (differenceBetweenHeightAndBase == 0) {
            // A square input keeps only its central 60%: for 100x100, src is (20,20,80,80).
            src = Rect((bitmap.width * .2f).toInt(), (bitmap.width * .2f).toInt(), (bitmap.width * .8f).toInt(), (bitmap.width * .8f).toInt())
        } else if (bitmap.width > bitmap.height) {
            // A wider input is cut to a centred square: 100x60 gives a difference of 40 and src
            // (20,0,80,60).
            src = Rect(differenceBetweenHeightAndBase / 2, 0, bitmap.width - differenceBetweenHeightAndBase / 2, bitmap.height)
        } else {
            // A taller input is cut the same way vertically: 60x100 gives src (0,20,60,80).
            src = Rect(0, differenceBetweenHeightAndBase / 2, bitmap.width, bitmap.height - differenceBetweenHeightAndBase / 2)
        }
        val out = RectF(src)
        // The radius equals the larger side, which is never smaller than the square's side, so the
        // corners meet as a circle.
        val roundPx = biggestSide.toFloat()
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = 0xff424242.toInt()
        canvas.drawRoundRect(out, roundPx, roundPx, paint)
        // SRC_IN keeps the bitmap only where the rounded shape was painted.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // Source and destination are the same rect, so the crop is drawn in place without scaling.
        canvas.drawBitmap(bitmap, src, src, paint)
        return rounder
    }

    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, rotation: Float): Bitmap {
        Logger.g.a(BitmapUtils::class.java.simpleName, "Rotating bitmap in " + rotation)
        val matrix = Matrix()
        matrix.postRotate(rotation)
        // Makes a same-size filtered copy before rotating. The result has the rotated bounds, so
        // 90 degrees swaps width and height.
        val scaled = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
        return Bitmap.createBitmap(scaled, 0, 0, scaled.width, scaled.height, matrix, true)
    }


    fun imageToBitmap(image: Image) = image.planes[0].buffer.let { buffer ->
        val bytes = ByteArray(buffer.capacity())
        buffer.get(bytes)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)
    }

    fun decodeScaledFile(path: String, sampleSize: Int) = BitmapFactory.Options().run {
        // The decoder divides each dimension by the sample size, so 4 gives a quarter of the width
        // and height. Values below 1 act as 1.
        inSampleSize = sampleSize
        BitmapFactory.decodeFile(path, this)
    }

    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap? {
        // Non-positive sizes return null instead of reaching createScaledBitmap, which rejects
        // them.
        if (width > 0 && height > 0) {
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
            if (scaledBitmap != null) {
                return scaledBitmap
            }
        }
        return null
    }
}
