/*
 * Downloads a book for offline playback on a background thread: it fetches the playlist file into
 * the book directory unless a non-empty copy already exists, then parses it into a list of parts.
 * For each part it first tries to move a cached copy from the book's cache directory, then keeps
 * an existing non-empty file, and only otherwise downloads it. Progress and the final result are
 * sent as local broadcasts tagged with the book id, so listeners can tell concurrent tasks apart.
 */
package com.zenvivex.mirelia.infrastructure.downloads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.utils.Logger;
import com.zenvivex.mirelia.infrastructure.utils.Utils;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.hls.playlist.b;
import com.google.android.exoplayer2.source.hls.playlist.d_2;
import com.google.android.exoplayer2.util.x;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Download book task that loads fileList.m3u8 and the parts it lists into the book directory
 */
final class BookDownloadTask extends AsyncTask<Book, Integer, Boolean> {
    /**
     * Number of actually downloaded parts between progress broadcasts; parts taken from cache or
     * already present do not count toward it.
     */
    private static final int PROGRESS_REPORT_DELTA = 30;

    /**
     * Set from the book at the start of doInBackground and attached to every broadcast.
     */
    private int mBookId;
    /**
     * Percentage of playlist parts processed so far (0 to 100), written on the background thread
     * and read by getProgress and onPostExecute.
     */
    private int mProgress;

    /**
     * Cleared in onPostExecute, so broadcasts are not possible after the task has finished.
     */
    private Context mContext;

    BookDownloadTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Book... params) {
        // Only the first book passed to execute is downloaded; a null book ends the task with
        // false.
        Book book = params[0];

        if (book == null) {
            return false;
        }

        mBookId = book.getId();

        InputStream in = null;
        BufferedOutputStream out = null;

        try {
            // Playlist is stored as fileList.m3u8 in the book directory; an existing non-empty
            // copy is reused instead of being fetched again.
            File plist = new File(book.getDirectory(mContext), "fileList.m3u8");
            String streamUrl = book.getStreamUrl(mContext);

            // Download book playlist
            if (!plist.exists() || plist.length() <= 0) {
                URL url = new URL(streamUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("X-CLIENT-IDENTIFIER", "mirelia_unlim_android");
                conn.setRequestProperty("X-APPSFLYER-UID", Utils.APPSFLYER_UID);

                User user = User.getInstance(mContext);

                if (user.getAccessToken() != null) {
                    conn.setRequestProperty("X-AUTH-TOKEN", user.getAccessToken());
                }

                // The ad token is sent for the playlist request only when the user has no
                // subscription and the book is not purchased.
                if (!user.hasSubscription() && !book.isPurchased()) {
                    String adToken = user.getAdToken();
                    if (adToken != null && adToken.length() > 0) {
                        conn.setRequestProperty("X-AD-TOKEN", adToken);
                    }
                }

                if (Utils.DEVICE_ID != null) {
                    conn.setRequestProperty("X-DEVICE-ID", Utils.DEVICE_ID);
                }

                in = conn.getInputStream();
                // Written to a temporary file and renamed once complete, so an interrupted
                // download never leaves a truncated playlist that would be reused.
                File plistPartial = new File(plist.getPath() + ".tmp");
                out = new BufferedOutputStream(new FileOutputStream(plistPartial));

                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len == -1) {
                        break;
                    }

                    out.write(buf, 0, len);
                }

                in.close();
                out.close();
                // Renaming after both streams are closed ensures the final name only ever refers
                // to a fully written file.
                if (!plistPartial.renameTo(plist)) {
                    throw new IOException("Failed to move downloaded playlist to " + plist);
                }
            }

            // Read book playlist
            in = new FileInputStream(plist);

            // Get book parts list for downloading
            b playlist = (b) new d_2()
                    .a(Uri.parse(streamUrl), in);
            // Each element yields a part URI resolved below, and its size is the total used for
            // progress.
            final List<b.a> segments = playlist.m;

            in.close();

            // Both directories are created up front because cached parts are renamed into bookDir
            // and downloads write there.
            File bookDir = book.getDirectory(mContext);
            File cacheDir = book.getCacheDirectory(mContext);

            if (!bookDir.exists()) {
                bookDir.mkdirs();
            }

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            int counterForProgress = 0;
            int processedParts = 0;
            int currentProgress = 0;
            // Held as a double so the division below is fractional rather than integer division.
            double total = (double) segments.size();
            for (b.a segment : segments) {
                Uri uri = x.a(playlist.o, segment.a);
                String partName = uri.getLastPathSegment();

                // First of all try to get this part from cache
                File[] files = cacheDir.listFiles((dir, name) -> name.startsWith(partName));

                // First non-directory, non-empty file in the cache whose name starts with the part
                // name, if any.
                File cached = null;

                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory() || f.length() <= 0) {
                            continue;
                        }
                        cached = f;
                        break;
                    }
                }

                // Short-circuits, so the rename into the book directory is attempted only when a
                // cached file exists; a failed rename falls through to the normal download path.
                if (cached == null ||
                        !cached.renameTo(new File(bookDir, partName))) {
                    boolean needDownload = true;
                    File partFile = new File(bookDir, partName);
                    if (partFile.exists()) {
                        // A zero-length part is treated as broken and deleted so it is downloaded
                        // again.
                        if (partFile.length() == 0) {
                            partFile.delete();
                        } else {
                            needDownload = false;
                        }
                    }

                    if (needDownload) {
                        // Download required part
                        downloadChunk(uri.toString(), partFile);
                    } else {
                        // no download occurred, so don't count it towards the next report
                        counterForProgress--;
                    }
                } else {
                    // no download occurred, so don't count it towards the next report
                    counterForProgress--;
                }


                // Set current progress
                processedParts++;
                counterForProgress++;
                // Example: with 90 parts, after the 30th part this gives (30 / 90.0) * 100 =
                // 33.33, truncated to 33. If all 90 are downloaded, broadcasts go out at 33, 66
                // and 100.
                currentProgress = (int) ((processedParts / total) * 100);
                // When every part comes from cache or disk, the counter never reaches the delta,
                // so the final value is reported only by onPostExecute.
                mProgress = currentProgress;

                // Report progress on UI
                if (counterForProgress >= PROGRESS_REPORT_DELTA) {
                    counterForProgress = 0;
                    publishProgress(mProgress);
                }

                // Cancellation is checked after each part, so the part in progress is always
                // finished before the loop stops.
                if (isCancelled()) {
                    break;
                }
            }

            // If cancelled, AsyncTask invokes onCancelled instead of onPostExecute, so no finished
            // broadcast is sent.
            return !isCancelled();
        } catch (MalformedURLException e) {
            Logger.errorLog(this, "Failed to download book (malformed URL): " + e);
            return false;
        } catch (ParserException e) {
            Logger.errorLog(this, "Failed to download book (failed to parse manifest): " + e);
            return false;
        } catch (IOException e) {
            Logger.errorLog(this, "Failed to download book (I/O failure): " + e);
            return false;
        } catch (NullPointerException e) {
            // Any of these failures leaves already saved parts in place; a later run skips them
            // because non-empty part files are kept.
            Logger.errorLog(this, "Failed to download book (null pointer exception): " + e);
            return false;
        } finally {
            // Closes whichever streams are still referenced, including ones already closed on the
            // normal path, so an exception mid-copy does not leak them.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.warningLog(this, "Failed to close output stream: " + e);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.warningLog(this, "Failed to close input stream: " + e);
                }
            }
        }
    }

    /**
     * Downloads book part from given URL to file
     */
    private void downloadChunk(String url, File target) throws IOException {
        // Sends the same identifying headers as the playlist request, except that the ad token
        // depends only on the subscription, not on whether the book was purchased.
        URL partUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) partUrl.openConnection();
        conn.setRequestProperty("X-CLIENT-IDENTIFIER", "mirelia_unlim_android");
        conn.setRequestProperty("X-APPSFLYER-UID", Utils.APPSFLYER_UID);

        User user = User.getInstance(mContext);

        if (user.getAccessToken() != null) {
            conn.setRequestProperty("X-AUTH-TOKEN", user.getAccessToken());
        }

        if (!user.hasSubscription()) {
            String adToken = user.getAdToken();

            if (adToken != null && adToken.length() > 0) {
                conn.setRequestProperty("X-AD-TOKEN", adToken);
            }
        }

        if (Utils.DEVICE_ID != null) {
            conn.setRequestProperty("X-DEVICE-ID", Utils.DEVICE_ID);
        }

        // A failed connection throws IOException here, which propagates to doInBackground and ends
        // the whole download with false.
        BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
        // The part is written to a temporary file and renamed only once complete, so an
        // interrupted download never leaves a truncated part under its final name.
        File partial = new File(target.getPath() + ".tmp");
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(partial));

        byte[] buf = new byte[1024];
        while (true) {
            int len = in.read(buf);
            if (len == -1) {
                break;
            }

            out.write(buf, 0, len);
        }

        // Output is closed before the rename so buffered bytes are flushed to the temporary file
        // first.
        out.close();
        in.close();
        // A failed rename leaves the target absent, so the part will be downloaded again on the
        // next run.
        if (!partial.renameTo(target)) {
            throw new IOException("Failed to move downloaded part to " + target);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used; doInBackground always publishes a single percentage.
        int progress = values[0];

        // Listeners match progress updates against this action and read the book id and progress
        // extras.
        Intent intent = new Intent("dlmgr.dlprgrsch");
        intent.putExtra("dlmgr.bookid", mBookId);
        intent.putExtra("dlmgr.progress", progress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Report download completed
        Intent intent = new Intent("dlmgr.finished");
        // Carries whether every part was processed without error or cancellation, together with
        // the last computed progress.
        intent.putExtra("dlmgr.dlst", aBoolean);
        intent.putExtra("dlmgr.bookid", mBookId);
        intent.putExtra("dlmgr.progress", mProgress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // Drops the context reference after the final broadcast.
        mContext = null;
    }

    /**
     * May be read from another thread while the download runs; the value is a percentage, not a
     * part count.
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Zero until doInBackground has started with a non-null book.
     */
    public int getBookId() {
        return mBookId;
    }
}
