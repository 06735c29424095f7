package app.reader

import android.os.Handler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine's key-value cache (set_cache / get_cache), kept in memory and saved as JSON to
 * [file]. The file is read once when the cache is made; writes are saved on [handler]'s thread.
 */
class ReaderCache(private val file: File, private val gson: Gson, private val handler: Handler) {
    val values = ConcurrentHashMap<String, String?>()
    private val save = Runnable { save() }

    init {
        try {
            if (file.exists()) {
                val type = object : TypeToken<Map<String, String?>>() {}.type
                gson.fromJson<Map<String, String?>>(file.readText(), type)?.forEach { (k, v) -> if (v != null) values[k] = v }
            }
        } catch (e: Exception) {
        }
    }

    fun put(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
        handler.removeCallbacks(save)
        handler.post(save)
    }

    fun close() {
        handler.removeCallbacks(save)
        save()
    }

    private fun save() {
        try {
            file.writeText(gson.toJson(HashMap(values)))
        } catch (e: Exception) {
        }
    }
}
