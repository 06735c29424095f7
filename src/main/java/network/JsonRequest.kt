package network

import java.net.URL

/**
 * A GET request for a JSON document at [url]; BookChaptersLoader (case 10) opens its connection.
 */
class JsonRequest(val url: URL) {
    companion object {
        fun urlOf(request: JsonRequest): URL = request.url
    }
}
