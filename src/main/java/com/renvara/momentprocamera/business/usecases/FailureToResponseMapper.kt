/*
 * Turns any error into an empty GenericResponse, for use with onErrorReturn.
 */
package com.renvara.momentprocamera.business.usecases

import com.renvara.momentprocamera.base.data.GenericResponse
import io.reactivex.functions.Function

object FailureToResponseMapper: Function<Throwable, GenericResponse> {
    override fun apply(it: Throwable) = GenericResponse()
}
