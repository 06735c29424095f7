// Stand-in for an SDK-internal type (a byte-buffer pool) merged into app/injection/DispatchHandler: keeps released buffers for reuse.
package app.io;

import java.util.ArrayDeque;

public final class BufferPools {
    public static final BufferPools shared = new BufferPools();
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public synchronized byte[] take() {
        byte[] bytes = free.poll();
        return bytes != null ? bytes : new byte[8192];
    }

    public synchronized void release(byte[] bytes) {
        free.push(bytes);
    }
}
