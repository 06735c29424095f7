/*
 * Singleton Logger2 whose private constructor limits it to INSTANCE.
 */
package app.util2;

public class DefaultLogger implements Logger2 {
    public static final DefaultLogger INSTANCE = new DefaultLogger();

    private DefaultLogger() {
    }
}
