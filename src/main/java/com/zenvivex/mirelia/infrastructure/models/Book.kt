package com.zenvivex.mirelia.infrastructure.models

import app.bookmark.ProgressSyncManager
import app.billing.ConnectionState
import app.billing.ContentType
import app.billing.SubscriptionUtils
import app.billing.PreferenceStore
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.ui.MainActivity
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.launch

/**
 * Equality and hashing use only the id, so copies of the same book with different fields compare
 * equal.
 */
class Book : Serializable {
    @SerializedName("id")
    @JvmField var id = 0

    @SerializedName("title")
    @JvmField var title: String? = null

    @SerializedName("images")
    @JvmField var images: List<Image>? = null

    @SerializedName("authors")
    @JvmField var authors: List<Author>? = null

    /**
     * Plain text of up to two names whose role abbr is "author", followed by the others label when
     * the book has more than two authors.
     */
    fun getAuthorsString(context: Context): String {
        return getRoleNames(context, "author", false)
    }

    @SerializedName("description")
    private val description: String? = null

    @SerializedName("publish")
    val publish: String? = null

    @SerializedName("duration")
    val duration = 0
    @JvmName("durationNow") fun getDuration(): Int = duration

    @SerializedName("age_rating")
    val ageRating: AgeRating? = null

    @SerializedName("purchased")
    @JvmField var purchased = false

    // Unix ms timestamp; 0 means no temporary free period is active
    @SerializedName("free_period_end")
    private val freePeriodEnd = 0L

    @SerializedName("series_collections")
    val seriesCollections: List<Collection>? = null
    val collections: List<Collection>?
        get() = seriesCollections

    // Product classifier: "any", "ebooks", anything else counts as audiobooks. Read through [catalogType].
    @SerializedName("product_type")
    @JvmField val productType: String? = null

    // size of .m4b, used for the fallback M4B format
    @SerializedName("m4b_file_size")
    private val m4bFileSize = 0L

    @SerializedName("published")
    private var published = true

    // Formats the backend offers for download. When the list is empty,
    // [getDownloadableFormats] falls back to an M4B-only entry sized by `m4bFileSize`.
    @SerializedName("downloadable_formats")
    private var downloadableFormats: List<DownloadableFormat> = emptyList()
    val isPublished: Boolean
        get() = published
    /**
     * With the default of 0 this is always false.
     */
    val isFreePeriodActive: Boolean
        get() = freePeriodEnd > System.currentTimeMillis()
    @JvmName("isFreePeriodActiveNow") fun isFreePeriodActive(): Boolean = isFreePeriodActive

    // A book is free to play and download while its free period lasts.
    val isFree: Boolean
        get() = isFreePeriodActive
    @JvmName("isFreeNow") fun isFree(): Boolean = isFree

    fun getId(): Int {
        return id
    }

