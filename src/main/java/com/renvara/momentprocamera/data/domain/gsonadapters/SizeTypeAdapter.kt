/*
 * Serializes android.util.Size through Gson's streaming API as an object holding width and height,
 * and builds a new Size from such an object on read; JSON null maps to a null Size in both
 * directions.
 */
package com.renvara.momentprocamera.data.domain.gsonadapters

import android.util.Size
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Writes android.util.Size as {"width":w,"height":h} and reads it back.
 */
class SizeTypeAdapter : TypeAdapter<Size>() {

    override fun write(out: JsonWriter, value: Size?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject().name("width").value(value.width.toLong()).name("height").value(value.height.toLong()).endObject()
    }

    override fun read(reader: JsonReader): Size? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // A field missing from the object stays 0, so {"width":4} reads as Size(4, 0), and unknown
        // fields are skipped rather than failing the read.
        var width = 0
        var height = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "width" -> width = reader.nextInt()
                "height" -> height = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return Size(width, height)
    }
}
