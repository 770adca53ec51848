package com.renvara.momentprocamera.business.usecases

import com.renvara.base.presentation.AppModel
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Passes the rotation manager's orientation events to the screens, on the main thread.
 */
class OrientationChangeUseCase : SubscribableUseCase<OrientationChangeUseCase.OrientationEvent, OrientationChangeUseCase.OrientationEvent>() {

    open class OrientationEvent : AppModel

    /**
     * The device turned: orientation in degrees (0, 90, 180, 270) and the one before.
     */
    class DeviceOrientationEvent(var orientation: Int, var previousOrientation: Int) : OrientationEvent()

    /**
     * Tilt of the horizon in degrees.
     */
    class HorizonLevelChangedOrientationEvent(var rotation: Double) : OrientationEvent()

    /**
     * The camera points up.
     */
    class SkyLevelOrientationEvent(var pitch: Float, var roll: Float) : OrientationEvent()

    /**
     * The camera points down.
     */
    class MacroLevelOrientationEvent(var pitch: Float, var roll: Float) : OrientationEvent()

    fun notifyObservers(event: OrientationEvent) = execute(event)

    override fun defaultInput(): OrientationEvent = DeviceOrientationEvent(0, 0)

    /**
     * Events arrive from the sensor thread and pass on as they are.
     */
    override fun inputSubscribeOn(): Scheduler? = null

    override fun transformer(): ObservableTransformer<OrientationEvent, OrientationEvent> = ObservableTransformer { it }

    override fun outputObserveOn(): Scheduler = AndroidSchedulers.mainThread()
}
