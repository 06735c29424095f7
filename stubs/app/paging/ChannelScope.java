// Stand-in for an androidx.paging internal (the library keeps its producer scope internal), under
// the name that app/paging/CollectorAdapter sends into: the channel that takes each page.
package app.paging;

import kotlinx.coroutines.channels.SendChannel;

public class ChannelScope {
    public final SendChannel<Object> channel;

    public ChannelScope(SendChannel<Object> channel) {
        this.channel = channel;
    }
}
