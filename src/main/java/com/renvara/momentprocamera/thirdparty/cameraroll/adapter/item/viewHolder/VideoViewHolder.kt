/*
 * Holds the VideoPlayerView for one camera-roll video item. createView builds the player, tags it
 * with the item path and installs it as itemView. The other methods pass binding, selection,
 * pausing and teardown on to that player. All of them use null-safe calls, so before createView or
 * after destroy they do nothing.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder

import android.view.View
import android.view.ViewGroup
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.feature.cameraroll.view.VideoPlayerView
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem

class VideoViewHolder(albumItem: MediaItem, position: Int) : ItemViewHolder(albumItem, position) {

    var videoPlayerView: VideoPlayerView? = null
        private set

    /**
     * Used instead of the no-argument bind(). It sets the item on the player, then initializes it,
     * passing afterInit to initializePlayer.
     */
    fun bind(item: MediaItem?, afterInit: () -> Unit) {
        videoPlayerView?.albumItem = item
        videoPlayerView?.initializePlayer(afterInit)
    }

    override fun bind() {}

    override fun isSelectable(): Boolean = videoPlayerView?.isLightsUp() ?: false

    override fun createView(container: ViewGroup): View {
        // Destroys any player left from an earlier createView, so the holder keeps only one live
        // player.
        videoPlayerView?.destroy()

        videoPlayerView = VideoPlayerView(container.context).also {
            it.tag = path
            itemView = it
        }

        // Set just above.
        return videoPlayerView!!
    }

    /**
     * Returns null when no player exists.
     */
    fun pausePlayback(): Unit? = videoPlayerView?.pause()

    override fun setSelected(selected: Boolean) {
        Logger.debug(javaClass.simpleName, "Player Calling Lighting method from HOLDER")
        videoPlayerView?.lighting(selected, false)
    }

    override fun destroy() {
        // The player is released before the base class tears down the holder.
        videoPlayerView?.destroy()
        videoPlayerView = null
        super.destroy()
    }
}
