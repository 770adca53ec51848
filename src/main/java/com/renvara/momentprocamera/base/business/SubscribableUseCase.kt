package com.renvara.momentprocamera.base.business

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.renvara.base.presentation.AppModel
import com.renvara.base.utils.android.Logger
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Taking advantage of the "default input" feature allows your subclasses to be executed without an input
 * and to react to inputs in a type-safe environment.
 */

/**
 * Inject using constructor and call register to be able to subscribe.
 */
abstract class SubscribableUseCase<Input, Output : AppModel> : Consumer<Input> {

    /**
     * Calling disposeSubscription with null or an already disposed subscription only logs an error
     * and never throws, so calling it twice is harmless.
     */
    companion object {
        /**
         * Disposes the given subscription if it is still active, otherwise only logs it
         */
        fun disposeSubscription(disposable: Disposable?) {
            if (disposable == null || disposable.isDisposed) {
                Logger.error(javaClass.simpleName, "RxRelay could not dispose subscription $disposable")
            }else {
                val previous = disposable.toString()
                disposable.dispose()
                Logger.debug(javaClass.simpleName, String.format("RxRelay subscription disposed: %s -> %s", previous, disposable.toString()))
            }
        }
    }

    /**
     * Must be initialised before the dispatcher, because dispatcherRelay subscribes this relay
     * while the object is being constructed.
     */
    private val relay = consumerRelay()
    /**
     * This runs inputSubscribeOn() and transformer() during construction, so overrides must not
     * rely on subclass fields, which are not yet set.
     */
    private val dispatcher = dispatcherRelay()

    /**
     * Override for custom behavior
     */
    protected open fun inputSubscribeOn(): Scheduler? {
        return Schedulers.computation()
    }

    /**
     * Override for custom behavior
     */
    protected open fun outputObserveOn(): Scheduler {
        return Schedulers.computation()
    }

    private fun consumerRelay(): Relay<Output> {
        return PublishRelay.create()
    }

    private fun dispatcherRelay(): Relay<Input> {
        return PublishRelay.create<Input>().also { relay ->
            val inputSubscribeOn = inputSubscribeOn()
            // With no scheduler, the transformer runs on the thread that calls execute.
            if (inputSubscribeOn == null) {
                relay
                        .compose(transformer())
                        .subscribe(this.relay)
            } else {
                // Subscribed here and now: a subscribeOn would subscribe later on another thread,
                // and the relay would drop what execute sends before that.
                relay
                        .observeOn(inputSubscribeOn) //the input is emitted on that scheduler
                        .compose(transformer())
                        .subscribe(this.relay)
            }
            Logger.debug(javaClass.simpleName, "Subscribable use case dispatcher created $this")

        }
    }

    override fun accept(t: Input) {
        execute(t)
    }

    /**
     * Executing an use case means starting the dispatcher from external source
     */
    fun execute(event: Input?) {
        try {
            // A null event is replaced by defaultInput(). PublishRelay keeps nothing, so outputs
            // emitted before any register call are lost.
            dispatcher.accept((event ?: defaultInput())!!)
        } catch (e: Exception) {
            Logger.exception(javaClass.simpleName, "Failed to execute Use Case", e)
            // Only exceptions thrown synchronously by the dispatcher reach this point. Work moved
            // to a scheduler fails on that thread instead.
            throw CannotExecuteUseCaseException(e)
        }
    }

    /**
     * Input dispatched when execute is called without one
     */
    protected abstract fun defaultInput(): Input

    protected abstract fun transformer(): ObservableTransformer<Input, Output>

    /**
     * Subscribes the given consumer to the outputs and returns the subscription
     */
    fun register(subscriber: Consumer<Output>): Disposable {
        Logger.debug(javaClass.simpleName,
                String.format("RxRelay registration: %s to %s",
                        if (subscriber.javaClass.simpleName.isEmpty()) {
                            "anonymus"
                        } else {
                            subscriber.javaClass.simpleName
                        }, javaClass.simpleName))
        // Each subscriber gets its own observeOn, so disposing the returned Disposable stops only
        // this subscriber.
        return relay.observeOn(outputObserveOn()).subscribe(subscriber)
    }

    /**
     * Same as register.
     */
    fun subscribe(subscriber: Consumer<Output>): Disposable = register(subscriber)

    class CannotExecuteUseCaseException(e: Exception) : Exception("Failed to execute request. Please try again.", e)
}
