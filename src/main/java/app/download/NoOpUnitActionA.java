/*
 * Shared singleton zero-argument function that does nothing and returns Unit, for use as an empty
 * action.
 */
package app.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoOpUnitActionA implements Function0 {
    public static final NoOpUnitActionA INSTANCE = new NoOpUnitActionA();

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
