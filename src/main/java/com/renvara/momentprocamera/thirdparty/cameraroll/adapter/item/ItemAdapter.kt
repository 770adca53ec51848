/*
 * Acts as a view pager adapter whose page key is the holder itself. instantiateItem picks a holder
 * by media type, adds its view to the container, wires clicks to the callback, binds it, and
 * records it in two maps. destroyItem undoes each of those steps. The path map lets other code
 * find the live holder of an item, and the view map lets isViewFromObject and removal match a key
 * to its view.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.ItemViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.ProgressImageViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.RAWJpegImageViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.SubsamplingImageViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.VideoViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.Album
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem

/**
 * One page per album item; each page's holder is kept by the item's path while the page exists.
 */
class ItemAdapter(private var album: Album?) : PagerAdapter() {

    /**
     * onItemLongClick's result becomes the long-click listener's consumed flag; onItemClick's
     * result is discarded by the listener below.
     */
    interface ViewPagerItemCallback {
        fun onItemClick(holder: ItemViewHolder): Boolean
        fun onItemLongClick(holder: ItemViewHolder): Boolean
    }

    interface OnItemClickListener {
        fun onItemClick(holder: ItemViewHolder)
    }

    /**
     * Keyed by item path: a second page with the same path replaces the first entry.
     */
    private val holders = LinkedHashMap<String, ItemViewHolder>()
    private val views = HashMap<ItemViewHolder, View>()
    private var callback: ViewPagerItemCallback? = null

    fun setMediaItemCallback(callback: ViewPagerItemCallback?) {
        this.callback = callback
    }

    fun setAlbum(album: Album?) {
        this.album = album
    }

    fun getViewHolder(path: String?): ItemViewHolder? = holders[path]

    /**
     * No album or no item list gives zero pages.
     */
    override fun getCount(): Int = album?.items?.size ?: 0

    /**
     * Videos play in the video holder, RAW+JPEG pairs get the toggling holder, DNGs decode
     * through the RAW decoder, other images load as plain images.
     */
    private fun createHolder(item: MediaItem, position: Int): ItemViewHolder = when {
        // Videos are tested first, so a video never reaches an image holder; a DNG is matched
        // before the pair test.
        item.isVideo() -> VideoViewHolder(item, position)
        item.isDng() -> ProgressImageViewHolder(item, position)
        item.hasRawFile() -> RAWJpegImageViewHolder(item, position)
        else -> SubsamplingImageViewHolder(item, position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The pager only asks for positions below getCount, which is zero without an album, so the
        // album is present here.
        val item = album!!.items[position]
        val holder = createHolder(item, position)
        val view = holder.getView(container)
        container.addView(view)
        // The callback field is read at click time, so a callback set after pages exist still
        // applies, and clicks do nothing once destroy() has cleared it.
        holder.setListener(object : OnItemClickListener {
            override fun onItemClick(holder: ItemViewHolder) {
                callback?.onItemClick(holder)
            }
        })
        // Without a callback the long click is not consumed.
        view.setOnLongClickListener { callback?.onItemLongClick(holder) ?: false }
        holder.bind()
        holders[item.path] = holder
        views[holder] = view
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val holder = any as ItemViewHolder
        views.remove(holder)?.let { container.removeView(it) }
        // The entry is removed by identity, so a holder whose path entry was replaced does not
        // remove the newer holder.
        holders.entries.removeAll { it.value === holder }
        holder.destroy()
    }

    /**
     * The key passed in is the holder returned by instantiateItem, so the view matches only if it
     * is the one recorded for that holder.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean = views[any] === view

    /**
     * Pages whose item left the album are dropped; the others move to the item's new index.
     */
    override fun getItemPosition(any: Any): Int {
        // A holder without an item, or whose item is no longer found by equals in the album, is
        // dropped; otherwise the page moves to the item's current index.
        val item = (any as ItemViewHolder).item ?: return POSITION_NONE
        val index = album?.items?.indexOf(item) ?: -1
        return if (index < 0) POSITION_NONE else index
    }

    /**
     * Views stay in their container; this only destroys the recorded holders, empties both maps
     * and drops the callback.
     */
    fun destroy() {
        holders.values.forEach { it.destroy() }
        holders.clear()
        views.clear()
        callback = null
    }
}
