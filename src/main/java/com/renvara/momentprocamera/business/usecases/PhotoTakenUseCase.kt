package com.renvara.momentprocamera.business.usecases

import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.media.Photo
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Tells the screens that a photo was saved; execute it with the saved photo.
 */
class PhotoTakenUseCase : SubscribableUseCase<Photo, Photo>() {

    override fun defaultInput() = Photo(Photo.NO_PATH)

    override fun transformer(): ObservableTransformer<Photo, Photo> = ObservableTransformer { it }

    override fun outputObserveOn(): Scheduler = AndroidSchedulers.mainThread()
}
