package app.bundle;

import j$.util.DesugarCollections;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.g0_2;
import org.apache.commons.compress.archivers.zip.s0_2;

/** Maps each stored archive entry name to its offset and size. */
public final class ZipEntryIndex {
    public final Map entries;

    public ZipEntryIndex(HashMap map) {
        // The index is read-only; callers cannot add or remove entries.
        this.entries = DesugarCollections.unmodifiableMap(map);
    }

    /**
     * Accepts only STORED entries (method 0), whose compressed size equals the data length. A
     * single compressed entry fails the whole index, and a repeated name keeps the last entry.
     */
    public static ZipEntryIndex readIndex(s0_2 zipFileCompat) throws IOException {
        Enumeration enumeration = Collections.enumeration(zipFileCompat.b);
        HashMap hashMap = new HashMap();
        while (enumeration.hasMoreElements()) {
            g0_2 zipArchiveEntry = (g0_2) enumeration.nextElement();
            if (zipArchiveEntry.b == 0) {
                hashMap.put(zipArchiveEntry.getName(), new long[]{zipArchiveEntry.l, zipArchiveEntry.getCompressedSize()});
            } else {
                throw new IOException("only STORED method supported");
            }
        }
        return new ZipEntryIndex(hashMap);
    }
}
