package app.io

import app.channel.ArchiveChannel
import java.io.RandomAccessFile
import java.nio.channels.SeekableByteChannel

/**
 * The plain (not decrypted) channel of an opened book file, read from its start: the header that
 * SubscriptionUtils.openEncryptedBook checks is read through it.
 */
class SeekableFileChannel(val file: RandomAccessFile) : ArchiveChannel, SeekableByteChannel by file.channel
