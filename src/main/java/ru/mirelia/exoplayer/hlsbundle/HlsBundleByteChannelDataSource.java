package ru.mirelia.exoplayer.hlsbundle;

import java.io.IOException;

/**
 * The hlsbundle library's data source over one entry of a stored HLS bundle;
 * app/bundle/HlsBundleDataSource fills its role, and only its exception is used.
 */
public final class HlsBundleByteChannelDataSource {
    private HlsBundleByteChannelDataSource() {}

    /** A read or open failure of a bundle entry. */
    public static final class HlsBundleDataSourceException extends IOException {
        public HlsBundleDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
