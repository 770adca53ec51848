package com.renvara.momentprocamera.utils.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Tells the camera roll how a desqueeze job of Mp4DesqueezingService ended, with the path of the
 * video it worked on. The service sends with broadcast(); the roll registers an instance at runtime.
 */
class DesqueezingBroadcastReceiver(
        private val onComplete: (String) -> Unit,
        private val onCancelled: (String) -> Unit,
        private val onFailed: (String) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val path = intent?.getStringExtra(VIDEO_PATH_EXTRA_KEY) ?: return
        when (intent.action) {
            ACTION_COMPLETED -> onComplete(path)
            ACTION_CANCELLED -> onCancelled(path)
            ACTION_FAILED -> onFailed(path)
        }
    }

    companion object {
        const val VIDEO_PATH_EXTRA_KEY = "VIDEO_PATH"
        const val ACTION_COMPLETED = "com.renvara.momentprocamera.ACTION_DESQUEEZING_COMPLETED"
        const val ACTION_CANCELLED = "com.renvara.momentprocamera.ACTION_DESQUEEZING_CANCELLED"
        const val ACTION_FAILED = "com.renvara.momentprocamera.ACTION_DESQUEEZING_FAILED"

        /**
         * Sent inside the app only.
         */
        fun broadcast(context: Context, extraKey: String, action: String, path: String) {
            context.sendBroadcast(Intent(action).putExtra(extraKey, path).setPackage(context.packageName))
        }
    }
}
