/*
 * Suspension state for DownloadManager.downloadChapters; its fields hold book, manager, result and
 * label across suspensions.
 */
package app.download;

import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.infrastructure.models.Book;

import continuations.ContinuationImpl;

public final class DownloadBookContinuation extends ContinuationImpl {
    public Book book;
    public final DownloadManager downloadManager;
    public Object result;
    public int label;
    public DownloadManager manager;


    public DownloadBookContinuation(DownloadManager downloadManager, ContinuationImpl continuation){
        super(continuation);
        this.downloadManager = downloadManager;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting label's sign bit follows the Kotlin coroutine convention for marking a resumed
        // call before downloadChapters is re-entered with this object.
        this.label |= Integer.MIN_VALUE;
        return DownloadManager.downloadChapters(this.downloadManager, null, this);
    }
}
