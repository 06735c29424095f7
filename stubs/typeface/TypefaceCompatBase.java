// Stand-in for androidx.core's TypefaceCompatBaseImpl (internal), under the name that
// app/runnables/TaskDispatcher uses: makes a Typeface from a fetched font file.
package typeface;

import android.content.Context;
import android.graphics.Typeface;
import fonts.FontInfo;
import java.io.File;

public class TypefaceCompatBase {
    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        for (FontInfo font : fonts) {
            if (font.resultCode == 0 && font.uri != null && font.uri.getPath() != null) {
                File file = new File(font.uri.getPath());
                if (file.isFile()) return Typeface.create(Typeface.createFromFile(file), style);
            }
        }
        return null;
    }
}
