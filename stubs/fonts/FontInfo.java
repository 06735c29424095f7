// Stand-in for androidx.core's FontsContractCompat font result (internal), under the name that
// app/runnables/TaskDispatcher uses: the result code of a font fetch and the font file it found.
package fonts;

import android.net.Uri;

public final class FontInfo {
    /** 0 when the font was found; any other value is a failure. */
    public final int resultCode;
    public final Uri uri;

    public FontInfo(int resultCode, Uri uri) {
        this.resultCode = resultCode;
        this.uri = uri;
    }
}
