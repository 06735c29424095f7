/*
 * Streams an encrypted audio file to Media3 as plaintext. open reads a fixed header and an
 * encrypted control block, and checks the decrypted control against the header's. It then
 * positions both the file and an AesFlushingCipher, keyed with the header's nonce, at the
 * requested offset. read decrypts each chunk in place as it comes off disk, so it must follow
 * open.
 */
package com.zenvivex.mirelia.infrastructure.player.stream

import android.net.Uri

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.AesFlushingCipher
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

import java.io.EOFException
import java.io.IOException
import java.io.RandomAccessFile

import javax.crypto.Cipher

/** Supports reading data from an encrypted file  */
@OptIn(markerClass = [UnstableApi::class])
class CipherDataSource(
    private val secretKey: ByteArray,
    private val iv: ByteArray,
    private val newEncryption: Boolean,
) : DataSource {
    private var file: RandomAccessFile? = null
    private var uri: Uri? = null

    private var bytesRemaining: Long = 0
    private var cipher: AesFlushingCipher? = null

    /**
     * Transfer listeners are ignored, so none are notified of reads.
     */
    override fun addTransferListener(transferListener: TransferListener) {}

    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        file = RandomAccessFile(dataSpec.uri.path, "r")

        // read the header
        val headerBuffer = ByteArray(52)
        if (file!!.read(headerBuffer, 0, headerBuffer.size) == -1) {
            throw EOFException()
        }

        // read the control to check it against the header
        val audioStream = AudioStream.fromHeader(headerBuffer)
        val controlBuffer = ByteArray(48)
        if (file!!.read(controlBuffer, 0, controlBuffer.size) == -1) {
            throw EOFException()
        }

        val control: ByteArray
        try {
            control = AudioStream.decryptControl(
                secretKey, iv, controlBuffer, newEncryption
            )
        } catch (e: Exception) {
            throw IOException("Failed to read control from file")
        }
        // Rejects the file when decrypting its stored control with this key, iv and mode does not
        // reproduce the header's control.
        if (!control.contentEquals(audioStream.control)) {
            throw IOException("Control does not match the header")
        }

        // This is where the audio payload starts, after the header and control; dataSpec.position
        // counts from here, not from the file start.
        val fileOffset = file!!.filePointer

        // build decipher to read from here
        cipher = AesFlushingCipher(
            Cipher.DECRYPT_MODE,
            secretKey,
            audioStream.nonce,
            dataSpec.position
        )

        // The cipher above was built at dataSpec.position too, so its keystream lines up with this
        // seek: position 1000 with offset 100 reads file byte 1100.
        file!!.seek(fileOffset + dataSpec.position)
        var resultingBytesRemaining = dataSpec.length
        // An unset length (-1) means read to the end: file length 5100, offset 100 and position
        // 1000 give 4000.
        if (dataSpec.length == -1L) {
            resultingBytesRemaining = file!!.length() - fileOffset - dataSpec.position
        }

        bytesRemaining = resultingBytesRemaining

        // A position past the end of the payload makes the remainder negative.
        if (bytesRemaining < 0) {
            throw EOFException()
        }

        return bytesRemaining
    }

    @Throws(IOException::class)
    override fun close() {
        // The cipher is left as is; the next open replaces it.
        uri = null
        if (file != null) {
            file!!.close()
        }
        file = null
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        if (readLength == 0) {
            return 0
        } else if (bytesRemaining == 0L) {
            return C.RESULT_END_OF_INPUT
        }

        // Clamps to bytesRemaining so no read goes past the requested length.
        val bytesRead = file!!.read(
            buffer, offset, Math.min(bytesRemaining, readLength.toLong()).toInt()
        )
        if (bytesRead > 0) {
            bytesRemaining -= bytesRead.toLong()
        }

        // Decrypts exactly the bytes just read; the cipher tracks its own position, so reads must
        // run in order without skipping.
        cipher?.updateInPlace(buffer, offset, bytesRead)
        return bytesRead
    }

    override fun getUri(): Uri? = uri
}
