/*
 * Callbacks that an ads view calls when its ad is shown or hidden.
 */
package app.ads;

public interface AdsViewListener {

    public void onShown();

    public void onHidden();
}
