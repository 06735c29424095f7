/*
 * Streams media bytes from one of two backends, picked by the constructor and fixed in `mode`: a
 * channel opened from a `BundleChannelSource`, or a file in the app's assets. Each public method
 * switches on `mode` and runs the branch for that backend. Both branches follow the same order:
 * `open` positions the source and sets `bytesRemaining`, `read` uses that count up, and `close`
 * releases the source. `transferInitializing`, `transferStarted`, `bytesTransferred` and
 * `transferEnded` are reported along the way, so listeners of the `BaseDataSource` see every
 * transfer. Failures are wrapped in the checked exception type of the active backend.
 */
package app.bundle;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import androidx.media3.datasource.AssetDataSource.AssetDataSourceException;

import app.channel.ArchiveChannel;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import app.support.LogTags;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import ru.mirelia.exoplayer.hlsbundle.ByteChannelDataSource.ByteChannelDataSourceException;

public final class BundleDataSource extends BaseDataSource {
    /**
     * Values for `mode`; any value other than `bundleMode` runs the asset branch, since every
     * switch handles it as `default`.
     */
    private static final int bundleMode = 0;
    private static final int assetMode = 1;

    public final int mode;
    /**
     * `stream` and `source` swap roles by mode. In bundle mode `stream` holds the
     * `BundleChannelSource` and `source` the open `ArchiveChannel`. In asset mode `source` holds
     * the `AssetManager` and `stream` the open `InputStream`.
     */
    public Object stream;
    public boolean opened;
    /**
     * Bytes still to deliver before `read` reports end of input; in asset mode -1 means the length
     * is unknown.
     */
    public long bytesRemaining;
    public Uri uri;
    public AutoCloseable source;

    /**
     * Bundle mode keeps the channel factory in `stream`, and `source` stays null until `open`
     * creates a channel.
     */
    public BundleDataSource(BundleChannelSource source) {
        super(false);
        this.mode = bundleMode;
        this.stream = source;
    }

    /**
     * Asset mode keeps the `AssetManager` for the whole lifetime of this object, so `close` leaves
     * it in place and only drops the stream.
     */
    public BundleDataSource(Context context) {
        super(false);
        this.mode = assetMode;
        this.source = context.getAssets();
    }

    /**
     * Opens the source to read the specified data.
     *
     * @param dataSpec The requested data.
     * @return The number of bytes that can be read from the opened source, or -1 if unknown.
     */
    @Override
    public final long open(DataSpec dataSpec) throws AssetDataSourceException, ByteChannelDataSourceException {
        switch (this.mode) {
            case bundleMode:
                try {
                    this.uri = dataSpec.uri;
                    long position = dataSpec.position;

                    transferInitializing(dataSpec);

                    // A non-null channel means `close` was not called after the last `open`; this
                    // branch refuses to open a second channel over the first.
                    if (source != null) {
                        throw new IOException("previous channel not closed");
                    }

                    // Each `open` asks the factory for a fresh channel and seeks it straight to
                    // the requested byte.
                    this.source = (ArchiveChannel) ((BundleChannelSource) this.stream).open();
                    ((ArchiveChannel) this.source).position(position);

                    final long length = dataSpec.length;

                    // With no requested length, the count runs to the end of the channel; for
                    // example, size 1000 and position 300 give 700 bytes.
                    bytesRemaining = (length != -1)
                            ? length
                            : ((ArchiveChannel) this.source).size() - position;

                    // A position past the end gives a negative count, for example size 1000 and
                    // position 1200 give -200, and that is reported as an `EOFException`.
                    if (bytesRemaining < 0) {
                        throw new EOFException();
                    }

                } catch (IOException e) {
                    // Every I/O failure in this branch, the guard checks included, reaches the
                    // caller as a `ByteChannelDataSourceException`.
                    throw new ByteChannelDataSourceException(e);
                }

                opened = true;
                transferStarted(dataSpec);

                return this.bytesRemaining;
            default:
                try {
                    uri = dataSpec.uri;
                    final long position = dataSpec.position;
                    String uriPath = uri.getPath();

                    String path;
                    // Strips the prefix from the URI path to get a name relative to the assets
                    // root: "/android_asset/" is 15 characters long, so "/android_asset/a/b.ts"
                    // becomes "a/b.ts", and a bare leading slash is dropped the same way.
                    if (uriPath.startsWith("/android_asset/")) {
                        path = uriPath.substring(15);
                    } else if (uriPath.startsWith("/")) {
                        path = uriPath.substring(1);
                    } else {
                        path = uriPath;
                    }
                    transferInitializing(dataSpec);
                    // Unlike the bundle branch, nothing checks for a stream left open by an
                    // earlier `open`; the new stream simply replaces the reference.
                    stream = ((AssetManager) source).open(path, AssetManager.ACCESS_RANDOM);
                    long skipped = ((InputStream) stream).skip(position);

                    // `skip` may move fewer bytes than asked, which here means the position lies
                    // past the end of the asset, and that is reported with its own error code.
                    if (skipped < position) {
                        throw new AssetDataSourceException(null, 2008);
                    }
                    final long length = dataSpec.length;
                    if (length != -1) {
                        bytesRemaining = length;
                    } else {
                        // `available()` stands in for the remaining size. A result of
                        // `Integer.MAX_VALUE` is taken as unknown and stored as -1, which `read`
                        // treats as having no limit.
                        bytesRemaining = ((InputStream) stream).available();
                        if (bytesRemaining == Integer.MAX_VALUE) {
                            bytesRemaining = -1;
                        }
                    }
                } catch (AssetDataSourceException e) {
                    // Rethrown as is, so the out-of-range error above is not wrapped a second time
                    // by the general handler below.
                    throw e;
                } catch (IOException e) {
                    // A missing asset gets a separate error code from other I/O failures.
                    throw new AssetDataSourceException(e, (e instanceof FileNotFoundException) ? 2005 : 2000);
                }

                opened = true;
                transferStarted(dataSpec);

                return bytesRemaining;
        }
    }

