/*
 * Decides whether a touch sequence is a quick two-finger tap. start() arms a one-shot timer of
 * millisInFuture, and cancel() fires the callback only if that timer has not yet run out. The
 * started and finish flags are shared between these calls and the timer's onFinish.
 */
package com.renvara.momentprocamera.thirdparty.camera2kit.view

import android.os.CountDownTimer
import android.view.MotionEvent

class MultiTouchEvent(millisInFuture: Long, private val twoFingerTapCallback: TwoFingerTapCallback) {

    private var countDownTimer: CountDownTimer? = null
    private var finish: Boolean = false
    private var started: Boolean = false

    interface TwoFingerTapCallback {

        fun onTwoFingerTap(event: MotionEvent)
    }

    init {
        startCountDownTimer(millisInFuture)
    }

    private fun startCountDownTimer(millisInFuture: Long) {
        // Interval equals duration, so onTick does nothing and only onFinish matters; with 300 ms,
        // a cancel() within 300 ms of start() counts as a tap.
        countDownTimer = object : CountDownTimer(millisInFuture, millisInFuture) {

            override fun onFinish() {
                finish = true
                started = false
            }

            override fun onTick(millisUntilFinished: Long) { }
        }
    }

    fun cancel(event: MotionEvent) {
        countDownTimer!!.cancel()

        if (!finish) {
            twoFingerTapCallback.onTwoFingerTap(event)
        }

        started = false
    }

    fun start() {
        // This guard stops a repeated start() during a running window from restarting the timer
        // and extending the window.
        if (!started) {
            countDownTimer!!.start()
            started = true
            finish = false
        }
    }
}
