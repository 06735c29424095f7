/*
 * Holds value, which is set to zero when the class initializes; the class loader it looks up is
 * discarded.
 */
package app.ipc;

public final class ConstantsHolder {
    public static final int value;

    private ConstantsHolder() {}

    static {
        value = 0;
        ConstantsHolder.class.getClassLoader();
    }
}
