package app.math

/*
    Keeps track of average values using wrapping add and subtract.
 */
class RollingAverage(private val capacity: Int) {
    private val samples = DoubleArray(capacity, { 0.0 })
    private var index = 0
    private var sum = 0.0

    /**
     * Divides by capacity, not by samples added, so unfilled zero slots pull it down: capacity 4
     * after one add of 8 gives 2.0.
     */
    val average: Double
        get() = sum / capacity

    fun add(value: Double) {
        // Subtracting the overwritten sample keeps sum equal to the total of all slots.
        sum -= samples[index]
        samples[index] = value
        sum += value

        index += 1

        if (index == capacity) {
            index = 0
        }
    }
}
