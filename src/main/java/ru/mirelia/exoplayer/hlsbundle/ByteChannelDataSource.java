package ru.mirelia.exoplayer.hlsbundle;

import java.io.IOException;

/**
 * The hlsbundle library's single-file channel data source; app/bundle/BundleDataSource fills its
 * role, and only its exception is used.
 */
public final class ByteChannelDataSource {
    private ByteChannelDataSource() {}

    /** A read or open failure of the channel. */
    public static final class ByteChannelDataSourceException extends IOException {
        public ByteChannelDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
