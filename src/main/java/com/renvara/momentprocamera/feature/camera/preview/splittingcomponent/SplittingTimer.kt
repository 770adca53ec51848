/*
 * Wraps an Android CountDownTimer that calls onFinishCallback when a countdown ends, except when a
 * run is cancelled through restartTime. createCountDownTimer must run before startTimer,
 * cancelTimer or restartTime, because reading the lateinit timer before it is set throws.
 */
package com.renvara.momentprocamera.feature.camera.preview.splittingcomponent

import android.os.CountDownTimer

class SplittingTimer(val onFinishCallback: () -> Unit) {
  private lateinit var countDownTimer: CountDownTimer
  private var cancelledTimer: Boolean = false

  // Flags the cancel so the finish callback is not fired while restarting
  fun restartTime() {
    cancelledTimer = true
    cancelTimer()
    startTimer()
    cancelledTimer = false
  }

  fun startTimer() {
    countDownTimer.start()
  }

  fun createCountDownTimer(millisInFuture: Long, countDownInterval: Long) {
    countDownTimer =
        object : CountDownTimer(millisInFuture, countDownInterval) {

          override fun onFinish() {
            // cancelledTimer is true only while restartTime runs, so a finish that arrives then is
            // dropped. Each tick also clears the flag.
            if (!cancelledTimer) {
              onFinishCallback()
            }
          }

          override fun onTick(millisUntilFinished: Long) {
            cancelledTimer = false
          }
        }
  }

  fun cancelTimer() {
    countDownTimer.cancel()
  }
}
