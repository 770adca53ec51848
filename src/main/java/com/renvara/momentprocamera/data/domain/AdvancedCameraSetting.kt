/*
 * Holds one camera setting's current value, mode and range; settings named "S" and "ISO" also keep
 * an ascending list of whole-number stops that replaces the continuous range. limitRange narrows
 * the bounds, and for a listed setting it trims the list itself. onFPSRate rebuilds the shutter
 * lists from a frame rate and then reapplies the current bounds. The index lookups and
 * minValue()/maxValue() read the trimmed lists, so any range change alters which stops they can
 * return.
 */
package com.renvara.momentprocamera.data.domain

import com.renvara.base.utils.android.Logger

data class AdvancedCameraSetting(val name: String,
                                 val description: String,
                                 var minValue: Float = 0.0f,
                                 var maxValue: Float = 1.0f,
                                 val affectsExposure: Boolean = false) {

    /**
     * Last frame rate given to onFPSRate; stays 0 until that is called.
     */
    private var fpsValue: Int = 0
    private var shutterSpeedCustomVideoValues: Array<Int> = DEFAULT_SS_CUSTOM_VALUES
    private var shutterSpeedCustomValues: Array<Int> = DEFAULT_SS_CUSTOM_VALUES
    private var isoCustomValues: Array<Int> = arrayOf(20, 50, 100, 200, 340, 520, 740, 1000, 1300, 1640, 2000, 3200)
    /**
     * Assignment does not clamp; abideByRange brings the value back inside the bounds.
     */
    var value: Float = 0.0f

    var mode: CameraSettingMode = CameraSettingMode.AUTO

    companion object {
        private val DEFAULT_SS_CUSTOM_VALUES = arrayOf(4, 10, 24, 56, 128, 320, 770, 1840, 4360, 8150, 11500)
        /**
         * Each entry is multiplied by the frame rate and truncated; at 30 fps, 1.25 gives 37 and
         * 479 gives 14370.
         */
        private val SS_CUSTOM_VIDEO_MULTILPIER = arrayOf(1f, 1.25f, 1.6f, 2f, 2.5f, 4f, 5f, 8f, 10f, 13f, 32f, 77f, 182f, 340f, 479f)
    }

    fun abideByRange(considerFps: Boolean) {
        // With considerFps the frame rate replaces minValue as the floor, so value 20 at 30 fps
        // becomes 30; the ceiling is always the maxValue field.
        val minimumValue = if (considerFps) this.fpsValue.toFloat() else this.minValue
        if (this.value < minimumValue) {
            this.value = minimumValue
        }
        if (this.value > this.maxValue) {
            this.value = this.maxValue
        }
    }

    fun closerCurrentDiscreteValue():Int{
        val closerValueIndex = this.closerSanitizedDiscreteValueIndex()
        // Needs a setting named S or ISO, since other names make customValues() null and the !!
        // throws.
        return this.customValues()!![closerValueIndex]
    }

    // Index of the first value that is closer to the target than its successor; falls back to the last index.
    fun closerDiscreteValueIndex(target: Float): Int {
        val customValues = this.customValues()
        try {
            customValues?.let {
                // Takes the first stop closer to the target than its successor; for ISO target
                // 180, 20, 50 and 100 lose to their successors and 200 wins, giving index 3.
                return it.indexOf(it.first { number -> Math.abs(target - number) < Math.abs(target - it[it.indexOf(number) + 1]) })
            } ?: throw NullPointerException()
        }
        catch(error: Exception){
            // Testing the last stop reads one past the end and throws, and an empty list throws
            // from first(), so both cases land here with size - 1.
            customValues?.let {
                return it.size - 1
            }  ?: throw NullPointerException()

        }
    }

    fun customValues(video: Boolean = false): Array<Int>? {
        return when (name) {
            "S" -> {
                // Only the video flag reaches the frame-rate list; every lookup in this class
                // calls without it and reads the photo list.
                if (video) shutterSpeedCustomVideoValues else shutterSpeedCustomValues
            }
            "ISO" -> {
                isoCustomValues
            }
            else -> null
        }
    }

    // Index of the largest value not above the target; falls back to the last index.
    fun floorDiscreteValueIndex(target: Float): Int {
        val customValues = this.customValues()
        try {
            customValues?.let {
                val numbersUnderTarget = ArrayList<Int>()
                for (number in it) {
                    if (number <= target) {
                        numbersUnderTarget.add(number)
                    }
                }
                // On the default shutter list, target 100 keeps 4, 10, 24 and 56, giving index 3;
                // a target below every stop leaves nothing, last() throws, and the catch returns
                // the last index.
                return it.indexOf(numbersUnderTarget.last())
            } ?: throw NullPointerException()
        }
        catch(error: Exception){
            customValues?.let {
                return it.size - 1
            }  ?: throw NullPointerException()

        }
    }

    private fun closerSanitizedDiscreteValueIndex(): Int {
        val currentValueIndex = this.closerDiscreteValueIndex(this.value)
        val finalIndex = when {
            // Clamps the -1 that an empty list yields to 0.
            currentValueIndex >= this.customValues()!!.size -> this.customValues()!!.size - 1
            currentValueIndex < 0 -> 0
            else -> currentValueIndex
        }

        return finalIndex
    }

    fun isAuto(): Boolean {
        return CameraSettingMode.AUTO == this.mode
    }

    fun isCustom(): Boolean {
        return this.customValues() != null
    }

    private fun isInverted(): Boolean {
        // For an inverted range, limitRealRange widens the bounds outward instead of narrowing
        // them.
        return this.minValue > this.maxValue
    }

    private fun limitDiscreteRange(lowerBound: Float,upperBound:Float){
            this.customValues()?.let {
                val newValues = ArrayList<Int>()
                // Drops leading stops below lowerBound; once one is kept, every later stop is
                // kept, which relies on ascending order.
                it.forEachIndexed { _, t ->
                    if (newValues.isNotEmpty()){
                        newValues.add(t)
                    }
                    else if (!(t < lowerBound)) {
                        newValues.add(t)
                    }
                }
                this.setCustomValue(newValues.toList())
                val currentValues = this.customValues()!!
                var inferiorValuesRemoved = emptyList<Int>()
                // Scans from the end for the last stop not above upperBound and keeps the prefix
                // up to it; ISO with (100, 1500) ends as 100 through 1300.
                for (i in currentValues.lastIndex downTo 0){
                    if (!(currentValues[i] > upperBound)){
                        inferiorValuesRemoved = currentValues.take(i+1)
                        break
                    }
                }
                this.setCustomValue(inferiorValuesRemoved)
                // Only ISO copies the trimmed ends back into the bound fields; S keeps the bounds
                // passed to limitRange.
                if (this.name == "ISO"){
                    this.minValue = this.isoCustomValues[0].toFloat()
                    this.maxValue = this.isoCustomValues[this.isoCustomValues.size - 1].toFloat()
                }
            }

    }

    /**
     * For S only the photo list is replaced, so trimming never touches the frame-rate list.
     */
    private fun setCustomValue(values: List<Int>){
        when(this.name){
            "S" -> this.shutterSpeedCustomValues = values.toTypedArray()
            "ISO" -> this.isoCustomValues = values.toTypedArray()
        }
    }

    private fun limitRealRange(minValue: Float,maxValue: Float)
    {
        // limitRange has already stored these same bounds in the fields, so the comparisons here
        // find them equal.
        if (this.isInverted()) {
            if (this.minValue > minValue){
                this.minValue = minValue
            }
            if (this.maxValue < maxValue){
                this.maxValue = maxValue
            }
        }
        else{
            if (this.minValue < minValue){
                this.minValue = minValue
            }
            if (this.maxValue > maxValue){
                this.maxValue = maxValue
            }
        }
    }

    fun limitRange(minValue: Float,maxValue: Float){
        Logger.g.d(
            AdvancedCameraSetting::class.java.simpleName,
            "Limiting setting ${this.name} range to (${minValue}, ${maxValue})"
        )
        this.minValue = minValue
        this.maxValue = maxValue
        if (this.isCustom()) {
            this.limitDiscreteRange(minValue,maxValue)
        } else {
            this.limitRealRange(minValue,maxValue)
        }
    }

    fun maxValue(): Float {
        // For listed settings the bound is the last remaining stop, not the field.
        return if (this.isCustom()) this.customValues()!!.last().toFloat() else this.maxValue
    }

    fun minValue(): Float {
        return if (this.isCustom()) this.customValues()!!.first().toFloat() else this.minValue
    }

    fun onFPSRate(fpsValue: Int) {
        Logger.g.d(
            AdvancedCameraSetting::class.java.simpleName,
            "Limiting setting ${this.name} range to cause fps change to $fpsValue"
        )
        this.fpsValue = fpsValue
        val videoValues = ArrayList<Int>()
        SS_CUSTOM_VIDEO_MULTILPIER.forEach {
            videoValues.add((it * fpsValue).toInt())
        }
        // Resets the photo list before re-limiting so each frame-rate change trims the defaults
        // afresh instead of an already trimmed list.
        this.shutterSpeedCustomValues = DEFAULT_SS_CUSTOM_VALUES
        this.shutterSpeedCustomVideoValues = videoValues.toTypedArray()
        this.limitRange(this.minValue,this.maxValue)
    }

    fun step(): Float {
        // Increment per setting name; any other name steps by 1.
        return when(this.name){
            "EV" -> 0.5f
            "F" -> 0.1f
            "WB" -> 200f
            else -> 1.0f
        }
    }

    override fun toString(): String {
        // Starts with a newline and leaves out the name.
        return "\n" +
                "AdvancedCameraSetting(description:$description, minValue:$minValue, maxValue:$maxValue) -> " +
                "(mode=$mode,value=$value)"
    }
}
