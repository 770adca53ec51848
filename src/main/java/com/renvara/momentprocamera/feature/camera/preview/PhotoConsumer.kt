/*
 * A single shared Consumer of photos that ignores each photo it receives.
 */
package com.renvara.momentprocamera.feature.camera.preview

import com.renvara.momentprocamera.data.domain.media.Photo
import io.reactivex.functions.Consumer

internal object PhotoConsumer: Consumer<Photo> {
    override fun accept(photo: Photo) {}
}
