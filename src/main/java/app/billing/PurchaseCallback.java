/*
 * Callback interface with one method, onDone, which takes no arguments.
 */
package app.billing;

public interface PurchaseCallback {
    void onDone();
}
