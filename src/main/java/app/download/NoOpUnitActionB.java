/*
 * Shared singleton zero-argument function whose invoke does nothing and returns Unit, serving as
 * an empty action.
 */
package app.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoOpUnitActionB implements Function0 {
    public static final NoOpUnitActionB INSTANCE = new NoOpUnitActionB();

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
