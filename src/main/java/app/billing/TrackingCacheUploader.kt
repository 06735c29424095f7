/*
 * Uploads cached tracking events from the app's files directory, each stored as a
 * tracking_cache*.json file with an optional .jpg screenshot of the same base name. Each JSON file
 * is read line by line, parsed, and sent with its image as one multipart request. The pair is
 * deleted once the upload succeeds, or when the JSON proves empty, unreadable or invalid. A
 * non-success response leaves both files for a later call.
 */
package app.billing

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

class TrackingCacheUploader(private val owner: TrackingUtils) {
    suspend fun uploadCachedEvents() {
        val cacheDir = owner.context.filesDir
        // listFiles returns null when the directory cannot be listed, and then there is nothing to
        // upload.
        val files = cacheDir.listFiles() ?: return
        for (file in files) {
            val name = file.name
            if (name.startsWith("tracking_cache") && name.endsWith(".json")) {
                // read json text
                val json = try {
                    var text: String? = null
                    owner.context.openFileInput(name).use { stream ->
                        BufferedReader(InputStreamReader(stream)).use { reader ->
                            val sb = StringBuilder()
                            var line = reader.readLine()
                            while (line != null) {
                                sb.append(line).append("\n")
                                line = reader.readLine()
                            }
                            text = sb.toString()
                        }
                    }
                    text
                } catch (t: Throwable) {
                    null
                }

                // The screenshot path comes from swapping the extension, e.g.
                // tracking_cache_3.json becomes tracking_cache_3.jpg; replace changes every
                // ".json" occurrence in the name.
                val imageFile = File(cacheDir, name.replace(".json", ".jpg"))
                // A read error gives null and an empty file gives empty text, so the pair is
                // discarded rather than retried.
                if (json.isNullOrEmpty()) {
                    file.delete()
                    imageFile.delete()
                    continue
                }

                // Re-serializing through JSONObject checks that the text parses; invalid JSON
                // drops both files.
                val eventPart: MultipartBody.Part = try {
                    val obj = JSONObject(json)
                    val body = obj.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    MultipartBody.Part.createFormData("eventJson", null, body)
                } catch (e: JSONException) {
                    file.delete()
                    imageFile.delete()
                    continue
                }

                var imagePart: MultipartBody.Part? = null
                if (imageFile.exists()) {
                    // a missing or unreadable screenshot does not stop the event upload
                    runCatching {
                        val data = imageFile.readBytes()
                        if (data.isNotEmpty()) {
                            val reqBody = data.toRequestBody("image/jpeg".toMediaType())
                            imagePart = MultipartBody.Part.createFormData("image", "screenshot.jpg", reqBody)
                        }
                    }
                }

                val response = try {
                    owner.apiInterface.postEventWithImage(eventPart, imagePart)
                } catch (e: JSONException) {
                    file.delete()
                    imageFile.delete()
                    continue
                }
                // Only a successful response removes the cached pair; otherwise both files remain
                // for a later upload attempt.
                if (response.isSuccess) {
                    file.delete()
                    imageFile.delete()
                }
            }
        }
    }
}
