package app.reader

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.AesFlushingCipher
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.ClosedChannelException
import java.nio.channels.NonWritableChannelException
import java.nio.channels.SeekableByteChannel
import javax.crypto.Cipher

/**
 * Reads a downloaded book as the download stored it: a 52-byte header and a 48-byte key block,
 * then the file's bytes encrypted with the book key and the header's nonce. Reads are decrypted
 * at their position, so a zip reader can seek freely in the plain file.
 */
@OptIn(markerClass = [UnstableApi::class])
class ArchiveChannel(file: File, private val key: ByteArray, private val nonce: Long) : SeekableByteChannel {
    private val raf = RandomAccessFile(file, "r")
    private var position = 0L
    private var open = true

    override fun read(dst: ByteBuffer): Int {
        if (!open) throw ClosedChannelException()
        val left = size() - position
        if (left <= 0) return -1
        val count = minOf(dst.remaining().toLong(), left).toInt()
        val buffer = ByteArray(count)
        raf.seek(DATA_OFFSET + position)
        raf.readFully(buffer)
        AesFlushingCipher(Cipher.DECRYPT_MODE, key, nonce, position).updateInPlace(buffer, 0, count)
        dst.put(buffer)
        position += count
        return count
    }

    override fun write(src: ByteBuffer): Int = throw NonWritableChannelException()

    override fun position(): Long = position

    override fun position(newPosition: Long): SeekableByteChannel {
        if (newPosition < 0) throw IllegalArgumentException("negative position")
        position = newPosition
        return this
    }

    override fun size(): Long = maxOf(raf.length() - DATA_OFFSET, 0L)

    override fun truncate(size: Long): SeekableByteChannel = throw NonWritableChannelException()

    override fun isOpen(): Boolean = open

    @Throws(IOException::class)
    override fun close() {
        open = false
        raf.close()
    }

    companion object {
        const val DATA_OFFSET = 100L
    }
}
