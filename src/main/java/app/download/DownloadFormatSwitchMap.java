/*
 * Lookup from Book.DownloadableFormat.Type ordinal to the case numbers used by switches over that
 * enum: M4B 1, MP3 2, HLS_BUNDLE 3, EPUB 4.
 */
package app.download;

import com.zenvivex.mirelia.infrastructure.models.Book;

// Maps downloadable format types to switch case indices.
public abstract class DownloadFormatSwitchMap {
    public static final int[] $SwitchMap$com$zenvivex$mirelia$infrastructure$models$Book$DownloadableFormat$Type;

    static {
        // One slot per constant; any other type, and any listed one that is missing at run time
        // (its NoSuchFieldError is caught), stays 0, a value no mapping here uses.
        int[] mapping = new int[Book.DownloadableFormat.Type.values().length];
        try {
            mapping[Book.DownloadableFormat.Type.M4B.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Book.DownloadableFormat.Type.MP3.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Book.DownloadableFormat.Type.HLS_BUNDLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Book.DownloadableFormat.Type.EPUB.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zenvivex$mirelia$infrastructure$models$Book$DownloadableFormat$Type = mapping;
    }
}
