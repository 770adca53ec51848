package com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder

import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder
import com.renvara.momentprocamera.imagedecoder.RawImageRegionDecoder
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem

/**
 * A JPEG with its RAW (DNG) twin: shows the JPEG first and switches between the two.
 */
class RAWJpegImageViewHolder(item: MediaItem, position: Int) : RegionDecodingViewHolder(item, position) {

    private var showingRaw = false

    fun isShowingRaw(): Boolean = showingRaw

    override fun imagePath(): String = if (showingRaw) item.rawPath else path

    override fun getDecoderClass(): Class<out ImageRegionDecoder> =
        if (showingRaw) RawImageRegionDecoder::class.java else SkiaImageRegionDecoder::class.java

    /**
     * Reloads the other file of the pair; onDone runs on the UI thread once the load is under way.
     */
    fun toggleImage(onDone: () -> Unit) {
        showingRaw = !showingRaw
        recycle()
        bind()
        val view = itemView
        if (view == null) onDone() else view.post { onDone() }
    }
}
