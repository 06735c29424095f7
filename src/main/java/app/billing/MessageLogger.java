/*
 * Single-method callback that receives one log message string.
 */
package app.billing;

public interface MessageLogger {

    void log(final String message);
}
