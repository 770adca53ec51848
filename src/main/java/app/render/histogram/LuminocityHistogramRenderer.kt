/*
 * Turns the raw interleaved histogram into a brightness histogram by averaging each bin's red,
 * green and blue counts and writing that one value into all three output arrays, then lets
 * adjustHiEndAverages override the result when an end bin dominates.
 */
package app.render.histogram

class LuminocityHistogramRenderer(listener: Listener) : BaseHistogramRenderer(listener) {
    override val name: String
        get() = "Luminocity Histogram Renderer"

    private fun storeBinAverage(bin: Int, r: Int, g: Int, b: Int) {
        val avg = simpleAverage(r, g, b)
        redHistogram[bin] = avg
        greenHistogram[bin] = avg
        blueHistogram[bin] = avg
    }

    override fun filterData() {
        val rawHistogram = this.rawHistogram!!
        var bottomHigh = 0
        var topHigh = 0
        var value = 0
        var i = 0
        var bin = 0
        var rBin = 0
        var gBin = 0

        // One pass over all 1024 entries, where i is the flat index, i / 4 the raw bin and i % 4
        // the channel.
        for (rawValue in rawHistogram) {
            // Raw bin 0 (i from 0 to 3) only sets bottomHigh and raw bin 255 (i from 1020 to 1023)
            // only sets topHigh, each from its first three counts.
            if (i < 4) {
                bottomHigh = simpleAverage(rawHistogram[0], rawHistogram[1], rawHistogram[2])
            } else if (i > rawHistogram.size - 4 - 1) {
                topHigh = simpleAverage(rawHistogram[rawHistogram.size - 4],
                        rawHistogram[rawHistogram.size - 4 + 1],
                        rawHistogram[rawHistogram.size - 4 + 2])
            } else {
                //get highest value for high-end detection
                if (rawValue > value) {
                    // The maximum is taken over every entry of raw bins 1 to 254, the fourth
                    // channel included.
                    value = rawValue
                }

                val component: Int = i % 4
                when(component) {
                    0 -> {
                        //store off R value
                        rBin = rawValue
                    }
                    1 -> {
                        //store off G value
                        gBin = rawValue
                    }
                    2 -> {
                        //B value completes the bin
                        storeBinAverage(bin, rBin, gBin, rawValue)
                        // bin starts at 0 while the first averaged raw bin is 1, so raw bin k
                        // lands at index k-1: raw bin 1 with counts 30, 60 and 90 stores 60 at
                        // index 0. Channel 3 matches no branch and is skipped.
                        bin++
                        rBin = 0
                        gBin = 0
                    }
                }
            }
            i++
        }

        // Runs after the arrays are filled, so a dominant end bin can replace them.
        adjustHiEndAverages(bottomHigh, topHigh, value)
     }
}
