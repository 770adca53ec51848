/*
 * Deletes a media file at a given path as a reactive use case: deleteMedia passes the path to
 * execute, and the transformer maps it to a StringResponse. Deletion first tries File.delete and,
 * if that fails, goes through the StorageHelper with its context. The response carries null only
 * when both attempts fail; otherwise it carries the path.
 */
package com.renvara.momentprocamera.business.usecases

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.base.data.StringResponse
import com.renvara.momentprocamera.persistence.store.StorageHelper
import io.reactivex.ObservableTransformer
import java.io.File

class DeleteMediaUseCase(private val storageHelper: StorageHelper) :
    SubscribableUseCase<String, StringResponse>() {

    override fun defaultInput(): String = ""

    fun deleteMedia(path: String) = execute(path)

    override fun transformer(): ObservableTransformer<String, StringResponse> =
        ObservableTransformer {
            it.map {
                val file = File(it)
                // A path with no file behind it skips deletion entirely and still ends in a
                // response that carries the path.
                if (file.exists()) {
                    if (file.delete()) {
                        Logger.info(this.javaClass.simpleName, "file Deleted :$it")
                    } else {

                        // Fallback when File.delete() fails.
                        val mContext = storageHelper.getContext()

                        if (storageHelper.deleteFile(mContext, file)) {
                            Logger.info(
                                this.javaClass.simpleName,
                                "file Deleted using storage helper :$it"
                            )
                        } else {
                            Logger.error(this.javaClass.simpleName, "file not Deleted :$it")
                            // Returns from the map lambda only, so a null-carrying response is
                            // emitted in place of the path.
                            return@map StringResponse(null)
                        }
                    }
                }
                StringResponse(it)
            }.doOnError {
                Logger.exception(this.javaClass.simpleName, "Failed to delete media: ", it)
            }
        }
}