    fun setId(id: Int) {
        this.id = id
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    // The plain publisher name, shown when the book has no publisher role.
    val publisherName: String?
        get() = publish

    val descriptionText: String?
        /**
         * Beautify description variable which supposed to be in html.
         */
        get() = if (description != null) HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() else description

    fun getImages(): List<Image>? {
        return images
    }

    fun getAuthors(): List<Author>? {
        return authors
    }

    /** The first author, whose books the downloads screen's recommendations open. */
    val creator: Author? get() = authors?.firstOrNull()

    /**
     * Joins the names of authors whose role abbr equals roleAbbr, skipping authors with no role or
     * an empty name. It stops after two matches. With matching authors A, B and C the result is
     * "A, B " plus the others string.
     */
    fun getRoleNames(context: Context?, roleAbbr: String?, isLink: Boolean): String {
        val result = StringBuilder()
        if (authors == null || authors!!.isEmpty()) return result.toString()
        var added = 0
        for (author in authors!!) {
            val role = author.getRole() ?: continue
            if (roleAbbr == role.abbr) {
                val fullName = author.fullName
                if (fullName.isEmpty()) {
                    continue
                }
                if (result.isEmpty()) {
                    if (isLink) {
                        // Link form for id 7 named Ann Lee: <a href="author/7/Ann Lee">Ann
                        // Lee</a>.
                        result.append("<a href=\"author/").append(author.getId()).append("/")
                            .append(fullName).append("\">").append(fullName).append("</a>")
                    } else {
                        result.append(fullName)
                    }
                } else {
                    if (isLink) {
                        result.append(", ")
                            .append("<a href=\"author/").append(author.getId()).append("/")
                            .append(fullName).append("\">").append(fullName).append("</a>")
                    } else {
                        result.append(", ")
                            .append(fullName)
                    }
                }
                added++
            } else {
                continue
            }
            // This is checked only after a match. Context is read only once two names are in and
            // the list has more than two entries, of any role, so a null context works otherwise.
            if (added >= 2) {
                if (authors!!.size > 2) result.append(" ").append(context!!.getString(R.string.others))
                break
            }
        }
        return result.toString()
    }
    /**
     * File names are keyed by id. For id 42 they are 42.content, 42.content3, 42.bundle and
     * 42.contente.
     */
    val contentFileName: String
        get() = "$id.content"
    val content3FileName: String
        get() = "$id.content3"
    val bundleFileName: String
        get() = "$id.bundle"
    val contentEFileName: String
        get() = "$id.contente"
    val isPurchased: Boolean
        get() = purchased
    @JvmName("isPurchasedNow") fun isPurchased(): Boolean = purchased

    /**
     * Check whether user can listen (or read) this book.
     */
    fun isAvailableFor(user: User, configHelper: ConnectionState): Boolean {
        // && binds tighter than ||. True with an active subscription, with an anonymous session
        // while connected, or when purchased.
        return user.prefUtils.isSubscriptionActive || configHelper.connected && user.isAnonymousSession || purchased
    }

    /** A book that is neither free nor purchased: its files open only with access. */
    fun isProtected(): Boolean = !isFree && !purchased

    /** Access to a protected book's files, as SubscriptionUtils.canReadBook grants it. */
    fun checkAccess(context: Context, manager: ProgressSyncManager, prefUtils: PreferenceStore): Boolean =
        isDownloaded(context, manager, prefUtils) && prefUtils.isSubscriptionActive

    fun getCoverFile(context: ContextWrapper, manager: ProgressSyncManager, prefUtils: PreferenceStore): File {
        val dir: File = getDirectory(context, manager, prefUtils)
        return File(dir, "$id.cover")
    }

    fun getCardFile(context: ContextWrapper, manager: ProgressSyncManager, prefUtils: PreferenceStore): File {
        val dir: File = getDirectory(context, manager, prefUtils)
        return File(dir, "$id.card")
    }

    fun getNcoverFile(context: Context, manager: ProgressSyncManager, prefUtils: PreferenceStore): File {
        val dir: File = getDirectory(context, manager, prefUtils)
        return File(dir, "$id.ncover")
    }

    fun getTinyCoverFile(context: MainActivity, manager: ProgressSyncManager, prefUtils: PreferenceStore): File {
        val dir: File = getDirectory(context, manager, prefUtils)
        return File(dir, "$id.tinycover")
    }

    fun getChaptersFile(context: Context, manager: ProgressSyncManager, prefUtils: PreferenceStore): File {
        val dir: File = getDirectory(context, manager, prefUtils)
        return File(dir, "$id.chapters")
    }

    // 2 - downloaded
    fun getDownloadState(context: Context, manager: ProgressSyncManager, prefUtils: PreferenceStore): Int {
        // Values other than 2 are returned as stored.
        val downloadState: Int = manager.getStoredPageCount(id)
        if (downloadState == 2) {
            // The downloaded state only counts when a complete format file is on disk.
            if (!isDownloaded(context, manager, prefUtils)) return 0
        }
        return downloadState
    }

    fun isDownloaded(context: Context, manager: ProgressSyncManager, prefUtils: PreferenceStore): Boolean {
        return findDownloadedFormat(context, manager, prefUtils) != null
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Book) return false
        return id == other.id
    }

    /**
     * Folds the high 16 bits into the low ones and depends only on id, matching equals.
     */
    override fun hashCode(): Int {
        return id xor (id ushr 16)
    }

    class AgeRating : Serializable {
        @SerializedName("abbr")
        private val abbr: String? = null

        @SerializedName("name")
        @Suppress("unused")
        private val name: String? = null

        @SerializedName("age")
        val age = 0

        companion object {
            private const val serialVersionUID = -9077743130974645926L
        }
    }

    /**
     * One asset the backend offers for a book. `abbr` is the server-side format
     * identifier; `size` is in bytes.
     */
    class DownloadableFormat : Serializable {
        @SerializedName("abbr")
        var abbr: String? = null

        @SerializedName("size")
        var size: Long = 0

        // Used only in equals/hashCode.
        @SerializedName("last_mod")
        private var lastMod: Long = 0

        /**
         * Returns the known [Type] for this entry, or null for unknown server
         * values.
         */
        val type: Type?
            get() = Type.entries.find { t: Type -> t.abbr == abbr }

        /**
         * A null type clears abbr, so type then reads null and the file maps to the bundle name.
         */
        fun setType(type: Type?) {
            this.abbr = type?.abbr
        }

