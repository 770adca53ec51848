/*
 * Splits the raw interleaved histogram into separate red, green and blue arrays. A first pass
 * finds the end-bin averages and the largest interior count, which adjustHiEndAverages then uses
 * to decide whether to collapse the arrays.
 */
package app.render.histogram

class RgbHistogramRenderer(listener: BaseHistogramRenderer.Listener) : BaseHistogramRenderer(listener) {
    override val name: String
        get() = "RGB Histogram Renderer"

    override fun filterData() {
        val rawHistogram = this.rawHistogram!!

        var i = 0
        var bottomHigh = 0
        var topHigh = 0
        var value = 0
        var r = 0
        var g = 0
        var b = 0

        //get high and low values for normalization
        for (rawValue in rawHistogram) {
            // Raw bin 0 sets bottomHigh, raw bin 255 sets topHigh, and the entries of raw bins 1
            // to 254 feed the maximum in value.
            if (i < 4) {
                bottomHigh = simpleAverage(rawHistogram[0], rawHistogram[1], rawHistogram[2])
            } else if (i > rawHistogram.size - 4 - 1) {
                topHigh = simpleAverage(rawHistogram[rawHistogram.size - 4],
                        rawHistogram[rawHistogram.size - 4 + 1],
                        rawHistogram[rawHistogram.size - 4 + 2])
            } else {
                if (rawValue > value) {
                    value = rawValue
                }
            }
            i++
        }

        //loop through the histogram and pull out the components
        i = 0
        // r, g and b each advance once per raw bin from 1 to 254, so raw bin k goes to index k-1
        // of its channel: flat index 4 (raw bin 1, red) fills redHistogram[0].
        for (binValue in rawHistogram) {

            if (i >= 4 && i <= rawHistogram.size - 4 - 1) {

                //get highest value for high-end detection
                if (binValue > value) {
                    value = binValue
                }

                // Channel 3 has no branch, so the fourth count of each bin is ignored.
                val j = i % 4

                when(j) {
                    0 -> {
                        redHistogram[r++] = binValue
                    }
                    1 -> {
                        greenHistogram[g++] = binValue
                    }
                    2 -> {
                        blueHistogram[b++] = binValue
                    }
                }
            }

            i++
        }

        // value is the interior maximum over all four channels, compared here against the end-bin
        // averages.
        adjustHiEndAverages(bottomHigh, topHigh, value)
    }
}
