package json

import com.google.gson.Gson

/** The app's one JSON mapper. */
object JsonMapper {
    @JvmStatic
    val mapper = Gson()

    @JvmStatic
    fun toJson(value: Any): String = mapper.toJson(value)
}
