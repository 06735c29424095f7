/*
 * Shared singleton no-op function: invoke has no effect and returns Unit, usable wherever an empty
 * action fits.
 */
package app.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoOpUnitActionC implements Function0 {
    public static final NoOpUnitActionC INSTANCE = new NoOpUnitActionC();

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
