/*
 * Scans every entry of a zip archive and records, for each one, where its raw bytes start and how
 * many there are, so readers can seek into the archive file directly without decompressing. Only
 * entries stored without compression qualify; a single compressed entry fails the whole scan.
 */
package app.bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/** Maps each stored archive entry name to its offset and size. */
public final class ZipEntryIndex {
    public final Map entries;

    public ZipEntryIndex(HashMap map) {
        // The map is wrapped in a read-only view, so callers can look up entries but cannot change
        // them through `entries`.
        this.entries = Collections.unmodifiableMap(map);
    }

    public static ZipEntryIndex readIndex(ZipFile zipFileCompat) throws IOException {
        Enumeration enumeration = zipFileCompat.getEntries();
        HashMap hashMap = new HashMap();
        while (enumeration.hasMoreElements()) {
            ZipArchiveEntry zipArchiveEntry = (ZipArchiveEntry) enumeration.nextElement();
            // Method 0 is STORED, so the compressed size equals the plain size and the data offset
            // points straight at the file's bytes. If two entries share a name, the later one
            // replaces the earlier.
            if (zipArchiveEntry.getMethod() == 0) {
                hashMap.put(zipArchiveEntry.getName(), new long[]{zipArchiveEntry.getDataOffset(), zipArchiveEntry.getCompressedSize()});
            } else {
                throw new IOException("only STORED method supported");
            }
        }
        return new ZipEntryIndex(hashMap);
    }
}
