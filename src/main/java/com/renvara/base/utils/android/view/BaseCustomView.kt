/*
 * Routes all redraws of a custom View through one method: redraw and refreshLayout both call
 * redrawThrottled, so overriding redrawThrottled changes both.
 */
package com.renvara.base.utils.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Базовый класс для написания своих View.
 *
 */
abstract class BaseCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Перерисовка 'вьюхи' по запросу.
     *
     */
    protected open fun redrawThrottled() {
        // invalidate schedules onDraw, while requestLayout also reruns measure and layout so that
        // size changes take effect.
        this.invalidate()
        this.requestLayout()
    }

    protected fun redraw() = redrawThrottled()

    protected open fun refreshLayout() = redrawThrottled()
}
