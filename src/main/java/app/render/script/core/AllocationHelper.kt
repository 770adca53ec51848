package app.render.script.core

import android.renderscript.Allocation
import android.renderscript.RenderScript

object AllocationHelper {

    /**
     * Same Type as the given allocation, so either can be copied into the other.
     */
    fun createAllocation(rs: RenderScript, like: Allocation): Allocation {
        return Allocation.createTyped(rs, like.type)
    }

    fun getWidth(allocation: Allocation): Int = allocation.type.x

    fun getHeight(allocation: Allocation): Int = allocation.type.y
}