        // Enum holding available types of format
        enum class Type(
            // Server-provided identifier.
            val abbr: String
        ) : Serializable {
            M4B("m4b"), MP3("mp3"), HLS_BUNDLE("hls_bundle"), EPUB("epub");

            // The names the player's downloaded-media code uses for the same formats.
            companion object {
                @JvmField val MULTI_FILE_M4B = M4B
                @JvmField val MULTI_FILE_MP3 = MP3
                @JvmField val HLS = HLS_BUNDLE
            }
        }

        override fun equals(o: Any?): Boolean {
            if (o !is DownloadableFormat) return false
            // Compares all three fields, so the same format with a new size or last_mod is a
            // different entry.
            return o.abbr == abbr && o.size == size && o.lastMod == lastMod
        }

        override fun hashCode(): Int {
            var result = if (abbr != null) abbr.hashCode() else 0
            result = 31 * result + (size xor (size ushr 32)).toInt()
            result = 31 * result + (lastMod xor (lastMod ushr 32)).toInt()
            return result
        }

        companion object {
            private const val serialVersionUID = 5471189181608780498L
        }
    }

    /**
     * Resolve the on-disk file for the given format on this book — the
     * directory chosen by [getDirectory] plus the format's canonical filename
     * (`.content` for M4B, `.content3` for MP3, `.bundle` for HLS and unknown
     * formats, `.contente` for EPUB).
     */
    fun getFormatFile(
        format: DownloadableFormat,
        context: Context,
        manager: ProgressSyncManager,
        prefUtils: PreferenceStore
    ): File {
        val dir: File = getDirectory(context, manager, prefUtils)
        val fileName: String = when (format.type) {
            DownloadableFormat.Type.M4B -> contentFileName
            DownloadableFormat.Type.MP3 -> content3FileName
            DownloadableFormat.Type.HLS_BUNDLE -> bundleFileName
            DownloadableFormat.Type.EPUB -> contentEFileName
            null -> bundleFileName
        }
        return File(dir, fileName)
    }

    /**
     * Search order is the private folder from getDir(id), then every non-null external files dir.
     * For id 42 the book folder is "cont42" inside one of them.
     */
    fun getDirectory(context: Context, manager: ProgressSyncManager, prefUtils: PreferenceStore): File {
        val name = id.toString()
        var cacheDir: File? = context.getDir(name, 0)
        val dir = "cont$id"
        val state: Int = manager.getStoredPageCount(id)
        val dirs = ArrayList<File?>()
        dirs.add(cacheDir)
        dirs.addAll(context.getExternalFilesDirs(null).filterNotNull())
        if (state == 2) {
            // Choose the first folder that already holds a complete file of any format.
            val formats = getDownloadableFormats()
            val prefMap: MutableMap<String?, Long?> =
                LinkedHashMap<String?, Long?>()
            for (format in formats) {
                prefMap.put(
                    if (format.type == DownloadableFormat.Type.M4B)
                        this.contentFileName else if (format.type == DownloadableFormat.Type.MP3)
                        this.content3FileName else if (format.type == DownloadableFormat.Type.HLS_BUNDLE)
                        this.bundleFileName else if (format.type == DownloadableFormat.Type.EPUB)
                        this.contentEFileName else
                        this.bundleFileName, format.size
                )
            }
            for (cacheDir1 in dirs) {
                val directory = File(cacheDir1, dir)
                if (!directory.exists()) continue
                for (entry in prefMap.entries) {
                    val destFile = File(directory, entry.key)
                    // A size of 0 lets any existing file count as complete.
                    if (destFile.exists() && destFile.length() >= entry.value!!) return directory
                }
            }
        }
        // The book is not downloaded or no folder matched: use the saved downloads folder, else
        // the default external files dir.
        val folder =
            prefUtils.readValue(
                stringPreferencesKey("downloads_folder")
            ) as String?
        var folderFile: File? = if (folder != null) File(folder) else context.getExternalFilesDir(null)
        val directory = File(folderFile, dir)
        // If the folder can't be created, fall back to the private getDir folder itself, not a
        // cont subfolder inside it.
        if (!directory.exists()) if (!directory.mkdirs()) {
            return cacheDir!!
        }
        return directory
    }

    fun getDownloadableFormats(): List<DownloadableFormat> {
        // The fallback list is stored in the field, so it is built once and later calls return the
        // same list.
        if (downloadableFormats.isEmpty()) {
            val format = DownloadableFormat()
            format.setType(DownloadableFormat.Type.M4B)
            format.size = m4bFileSize
            downloadableFormats = listOf(format)
        }
        return downloadableFormats
    }

