// Stand-in for an SDK-internal type (Guava's Joiner.MapJoiner) merged into app/injection/DispatchHandler: the separator between entries.
package app.format;

public class EntryJoiner {
    public final String separator;

    public EntryJoiner(String separator) {
        this.separator = separator;
    }

    public static CharSequence asText(Object part) {
        return part instanceof CharSequence ? (CharSequence) part : String.valueOf(part);
    }
}
