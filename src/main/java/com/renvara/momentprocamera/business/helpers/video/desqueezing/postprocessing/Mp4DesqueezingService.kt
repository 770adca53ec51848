/*
 * Runs as a started service that desqueezes recorded MP4 videos in the background, one job per
 * start request, each tracked by its start id. Every request first puts the service in the
 * foreground with its own progress notification, whose builder is kept in the registry under that
 * start id. It then records the source path, feeds composer progress into that notification, and
 * on completion exports the result, optionally copies it to a chosen folder and deletes or keeps
 * the originals. Success and failure both drop the request's builder, clear the recorded path and
 * stop the service once no builders remain.
 */
package com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.notification.BuilderRegistry
import com.renvara.base.utils.android.notification.BuilderEntry
import com.renvara.base.utils.data.FilesUtil
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.base.presentation.BaseService
import com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing.composer.GpuMp4Composer
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollActivity
import com.renvara.momentprocamera.utils.receivers.DesqueezingBroadcastReceiver
import java.io.File

class Mp4DesqueezingService : BaseService() {

    /**
     * Id last passed to startForeground, so a newer request can cancel the notification left
     * behind by the previous one, and the service stops only when no newer request has started.
     */
    private var lastShownNotificationId = 0
    /**
     * Holds one notification builder per active start id; its emptiness decides when the service
     * may leave the foreground and stop.
     */
    private var builders = BuilderRegistry()
    private val fileManager: Mp4DesqueezingFileManager = Mp4DesqueezingFileManager(this)
    /**
     * A path is added before composing and removed on completion or failure, so it stays recorded
     * while its job runs.
     */
    private val preferencesManager = Mp4DesqueezingPreferenceManager(this)


