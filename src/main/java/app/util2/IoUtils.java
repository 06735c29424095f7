/*
 * Stream helpers that close streams while ignoring IOException, and copy one stream into another.
 */
package app.util2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks and returns the total bytes written; for example, 2500 bytes read
     * as 1024, 1024 and 452 give 2500. When z is true, both streams are closed in finally, even if
     * a read or write throws.
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, boolean z) throws IOException {
        long count;
        byte[] buffer = new byte[1024];
        try {
            long total = 0;
            while (true) {
                int read = inputStream.read(buffer, 0, 1024);
                if (read == -1) {
                    return total;
                }
                // A read may return fewer than 1024 bytes, so the actual count is added and
                // written, not the buffer size.
                count = read;
                total += count;
                outputStream.write(buffer, 0, read);
            }
        } finally {
            if (z) {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
    }
}
