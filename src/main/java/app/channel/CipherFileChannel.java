package app.channel;

import androidx.media3.datasource.AesFlushingCipher;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonWritableChannelException;

import javax.crypto.Cipher;

/**
 * Read-only channel over a book file that DownloadManager stored: a header of headerSize bytes,
 * then the downloaded bytes AES-CTR encrypted (media3's AesFlushingCipher) with the book key and
 * the header's nonce, the cipher offset being the position in the downloaded data. Positions and
 * size are those of the decrypted data.
 */
public final class CipherFileChannel implements ArchiveChannel {
    private final RandomAccessFile file;
    private final FileChannel channel;
    private final byte[] key;
    private final long nonce;
    private final long headerSize;
    private long position;
    private AesFlushingCipher cipher;

    public CipherFileChannel(RandomAccessFile file, byte[] key, long nonce, long headerSize) {
        this.file = file;
        this.channel = file.getChannel();
        this.key = key;
        this.nonce = nonce;
        this.headerSize = headerSize;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        if (!channel.isOpen()) throw new ClosedChannelException();
        int length = (int) Math.min(dst.remaining(), size() - position);
        if (length <= 0) return dst.remaining() == 0 ? 0 : -1;
        byte[] data = new byte[length];
        int read = channel.read(ByteBuffer.wrap(data), headerSize + position);
        if (read <= 0) return -1;
        // A new cipher is set up after every seek, at the position in the encrypted stream.
        if (cipher == null) cipher = new AesFlushingCipher(Cipher.DECRYPT_MODE, key, nonce, position);
        cipher.updateInPlace(data, 0, read);
        dst.put(data, 0, read);
        position += read;
        return read;
    }

    @Override
    public int write(ByteBuffer src) {
        throw new NonWritableChannelException();
    }

    @Override
    public long position() {
        return position;
    }

    @Override
    public CipherFileChannel position(long newPosition) {
        if (newPosition != position) {
            position = newPosition;
            cipher = null;
        }
        return this;
    }

    @Override
    public long size() throws IOException {
        return Math.max(0L, channel.size() - headerSize);
    }

    @Override
    public CipherFileChannel truncate(long size) {
        throw new NonWritableChannelException();
    }

    @Override
    public boolean isOpen() {
        return channel.isOpen();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    @Override
    public String toString() {
        return "CipherFileChannel(" + file + ")";
    }
}
