/*
 * Computes colour histograms of live frames and passes each frame on unchanged. render lazily
 * builds a RenderScript histogram intrinsic, and on every third call runs it, copies the counts
 * into rawHistogram, then calls the subclass's filterData to fill the red, green and blue arrays
 * before notifying the listener. Subclasses share simpleAverage and adjustHiEndAverages, which
 * collapse the arrays when one end bin dwarfs the rest. release frees the native objects, and a
 * later render rebuilds them but notifies no one.
 */
package app.render.histogram

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicHistogram
import android.renderscript.Type

import app.render.script.core.AllocationHelper
import app.render.script.core.RenderFilter

import com.renvara.base.utils.android.Logger

abstract class BaseHistogramRenderer(private var listener: Listener?) : RenderFilter {
    /**
     * Indexed by bin 0 to 255, rewritten in place by filterData and handed to the listener by
     * reference.
     */
    protected var redHistogram: IntArray = IntArray(256)
    protected var greenHistogram: IntArray = IntArray(256)
    protected var blueHistogram: IntArray = IntArray(256)
    // 256 bins with 4 interleaved channel counts each
    protected var rawHistogram: IntArray? = null
    /**
     * Advanced twice per render call, so the modulo test sees 1, 3, 5, 7, 9 and passes on calls 2,
     * 5, 8 and so on.
     */
    private var count: Long = 0
    private var tempRgb: Allocation? = null
    private var histogramScript: ScriptIntrinsicHistogram? = null
    private var intOut: Allocation? = null

    final override fun render(rs: RenderScript, input: Allocation, output: Allocation) {
        count++

        if (histogramScript == null) {
            // Keyed on histogramScript, so this setup runs on the first frame and again after
            // release.
            tempRgb = AllocationHelper.createAllocation(rs, input)
            histogramScript = ScriptIntrinsicHistogram.create(rs, Element.U8_4(rs))
            rawHistogram = IntArray(256 * 4)
            // 256 elements of four unsigned 32-bit counts; copyTo lays them out flat as r0, g0,
            // b0, a0, r1 and so on.
            intOut = Allocation.createTyped(rs, Type.Builder(rs, Element.U32_4(rs)).setX(256).create())
        }

        //every 3rd frame
        if (count++ % 3L == 0L) {
            // The intrinsic counts each channel of the four-byte input pixels into the 256 bins.
            histogramScript!!.setOutput(intOut)
            histogramScript!!.forEach(input)
            intOut!!.copyTo(rawHistogram)
            // filterData must rewrite the three arrays from rawHistogram before the listener reads
            // them.
            filterData()
            listener?.onHistogramsUpdated(redHistogram, greenHistogram, blueHistogram)
        }

        try {
            // A failed copy is logged and not rethrown, so render still returns normally.
            output.copyFrom(input)
        } catch (e: Exception) {
            Logger.error(this.javaClass.simpleName, "Failed to copy allocation from renderer $name", e)
        }
    }

    protected fun simpleAverage(r: Int, g: Int, b: Int) : Int {
        // Integer division truncates: (1, 1, 2) gives 1.
        return (r+g+b)/3
    }

    override fun release() {
        // Nulling the fields makes the next render rebuild them, but the listener is set only by
        // the constructor, so callbacks stop for good.
        histogramScript?.destroy()
        intOut?.destroy()
        tempRgb?.destroy()
        rawHistogram = null
        intOut = null
        histogramScript = null
        tempRgb = null
        listener = null
    }

    protected abstract fun filterData()

    protected fun adjustHiEndAverages(bottomHigh: Int, topHigh: Int, value: Int) {
        // Shadow case: when the first bin's average count exceeds 10,000 times the largest
        // interior count, such as bottomHigh 2,000,000 against value 150 (150 < 200), only bins 0
        // and 1 remain, holding 256 and 128.
        if (bottomHigh > 0 && value < (bottomHigh * 0.0001)) {
            for (i in 0..1) {
                val shadowAverage = (256/(i+1))
                redHistogram[i] = shadowAverage
                greenHistogram[i] = shadowAverage
                blueHistogram[i] = shadowAverage
            }

            for (i in 2..255) {
                redHistogram[i] = 0
                greenHistogram[i] = 0
                blueHistogram[i] = 0
            }
        } else if (topHigh > 0 && value < (topHigh * 0.0001)) {
            // This is tested only if the shadow case failed: bins 252 to 255 get 256/(256-i),
            // which is 64, 85, 128 and 256, and lower bins are cleared. If neither case holds, the
            // arrays stay as filterData left them.
            for (i in 252..255) {
                val highlightAverage = (256/((256 - i)))
                redHistogram[i] = highlightAverage
                greenHistogram[i] = highlightAverage
                blueHistogram[i] = highlightAverage
            }

            for (i in 0..251) {
                redHistogram[i] = 0
                greenHistogram[i] = 0
                blueHistogram[i] = 0
            }
        }
    }

    interface Listener {
        /**
         * Receives the renderer's own arrays, not copies, so their contents change on the next
         * update.
         */
        fun onHistogramsUpdated(red: IntArray, green: IntArray, blue: IntArray)
    }
}
