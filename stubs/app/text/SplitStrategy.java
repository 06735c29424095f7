// Stand-in for an SDK-internal type (Guava's private Splitter.Strategy) merged into app/injection/DispatchHandler.
package app.text;

import com.google.common.base.Splitter;
import java.util.Iterator;

public interface SplitStrategy {
    Iterator<?> splitIterator(Splitter splitter, CharSequence sequence);
}
