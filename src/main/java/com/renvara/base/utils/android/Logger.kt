/*
 * Every public call passes through the private write step. The call picks the priority, tagOf
 * turns the tag object into a String, and write builds the text before handing it to Log.println.
 * The companion keeps no state besides constants, so the aliases differ only in the priority they
 * pass.
 */
package com.renvara.base.utils.android

import android.util.Log

/**
 * The app's one logger, written through [android.util.Log].
 *
 * Every call form in the tree reaches the same companion: `Logger.debug(...)`, `Logger.Companion.error(...)`,
 * the holders `Logger.instance`, `Logger.INSTANCE`, `Logger.DEBUG` and the short `Logger.g` (`a` logs,
 * `e` is an error, `d` a debug line). A tag may be any object: a non-String tag logs under its class name.
 */
class Logger {

    companion object {
        /**
         * Inside the companion, this is the companion itself. JvmField makes each holder a static
         * field that Java code can read.
         */
        @JvmField val INSTANCE = this
        @JvmField val instance = this
        @JvmField val DEBUG = this
        @JvmField val g = this

        private const val DEFAULT_TAG = "Logger"

        /**
         * A null tag falls back to DEFAULT_TAG, "Logger". Any other non-String object is named by
         * its runtime class, not by its declared type.
         */
        private fun tagOf(tag: Any?): String = when (tag) {
            null -> DEFAULT_TAG
            is String -> tag
            else -> tag.javaClass.simpleName
        }

        private fun write(priority: Int, tag: Any?, message: String?, throwable: Throwable?) {
            // A null message becomes the text "null" instead of throwing. When there is a
            // throwable, its full stack trace follows the message after a newline.
            val text = if (throwable == null) message.toString()
            else message.toString() + '\n' + Log.getStackTraceString(throwable)
            Log.println(priority, tagOf(tag), text)
        }

        /**
         * The one-argument forms always log at DEBUG under the default tag.
         */
        fun log(message: String?) = write(Log.DEBUG, null, message, null)
        fun debug(message: String?) = write(Log.DEBUG, null, message, null)

        /**
         * JvmOverloads gives Java callers a two-argument form with no throwable. The aliases fall
         * into four levels: log, debug, d and a write DEBUG; verbose writes VERBOSE; info and i
         * write INFO; the warn names write WARN; the error and exception names write ERROR.
         */
        @JvmOverloads fun log(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.DEBUG, tag, message, throwable)
        @JvmOverloads fun debug(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.DEBUG, tag, message, throwable)
        @JvmOverloads fun d(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.DEBUG, tag, message, throwable)
        @JvmOverloads fun a(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.DEBUG, tag, message, throwable)
        @JvmOverloads fun verbose(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.VERBOSE, tag, message, throwable)
        @JvmOverloads fun info(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.INFO, tag, message, throwable)
        @JvmOverloads fun i(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.INFO, tag, message, throwable)
        @JvmOverloads fun warn(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.WARN, tag, message, throwable)
        @JvmOverloads fun warning(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.WARN, tag, message, throwable)
        @JvmOverloads fun w(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.WARN, tag, message, throwable)
        @JvmOverloads fun warnException(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.WARN, tag, message, throwable)
        @JvmOverloads fun error(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.ERROR, tag, message, throwable)
        @JvmOverloads fun e(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.ERROR, tag, message, throwable)
        @JvmOverloads fun exception(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.ERROR, tag, message, throwable)
        @JvmOverloads fun logError(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.ERROR, tag, message, throwable)
        @JvmOverloads fun logException(tag: Any?, message: String?, throwable: Throwable? = null) = write(Log.ERROR, tag, message, throwable)
    }
}
