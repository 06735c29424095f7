/*
 * Suspension state for DownloadManager.downloadBook, keeping the manager, book, chosen format,
 * target file and format type across suspensions.
 */
package app.download;

import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.infrastructure.models.Book;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class DownloadFileContinuation extends ContinuationImpl {
    public DownloadManager manager;
    public Book book;
    public Book.DownloadableFormat format;
    public File file;
    public Book.DownloadableFormat.Type formatType;
    public Object result;
    public int label;
    public final DownloadManager this$0;

    public DownloadFileContinuation(DownloadManager downloadManager, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = downloadManager;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, the Kotlin coroutine convention for a resumed call, then
        // re-enters downloadBook on the owning manager with this object.
        this.label |= Integer.MIN_VALUE;
        DownloadManager.IntentActions companion = DownloadManager.IntentActions;
        return this.this$0.downloadBook(null, this);
    }
}
