package com.renvara.momentprocamera.business.usecases

import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.media.Video
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Tells the screens that a video was saved; execute it with the saved video.
 */
class VideoTakenUseCase : SubscribableUseCase<Video, Video>() {

    override fun defaultInput() = Video(Video.NO_PATH)

    override fun transformer(): ObservableTransformer<Video, Video> = ObservableTransformer { it }

    override fun outputObserveOn(): Scheduler = AndroidSchedulers.mainThread()
}
