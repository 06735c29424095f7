/*
 * Sets defaultValue to zero when the class initializes and also constructs a DefaultsHelper
 * without keeping a reference to it.
 */
package app.ipc;

public abstract class DefaultsHolder {
    public static final int defaultValue;

    static {
        defaultValue = 0;
        new DefaultsHelper();
    }
}
