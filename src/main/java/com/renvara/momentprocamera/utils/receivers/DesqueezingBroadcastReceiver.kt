package com.renvara.momentprocamera.utils.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands the desqueezing service's outcome for a video path to the matching callback.
 */
class DesqueezingBroadcastReceiver(
    private val onComplete: (String) -> Unit,
    private val onCancelled: (String) -> Unit,
    private val onFailed: (String) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val path = intent.getStringExtra(VIDEO_PATH) ?: return
        when (intent.action) {
            ACTION_COMPLETED -> onComplete(path)
            ACTION_CANCELLED -> onCancelled(path)
            ACTION_FAILED -> onFailed(path)
        }
    }

    companion object {
        const val VIDEO_PATH = "VIDEO_PATH"
        const val ACTION_COMPLETED = "com.renvara.momentprocamera.ACTION_DESQUEEZING_COMPLETED"
        const val ACTION_CANCELLED = "com.renvara.momentprocamera.ACTION_DESQUEEZING_CANCELLED"
        const val ACTION_FAILED = "com.renvara.momentprocamera.ACTION_DESQUEEZING_FAILED"
        val ACTIONS = listOf(ACTION_COMPLETED, ACTION_CANCELLED, ACTION_FAILED)

        /**
         * Sent to this app only, the path under [key].
         */
        @JvmStatic
        fun broadcast(context: Context, key: String, action: String, path: String) {
            context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra(key, path))
        }
    }
}