    /**
     * HLS_BUNDLE wins at once. Otherwise MP3 replaces a chosen M4B, and any other first entry is
     * kept: [M4B, MP3] gives MP3, [EPUB, MP3] gives EPUB. Never null, since the format list is
     * never empty.
     */
    val preferredFormat: DownloadableFormat?
        get() {
            var format: DownloadableFormat? = null
            for (f in getDownloadableFormats()) {
                if (DownloadableFormat.Type.HLS_BUNDLE == f.type) return f
                if (DownloadableFormat.Type.MP3 == f.type && (format == null || format.type == DownloadableFormat.Type.M4B)) {
                    format = f
                } else if (format == null) {
                    format = f
                }
            }
            return format
        }
    @JvmName("preferredFormatNow") fun getPreferredFormat(): DownloadableFormat? = preferredFormat

    // Audio formats offered for this book, and whether an e-book or HTML edition is offered.
    val audios: List<DownloadableFormat>
        get() = getDownloadableFormats().filter { it.type != null && it.type != DownloadableFormat.Type.EPUB }
    fun epubExists(): Boolean = getDownloadableFormats().any { it.type == DownloadableFormat.Type.EPUB }
    fun bookHtmlExists(): Boolean = getDownloadableFormats().any { it.abbr == "html" }

    /**
     * Content type of this book, resolved from [productType].
     */
    val catalogType: ContentType
        get() {
            if ("any" == productType) return ContentType.ANY
            if ("ebooks" == productType) return ContentType.EBOOKS
            return ContentType.AUDIOBOOKS
        }
    @JvmName("catalogTypeNow") fun getCatalogType(): ContentType = catalogType

    /**
     * Returns the first [DownloadableFormat] whose file is fully on disk, or null
     * if none or if the book isn't marked as downloaded.
     */
    fun findDownloadedFormat(
        context: Context,
        manager: ProgressSyncManager,
        prefUtils: PreferenceStore
    ): DownloadableFormat? {
        // Checking the stored state first avoids touching the disk for books not marked
        // downloaded.
        if (manager.getStoredPageCount(id) != 2) return null
        for (f in
            getDownloadableFormats()) {
            val fileName = when (f.type) {
                DownloadableFormat.Type.M4B -> this.contentFileName
                DownloadableFormat.Type.MP3 -> this.content3FileName
                DownloadableFormat.Type.HLS_BUNDLE -> this.bundleFileName
                DownloadableFormat.Type.EPUB -> this.contentEFileName
                null -> this.bundleFileName
            }
            val dir = getDirectory(context, manager, prefUtils)
            val file = File(dir, fileName)
            // Half-downloaded files have length < f.size so they're rejected.
            try {
                if (file.exists() && file.length() >= f.size) return f
            } catch (e: SecurityException) {
                // Not accessible; try the next format.
            }
        }
        return null
    }

    fun delete(context: Context, manager: ProgressSyncManager, prefUtils: PreferenceStore) {
        // Resolve the folder before resetting the state. With state 2 getDirectory finds the
        // folder holding the files; afterwards it would return the configured one.
        val dir: File = getDirectory(context, manager, prefUtils)
        SubscriptionUtils.deleteRecursively(dir)
        SubscriptionUtils.deleteRecursively(getCacheFile(context))
        // The state reset runs asynchronously in the manager's scope, so it may finish after the
        // broadcast is sent.
        manager.scope.launch { manager.setStoredPageCount(id, 0) }
        manager.saveSetting(id, 0)
        val intent = Intent("book_removed")
        intent.putExtra("id", id)
        // Receivers get the "book_removed" action with the book id in the "id" extra.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Removes the file of every downloadable format of this book.
     */
    fun deleteFiles(context: DownloadManager, manager: ProgressSyncManager, prefUtils: PreferenceStore) {
        // Unlike delete, this keeps the folder, the cache file and the stored state; only format
        // files are removed.
        for (format in getDownloadableFormats()) {
            val content: File = getFormatFile(format, context, manager, prefUtils)
            if (content.exists()) content.delete()
        }
    }

    fun deleteDownloadedFiles(context: DownloadManager, manager: ProgressSyncManager, prefUtils: PreferenceStore) =
        deleteFiles(context, manager, prefUtils)

    fun getCacheFile(context: Context): File {
        // The cache entry is named by the bare id, e.g. <cacheDir>/42.
        return File(context.cacheDir.path + File.separator + id)
    }

    fun toJson2(): String {
        return Gson().toJson(this)
    }

    // The form a book travels in as the "book" extra of an intent (read back with fromJson2).
    fun toExtra(): String = toJson2()
    fun toJson(): String = toJson2()

    companion object {
        private const val serialVersionUID = -2619335455376089892L

        /**
         * Parses a book from JSON; returns null when parsing fails.
         */
        fun fromJson2(json: String): Book? {
            return try {
                Gson().fromJson<Book?>(json, Book::class.java)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
