/*
 * Gives services a long Toast helper that can be called from any thread. The string-resource
 * overload resolves the text with baseContext and passes it to the String overload. That overload
 * posts the toast to the main looper, and if showing it fails, the error is logged through Logger
 * instead of being thrown.
 */
package com.renvara.momentprocamera.base.presentation

import android.app.Service
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

import com.renvara.base.utils.android.Logger

/**************************************************************************************************/
/******************************************* CONSTRUCTOR ******************************************/
/**************************************************************************************************/

abstract class BaseService : Service() {

    /**************************************************************************************************/
    /*************************************** SHARED GENERIC  ******************************************/
    /**************************************************************************************************/

    protected fun toast(@StringRes resId: Int) {
        toast(baseContext.getString(resId))
    }

    protected fun toast(message: String) {
        // Posting to the main looper lets callers on worker threads show a toast; it appears
        // later, so a failure is caught and logged inside the posted block and never reaches the
        // caller.
        Handler(Looper.getMainLooper()).post {
            try {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Logger.g.a(javaClass.simpleName, "Failed to toast $message", e)
            }
        }
    }

}
