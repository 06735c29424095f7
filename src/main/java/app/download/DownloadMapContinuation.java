/*
 * Suspension state for DownloadManager.downloadImages; the map and its iterator are held across
 * suspensions along with manager, result and label.
 */
package app.download;

import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;

import java.util.Iterator;
import java.util.Map;

import continuations.ContinuationImpl;

public final class DownloadMapContinuation extends ContinuationImpl {
    public final DownloadManager downloadManager;

    public int label;
    public Map map;
    public DownloadManager manager;
    public Object result;
    public Iterator iterator;

    public DownloadMapContinuation(DownloadManager downloadManager, ContinuationImpl continuation) {
        super(continuation);
        this.downloadManager = downloadManager;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed by setting label's sign bit, the Kotlin coroutine convention,
        // then re-enters downloadImages with this object.
        this.label |= Integer.MIN_VALUE;
        return DownloadManager.downloadImages(this.downloadManager, null, this);
    }
}