    @Override
    public final Uri getUri() {
        switch (this.mode) {
            case bundleMode:
                return this.uri;
            default:
                return this.uri;
        }
    }

    @Override
    public final void close() throws AssetDataSourceException, ByteChannelDataSourceException {
        switch (this.mode) {
            case bundleMode:
                uri = null;
                try {
                    // The channel is closed before the `finally` clears it, so a failed close
                    // still leaves this object ready for a new `open`.
                    if (source != null) ((ArchiveChannel) source).close();
                } catch (IOException e) {
                    throw new ByteChannelDataSourceException(e);
                } finally {
                    source = null;
                    // `transferEnded` fires only for a source whose `open` completed, so calling
                    // `close` after a failed or missing `open` reports nothing.
                    if (opened) {
                        opened = false;
                        this.transferEnded();
                    }
                }
                break;

            default:
                uri = null;
                try {
                    // Only the stream is released; the `AssetManager` in `source` is kept for the
                    // next `open`.
                    if (stream != null) {
                        ((InputStream) this.stream).close();
                    }
                } catch (IOException e) {
                    throw new AssetDataSourceException(e, 2000);
                } finally {
                    this.stream = null;
                    if (opened) {
                        opened = false;
                        transferEnded();
                    }
                }
                break;
        }
    }


    @Override
    public final int read(byte[] buffer, int offset, int len) throws AssetDataSourceException,
            ByteChannelDataSourceException {
        int startOffset;

        switch (this.mode) {
            case bundleMode:
                startOffset = 0;
                // A zero-length request returns 0 at once, before the end-of-input check, as
                // `DataSource.read` requires.
                if (len == 0) {
                    return startOffset;
                }

                // After the counted bytes are used up, -1 signals end of input without touching
                // the channel.
                if (bytesRemaining == 0) {
                    return -1;
                }

                final int readLength;
                try {
                    if (source == null) {
                        throw new IOException("channel not opened");
                    }
                    // The buffer view is capped at `bytesRemaining`, so a read never passes the
                    // range set in `open`. For example, 50 bytes left and `len` 4096 reads at most
                    // 50.
                    readLength = ((ArchiveChannel) source).read(ByteBuffer.wrap(buffer, offset, (int) Math.min(bytesRemaining, len)));

                } catch (IOException e) {
                    throw new ByteChannelDataSourceException(e);
                }

                // A zero or negative result from the channel changes neither the counter nor the
                // transfer listeners, and is returned to the caller unchanged.
                if (readLength > 0) {
                    bytesRemaining -= readLength;
                    this.bytesTransferred(readLength);
                }
                startOffset = readLength;
                break;
            default:
                if (len == 0) {
                    return 0;
                } else if (bytesRemaining == 0) {
                    return -1;
                } else {
                    int bytesRead;
                    try {
                        int bytesToRead = len;
                        // -1 means the remaining length is unknown.
                        if (bytesRemaining != -1) {
                            // The cast to int cannot overflow, because the minimum is at most
                            // `len`, which is an int.
                            bytesToRead = (int) Math.min(bytesRemaining, len);
                        }
                        String logTag = LogTags.DEFAULT_TAG;
                        bytesRead = ((InputStream) stream).read(buffer, offset, bytesToRead);
                    } catch (IOException e) {
                        throw new AssetDataSourceException(e, 2000);
                    }
                    // End of stream is passed straight up, and nothing is counted.
                    if (bytesRead == -1) {
                        return -1;
                    } else {
                        // An unknown length stays -1 rather than going negative, so later calls
                        // keep reading until the stream itself ends.
                        if (bytesRemaining != -1) {
                            bytesRemaining -= bytesRead;
                        }
                        bytesTransferred(bytesRead);
                        return bytesRead;
                    }
                }
        }

        return startOffset;
    }
}