    companion object {
        private const val VIDEO_PATH_EXTRA_KEY = "VIDEO_PATH"
        private const val VIDEO_TEMP_PATH_EXTRA_KEY = "VIDEO_TEMP_PATH"
        private const val CUSTOM_FOLDER_URI_PATH_EXTRA_KEY = "CUSTOM_FOLDER_URI_PATH"

        // On Android O and later the service must call startForeground soon after this start,
        // which onStartCommand does before any other work. The custom folder travels as its string
        // form and comes back through extractCustomUri.
        fun start(path: String, customUri: Uri?, temporaryPath: String?, context: Context) {
            val startIntent = Intent(context, Mp4DesqueezingService::class.java)
            startIntent.putExtra(VIDEO_PATH_EXTRA_KEY, path)
            startIntent.putExtra(VIDEO_TEMP_PATH_EXTRA_KEY, temporaryPath)
            startIntent.putExtra(CUSTOM_FOLDER_URI_PATH_EXTRA_KEY, customUri?.toString())

            if (SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startIntent)
            } else {
                context.startService(startIntent)
            }
        }

    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart delivers a null intent, so this check skips it and no job or
        // notification is created.
        if (intent?.hasExtra(VIDEO_PATH_EXTRA_KEY) == true) {
            createAndShowForegroundNotification(this, startId)
            val videoPath = intent.getStringExtra(VIDEO_PATH_EXTRA_KEY)
            val temporaryPath = intent.getStringExtra(VIDEO_TEMP_PATH_EXTRA_KEY)
            val customFolderUri = extractCustomUri(intent)

            // The output name comes from the input name, for example ".../VID_A_12.mp4" becomes
            // ".../VID_AD_12.mp4".
            val desqueezePath = videoPath.replace("VID_A_","VID_AD_")
            val videoComposer = VideoDesqueezeComposer(videoPath, desqueezePath, this.applicationContext)
            val t = System.currentTimeMillis()

            preferencesManager.addPath(videoPath!!)

            videoComposer.composeVideo(object : GpuMp4Composer.Listener {
                override fun onProgress(progress: Double) {
                    // The composer reports a fraction that is scaled and truncated, for example
                    // 0.437 becomes 43.
                    val progressValue = (progress * 100).toInt()
                    val b = builders.getBuilder(startId)
                    b!!.setProgress(100, progressValue, false)
                    b.setContentText("$progressValue %")
                    val notification = b.build()
                    (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(startId, notification)
                }

                override fun onCompleted() {
                    // Shared final steps, run either directly or after the copy to the custom
                    // folder finishes.
                    val finished = {
                        val t2 = System.currentTimeMillis() - t
                        val b = builders.getBuilder(startId)
                        b!!.setProgress(100, 100, false)
                        b.setContentText("100 %")
                        b.setOngoing(false)
                        b.setAutoCancel(true)
                        val notification = b.build()
                        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(startId, notification)
                        Log.d("MP4 - Composer", "onCompleted on " + t2 + " milliseconds ---- " + startId)
                        fileManager.exportMp4ToGallery(desqueezePath)
                        toast(R.string.anamorphic_video_desqueezing_post_rec_success)
                        preferencesManager.removePath(videoPath)
                        val deleteOriginalFile = fileManager.shouldDeleteFile()

                        if (deleteOriginalFile) {
                            fileManager.deleteMp4File(videoPath)
                            // With a custom folder the desqueezed file has already been copied
                            // there, so the local output is removed along with the source.
                            if(customFolderUri != null) {
                                fileManager.deleteMp4File(desqueezePath)
                            }
                            temporaryPath?.let { fileManager.deleteMp4File(it) }
                        } else {
                            // Only when the source is kept does this request announce completion,
                            // with the source path under the same key used for start extras.
                            DesqueezingBroadcastReceiver.broadcast(this@Mp4DesqueezingService, VIDEO_PATH_EXTRA_KEY,
                                    "com.renvara.momentprocamera.ACTION_DESQUEEZING_COMPLETED",
                                    videoPath)
                        }
                        builders.removeBuilder(startId)
                        // The service stays in the foreground, and running, while another request
                        // is still being desqueezed.
                        if (builders.isEmpty()) {
                            // The flag removes the finished notification only when the originals
                            // were kept; after a deletion it stays, no longer ongoing and
                            // auto-cancelling.
                            stopForeground(!deleteOriginalFile)
                            stopSelf(lastShownNotificationId)
                        }
                    }
                    // With a custom folder the result is copied there before finishing
                    customFolderUri?.let { uri ->
                        FilesUtil.copyFileToUri(baseContext, uri, File(desqueezePath)) {
                            finished()
                        }
                    } ?: finished()
                }

                override fun onFailed(exception: Throwable) {
                    Log.d("MP4 - Composer", "onFailed()")
                    // These details are logged before the exception is reported so they are
                    // attached to the same crash report.
                    Crashlytics.log("Origin path: $videoPath\nDesqueezed path: $desqueezePath\n" +
                                            "Exists in device: ${File(videoPath).exists()}\n" +
                                            "Exception message: ${exception.message}\n" +
                                            "Exception Stacktrace: ${Log.getStackTraceString(exception)}")
                    Crashlytics.logException(exception)
                    val msg = String.format(baseContext.getString(R.string.anamorphic_video_desqueezing_post_rec_failed), exception.localizedMessage)
                    toast(msg)
                    builders.removeBuilder(startId)
                    // Unlike success, a failure that ends the last request removes the notification.
                    if (builders.isEmpty()) {
                        stopForeground(true)
                        stopSelf(lastShownNotificationId)
                    }
                    preferencesManager.removePath(videoPath)
                    DesqueezingBroadcastReceiver.broadcast(this@Mp4DesqueezingService, VIDEO_PATH_EXTRA_KEY,
                            "com.renvara.momentprocamera.ACTION_DESQUEEZING_FAILED",
                            videoPath)                  }

                override fun onCanceled() {
                }
            })
        }
        return Service.START_STICKY
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun prepareChannel(context: Context, id: String, importance: Int) {
        val name = "Lumen desqueezing"
        val description = "Lumen channel"
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A channel that already exists is left as it is, so a later call with another importance
        // does not change it.
        if (nm.getNotificationChannel(id) == null) {
            val nChannel = NotificationChannel(id, name, importance)
            nChannel.description = description
            nm.createNotificationChannel(nChannel)
        }
    }


    private fun extractCustomUri(intent: Intent): Uri? {
        return try {
            // Any exception from parsing, such as one raised for an absent extra, yields null,
            // which the caller treats as no custom folder.
            Uri.parse(intent.getStringExtra(CUSTOM_FOLDER_URI_PATH_EXTRA_KEY))
        } catch (all: Exception) {
            null
        }
    }

    private fun createAndShowForegroundNotification(service: Service, notificationId: Int) {
        val builder = getNotificationBuilder(service, "com.renvara.momentprocamera.CHANNEL_ID_FOREGROUND", NotificationManager.IMPORTANCE_DEFAULT)
        // The builder must be registered before it is fetched below, since every later update
        // looks it up by this id.
        builders.addBuilder(BuilderEntry(builder, notificationId))

        val myIntent = Intent(this, CameraRollActivity::class.java)
        // Using the notification id as the request code gives each job its own PendingIntent
        // instead of updating another's.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val b = builders.getBuilder(notificationId)
        b!!.setOngoing(true)
        b.setOnlyAlertOnce(true)
        b.setProgress(100, 0, false)
        b.setSmallIcon(R.drawable.ico_camera)
        b.setContentTitle("Lumen Desqueezing Video $notificationId")
        b.setContentText("0 %")
        b.setContentIntent(pendingIntent)

        // Promoting the new notification first keeps the service in the foreground while the
        // previous one is cancelled.
        service.startForeground(notificationId, b.build())

        // The field starts at 0, which no start id uses, so the first request cancels nothing that
        // exists.
        if (notificationId != lastShownNotificationId) {
            (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(lastShownNotificationId)
        }
        lastShownNotificationId = notificationId
    }

    /**
     * Before Android O there are no channels, so the builder is made without a channel id.
     */
    fun getNotificationBuilder(context: Context, channelId: String, importance: Int): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        if (SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance)
            builder = NotificationCompat.Builder(context, channelId)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        return builder
    }
}
