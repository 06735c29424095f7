/*
 * Declares a static write hook whose body ignores all three arguments.
 */
package app.dispatch3;

import yads.on0;
import yads.ye2;

public abstract class AppInitializer {
    public static void write(on0 stream, byte[] data, ye2 loadControl) {
    }
}
