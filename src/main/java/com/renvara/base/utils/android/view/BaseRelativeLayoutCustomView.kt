package com.renvara.base.utils.android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Базовый класс кастомной View, расширяющей [RelativeLayout].
 *
 */
abstract class BaseRelativeLayoutCustomView @JvmOverloads constructor(context: Context,
                                                                      attrs: AttributeSet? = null,
                                                                      defStyleAttr: Int = 0,
                                                                      defStyleRes: Int = 0) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Ресурс вью, которое будет надуваться при наследовании дочернего класса.
     *
     * @return id ресурса вью(R.layout.name_of_layout).
     */
    protected abstract val resId: Int

    /**
     * This runs in the base constructor before subclass initializers, so resId must be a getter or
     * constant, and onInflated sees unset subclass fields.
     */
    init {
        this.inflateLayout()
    }

    /**
     * Отметить, что вью была надута. В этот момент можно проводить любые блоки объявления значений.
     */
    protected open fun onInflated() {}

    /**
     * Надуть вью здесь и там сделать всё, что нужно.
     */
    protected fun inflateLayout() {
        // A resId of 0 inflates nothing and skips onInflated.
        if (resId != 0) {
            // Passing this as root attaches the layout's views directly as children.
            inflate(context, resId, this)
            onInflated()
        }
    }

    /**
     * Обновить вью, если в этом появилась необходимость.
     */
    protected fun refresh() {
        this.invalidate()
        this.requestLayout()
    }

    protected fun redraw() = refresh()

    /**
     * Привязка вью.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Passes with zero width skip layoutChildren entirely.
        if (width > 0) {
            layoutChildren(changed, left, top, right, bottom)
        }
    }

    /**
     * Выполнить все необходимые операции, участвующие в процессе привязки.
     */
    protected abstract fun layoutChildren(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
}
