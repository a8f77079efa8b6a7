// Stand-in for the host's JSON helper, handed on to Gson.
package com.yy.mobile.util.json

import com.google.gson.Gson
import com.google.gson.JsonParser as GsonParser

object JsonParser {
    private val gson = Gson()

    /** The JSON array [json] as a list of [cls]; an empty list for null. */
    @JvmStatic fun <T> parseJsonList(json: String?, cls: Class<T>): MutableList<T> =
        if (json == null) mutableListOf() else GsonParser.parseString(json).asJsonArray.mapTo(mutableListOf()) { gson.fromJson(it, cls) }

    @JvmStatic fun toJson(obj: Any): String = gson.toJson(obj)
}
