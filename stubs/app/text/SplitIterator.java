// Stand-in for an SDK-internal type (Guava's package-private Splitter.SplittingIterator) merged into app/injection/DispatchHandler:
// the parts of the sequence from offset on, as the splitter splits them.
package app.text;

import com.google.common.base.Splitter;
import java.util.Iterator;

public class SplitIterator implements Iterator<String> {
    private final Iterator<String> parts;

    public SplitIterator(SplitStrategy strategy, Splitter splitter, CharSequence sequence, int offset) {
        parts = splitter.split(sequence.subSequence(offset, sequence.length())).iterator();
    }

    @Override
    public boolean hasNext() {
        return parts.hasNext();
    }

    @Override
    public String next() {
        return parts.next();
    }
}
