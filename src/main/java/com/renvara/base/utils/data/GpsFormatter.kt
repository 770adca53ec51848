package com.renvara.base.utils.data

/**
 * GPS formatting utilities.
 */
object GpsFormatter {

    private val buffer = StringBuilder(20)

    /**
     * Converts the given value to EXIF format.
     *
     * @param latitudeOrLongitude latitude or longitude value
     * @return A String value
     */
    @Synchronized
    fun toExifRational(latitudeOrLongitude: Double): String {
        // The sign is dropped here, and latitudeRef or longitudeRef carries the hemisphere
        // instead.
        val absValue = Math.abs(latitudeOrLongitude)

        // degrees
        val degrees = absValue.toInt()
        // minutes
        val minutes = absValue * 60 - degrees * 60.0
        val min = minutes.toInt()
        // seconds
        val sec = minutes * 60 - min * 60.0

        // Example: 37.5125 gives minutes 30.75 and seconds 45, so the output is
        // "37/1,30/1,45000/1000", with seconds truncated to thousandths.
        buffer.setLength(0)
        buffer.append(degrees).append("/1,")
        buffer.append(min).append("/1,")
        buffer.append((sec * 1000).toInt()).append("/1000")
        return buffer.toString()
    }

    /**
     * Gets the latitude reference of a given latitude converted to EXIF format
     */
    fun latitudeRef(latitude: Double) = if (latitude < 0) "S" else "N"

    /**
     * Gets the longitude reference of a given longitude converted to EXIF format
     */
    fun longitudeRef(longitude: Double) = if (longitude < 0) "W" else "E"
}
