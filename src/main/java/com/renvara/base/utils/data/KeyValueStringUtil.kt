package com.renvara.base.utils.data

object KeyValueStringUtil {

    /**
     * Converts a Map<String,String> in this format:
     * key1=value1;key2=value2;...;keyN=valueN
     * @param keyValueMap the map with values
     * @return the string representation
     */
    fun toKeyValueString(keyValueMap: Map<String, String>): String {
        val builder = StringBuilder("")
        for ((key, value) in keyValueMap) {
            builder.append(key + "=" + value + ";")
        }
        // Drops the trailing ';', and an empty map yields "".
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }

    /**
     * Converts a string into a map<String,String> using the following format:
     * key1=value1;key2=value2;...;keyN=valueN
     * @param csvString the string to parse
     * @return a map with values
     */
    @JvmStatic
    fun parseKeyValueString(csvString: String): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        // The empty string gives an empty map. A pair without '=' makes keyValue[1] throw. Text
        // after a second '=' is dropped, and a repeated key keeps its last value.
        for (pair in csvString.split(";").filter { it.isNotEmpty() }) {
            val keyValue = pair.split("=")
            map.put(keyValue[0], keyValue[1])
        }
        return map
    }
}
