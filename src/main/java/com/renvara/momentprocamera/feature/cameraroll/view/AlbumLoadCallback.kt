package com.renvara.momentprocamera.feature.cameraroll.view

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.presentation.AppActivity
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.Album

class AlbumLoadCallback(private val fragment: CameraRollPhotoViewerFragment) : MediaProvider.OnAlbumLoadedListener {
    override fun onAlbumLoaded(album: Album?) {
        AppActivity.runOnActivity(fragment.activity) {
            try {
                // album!! throws when album is null; the catch below logs it and closes the view,
                // as a failure to show the album does.
                Logger.d(fragment::class.java.simpleName, "Album ${album?.name} with size ${album?.albumItems?.size} and first ${album!!.albumItems.firstOrNull()?.path}")
                // An album flagged isError closes the viewer instead of being displayed.
                if (album.isError) fragment.closeView() else fragment.showAlbum(album)
            } catch (e: Exception) {
                Logger.e(fragment::class.java.simpleName, "Failed to load album", e)
                fragment.closeView()
            }
        }
    }
}
