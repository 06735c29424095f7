/*
 * Serves a single file out of a stored archive by reading its byte range straight from a shared
 * channel. `open` takes the file name from the last path segment of the URI, looks up its offset
 * and size in a `ZipEntryIndex` loaded from `indexSource`, and seeks a fresh channel from
 * `bundleSource` to that offset plus the requested position. `read` then takes bytes from the
 * channel until `bytesRemaining` runs out, and `close` releases the channel and clears the
 * per-file state. Every I/O failure comes out as `HlsBundleDataSourceException`.
 */
package app.bundle;

import android.net.Uri;


import app.channel.ArchiveChannel;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import ru.mirelia.exoplayer.hlsbundle.HlsBundleByteChannelDataSource.HlsBundleDataSourceException;

public final class HlsBundleDataSource extends BaseDataSource {
    public final BundleChannelSource bundleSource;
    public final BundleChannelSource indexSource;
    public boolean opened;
    public String entryName;
    public Uri uri;
    public long bytesRemaining;
    public long[] offsetLength;
    public ArchiveChannel channel;

    public HlsBundleDataSource(BundleChannelSource bundleSource, BundleChannelSource indexSource) {
        super(false);
        this.indexSource = indexSource;
        this.bundleSource = bundleSource;
    }

    @Override
    public final long open(DataSpec dataSpec) throws HlsBundleDataSourceException {
        try {
            final Uri uri = dataSpec.uri;
            final long index = dataSpec.position;
            final String path = uri.getPath();
            // Only the final path segment is used as the lookup key; for example,
            // "/video/seg_3.ts" looks up "seg_3.ts", so files with the same name in different
            // directories map to the same entry.
            final File f = new File(path);
            this.entryName = f.getName();

            this.uri = dataSpec.uri;

            transferInitializing(dataSpec);

            // This check comes after `transferInitializing`, so a source whose last `open` was
            // never closed fails here before any new channel is made.
            if (channel != null) {
                throw new IOException("previous channel not closed");
            }

            channel = (ArchiveChannel) bundleSource.open();

            if (channel == null) {
                throw new IOException("channel open error");
            }
            // The index is asked for again on every `open`; whether it is cached is left to
            // `indexSource`.
            final ZipEntryIndex index_ = (ZipEntryIndex) indexSource.loadIndex();

            // Each value is `{dataOffset, size}` for one stored entry, as built by
            // `ZipEntryIndex.readIndex`.
            offsetLength = (long[]) index_.entries.get(entryName);

            if (offsetLength == null) {
                throw new IOException("file " + entryName + " not found in channel " + channel);
            }

            // Seeks to the absolute archive offset: with an entry at offset 4096 and a request at
            // position 200, the channel moves to 4296.
            channel.position(offsetLength[0] + index);
            final long length = dataSpec.length;

            // Without a requested length, the count runs to the end of the entry; for example, an
            // entry of size 1000 read from position 200 leaves 800. A requested length is used as
            // given and is not checked against the entry size.
            bytesRemaining = (length != -1)
                    ? length
                    : offsetLength[1] - index;

            // A position beyond the entry size makes the count negative, and that is reported as
            // end of file.
            if (bytesRemaining < 0) {
                throw new EOFException();
            }

        } catch (IOException e) {
            throw new HlsBundleDataSourceException(e);
        }

        // Reached only after every step above succeeds, so a failed `open` leaves `opened` false
        // and `close` then skips `transferEnded`.
        opened = true;
        transferStarted(dataSpec);

        return this.bytesRemaining;
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final void close() throws HlsBundleDataSourceException {
        uri = null;
        try {
            entryName = null;
            offsetLength = null;
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            throw new HlsBundleDataSourceException(e);
        } finally {
            channel = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws HlsBundleDataSourceException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        }

        final int read;
        try {
            // Both guards catch a `read` without a successful `open`, or after `close` has cleared
            // the state.
            if (offsetLength == null) {
                throw new IOException("unknown offsetLength for file " + entryName + " in channel " + channel);
            }

            if (channel == null) {
                throw new IOException("channel not opened");
            }

            // The read is capped at `bytesRemaining`, so it never runs from one entry into the
            // next entry's bytes. The int cast is safe because the minimum is at most
            // `readLength`.
            read = channel.read(ByteBuffer.wrap(buffer, offset, (int) Math.min(bytesRemaining, readLength)));

        } catch (IOException e) {
            throw new HlsBundleDataSourceException(e);
        }

        // A zero or -1 result from the channel is returned without changing the count.
        if (read > 0) {
            bytesRemaining -= read;
            bytesTransferred(read);
        }

        return read;
    }
}
