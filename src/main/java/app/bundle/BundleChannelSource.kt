package app.bundle

import androidx.media3.datasource.DataSource
import app.channel.ArchiveChannel
import app.channel.CipherFileChannel
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicReference
import org.apache.commons.compress.archivers.zip.ZipFile

/** The key and the nonce that a downloaded book file is encrypted with. */
class CipherParams(val key: ByteArray, val nonce: Long)

/**
 * Opens the decrypted view of a downloaded book file (after its header of [headerSize] bytes); for
 * an HLS bundle it also builds, once, the index of the stored archive inside it. The data source
 * factories hand it to the bundle data sources.
 */
class BundleChannelSource(
    private val file: File,
    private val params: CipherParams,
    private val headerSize: Long = 100L,
) {
    private val index = AtomicReference<ZipEntryIndex?>()

    @Throws(IOException::class)
    fun open(): ArchiveChannel = CipherFileChannel(RandomAccessFile(file, "r"), params.key, params.nonce, headerSize)

    @Throws(IOException::class)
    fun loadIndex(): ZipEntryIndex {
        index.get()?.let { return it }
        val built = ZipFile(open()).use { ZipEntryIndex.readIndex(it) }
        index.compareAndSet(null, built)
        return index.get()!!
    }

    /** Sources over the entries of the stored HLS bundle, each found by its last path segment. */
    fun hlsBundleFactory(): DataSource.Factory = DataSource.Factory { HlsBundleDataSource(this, this) }

    /** Sources over the whole decrypted file (m4b, mp3). */
    fun fileFactory(): DataSource.Factory = DataSource.Factory { BundleDataSource(this) }
}
