// Stand-in for androidx.core's TypefaceCompat (internal), under the name that
// app/runnables/TaskDispatcher uses: holds the implementation that builds typefaces.
package typeface;

public final class TypefaceCompat {
    public static final TypefaceCompatBase impl = new TypefaceCompatBase();

    private TypefaceCompat() {
    }
}
