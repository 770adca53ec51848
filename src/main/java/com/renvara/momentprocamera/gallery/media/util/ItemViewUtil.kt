package com.renvara.momentprocamera.gallery.media.util

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.ItemViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.SubsamplingImageViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import java.io.File

object ItemViewUtil {

    /**
     * A page: FrameLayout with the plain `image` view and the `subsampling` region-decoding view.
     */
    @JvmStatic
    fun inflateItemView(parent: ViewGroup): ViewGroup =
        LayoutInflater.from(parent.context).inflate(R.layout.item_media_view, parent, false) as ViewGroup

    @JvmStatic
    fun inflateThumbnailView(parent: ViewGroup): ViewGroup =
        LayoutInflater.from(parent.context).inflate(R.layout.item_media_thumbnail, parent, false) as ViewGroup

    /**
     * Full image into the view; a holder already destroyed loads nothing. Image holders get their
     * tap handling on the loaded view.
     */
    @JvmStatic
    fun loadImage(holder: ItemViewHolder, imageView: ImageView, item: MediaItem) {
        if (holder.item == null) return
        Glide.with(imageView)
            .load(File(item.path))
            .apply(item.glideOptions(imageView.context))
            .into(imageView)
        (holder as? SubsamplingImageViewHolder)?.attachPhotoView(imageView)
    }

    /**
     * A tenth-size image, shown until the full one arrives.
     */
    @JvmStatic
    fun loadPreview(imageView: ImageView, item: MediaItem) {
        Glide.with(imageView)
            .load(File(item.path))
            .apply(item.glideOptions(imageView.context))
            .sizeMultiplier(0.1f)
            .into(imageView)
    }
}
