// Stand-in for a media3 analytics event lambda (internal), under the name that
// app/runnables/TaskDispatcher uses: which event it stands for.
package app.promo;

public final class PromoAction {
    public final int kind;

    public PromoAction(int kind) {
        this.kind = kind;
    }
}
