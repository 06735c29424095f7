// Stand-in for a media3 internal (a media item bound to the player's analytics collector), under the
// name that app/runnables/TaskDispatcher uses.
package player;

public final class ItemHolder {
    public final Object dispatcher;

    public ItemHolder(Object dispatcher) {
        this.dispatcher = dispatcher;
    }
}
