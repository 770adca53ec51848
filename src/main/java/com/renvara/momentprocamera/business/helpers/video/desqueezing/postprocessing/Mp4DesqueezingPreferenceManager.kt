/*
 * Keeps a private shared-preferences set of video paths, stored as keys mapped to true; addPath
 * inserts a path, removePath deletes it, and both write asynchronously through apply.
 */
package com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing

import android.content.Context

class Mp4DesqueezingPreferenceManager(private val context: Context) {
    fun removePath(path:String) {
        context.getSharedPreferences("Desqueezing_Video_List",Context.MODE_PRIVATE)
                .edit()
                .remove(path)
                .apply()
    }

    fun addPath(path: String){
        context.getSharedPreferences("Desqueezing_Video_List",Context.MODE_PRIVATE)
                .edit()
                .putBoolean(path,true)
                .apply()
    }

}
