/*
 * Holds a book's chapter list and answers lookups either by list index or by playback position. It
 * can also turn itself into a Gson JSON string and back.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class ChaptersListResponse : RemoteResponse() {

    @SerializedName("chapters")
    var chapters: List<Chapter>? = null
        private set

    /**
     * Returns null instead of throwing when the list is missing or the index is outside 0 until
     * size.
     */
    fun getChapter(i: Int): Chapter? {
        chapters?.let { inner ->
            val chap = inner.takeIf { it.isNotEmpty() && i >= 0 && i < it.size }?.get(i)
            return chap
        }
        return null
    }

    fun findChapterIndex(bookPosition: Long): Int {
        var index = -1

        // A null or empty list yields -1, and a single chapter yields 0 because the loop below
        // never runs.
        if (chapters == null || chapters!!.isEmpty()) {
            return index
        }

        val listIterator = chapters!!.listIterator()
        var prevChapter: Chapter? = listIterator.next()
        val listEnd = chapters!!.size
        index = 0

        for (i in 1 until listEnd) {
            // We need to keep current chapter until we reach chapter whose duration > position.
            // Then the current chapter holds the right value.
            val chapter = chapters!![i]
            // Example: with chapter durations 0, 60000 and 120000 and position 90000, the test
            // fails at i=1 and holds at i=2, so 1 is returned. Position 150000 never matches and
            // returns the last index, 2. Each test parses the timecodes again.
            if (chapter.duration > bookPosition && prevChapter!!.duration <= bookPosition) {
                index = i - 1
                break
            }
            prevChapter = chapter
            index = i
        }

        return index
    }

    fun getChapterCount(): Int {
        return chapters?.size ?: 0
    }

    fun toJson3(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        private const val serialVersionUID = -4382902590684807634L

        /**
         * Any failure, including malformed JSON, is caught and returned as null.
         */
        fun fromJson3(json: String): ChaptersListResponse? {
            val gson = Gson()
            var result: ChaptersListResponse?
            try {
                result = gson.fromJson(json, ChaptersListResponse::class.java)
            } catch (t: Throwable) {
                result = null;
            }
            return result
        }
    }
}
