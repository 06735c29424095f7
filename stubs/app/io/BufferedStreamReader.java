// Stand-in for an SDK-internal type (a pooled-buffer stream reader) merged into app/injection/DispatchHandler.
package app.io;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class BufferedStreamReader extends InputStreamReader {
    public final ByteBuffer byteBuffer = ByteBuffer.wrap(BufferPools.shared.take());

    public BufferedStreamReader(InputStream stream, Charset charset) {
        super(stream, charset);
    }
}
