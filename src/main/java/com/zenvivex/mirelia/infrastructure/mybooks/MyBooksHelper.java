/*
 * Stores book lists and the current book as JSON files in the app's private storage through one
 * shared instance. List reads parse the named file with Gson on the caller's thread and fall back
 * to an empty list on any error. The current book is read synchronously but written on a single
 * background thread. The file-name constants are shared with the data sources in this package,
 * which pass them to their own save tasks.
 */
package com.zenvivex.mirelia.infrastructure.mybooks;

import android.content.Context;
import android.os.Process;

import com.zenvivex.mirelia.infrastructure.models.Book;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Reads and writes the locally stored book lists and the current book.
 */

public class MyBooksHelper {

    /**
     * Package-private so the data sources in this package can name the same files.
     */
    static final String LOCAL_FILE_NAME = "local.json";
    static final String CLOUD_FILE_NAME = "cloud.json";
    static final String VIEWED_FILE_NAME = "viewed.json";
    /**
     * Private because only this class reads and writes the current book.
     */
    private static final String CURRENT_BOOK_FILE_NAME = "current.json";

    private static volatile MyBooksHelper INSTANCE;
    /**
     * A single worker keeps current-book writes in submission order, so the latest call to
     * setCurrentBook is what ends up on disk.
     */
    private final ExecutorService mPoolExecutor = Executors.newSingleThreadExecutor();

    /**
     * Same double-checked lazy singleton as the data sources: once the instance exists, the
     * volatile read skips locking.
     */
    public static MyBooksHelper getInstance() {
        MyBooksHelper localInstance = INSTANCE;
        if (localInstance == null) {
            synchronized (MyBooksHelper.class) {
                localInstance = INSTANCE;
                if (localInstance == null) {
                    INSTANCE = localInstance = new MyBooksHelper();
                }
            }
        }
        return localInstance;
    }

    private MyBooksHelper() { }

    void removeFile(String fileName, Context context) {
        // Context.deleteFile returns false rather than throwing when the file is absent, and that
        // result is ignored here.
        context.deleteFile(fileName);
    }

    @Deprecated
    public List<Book> loadViewedBooks(Context context) {
        return loadBooks(VIEWED_FILE_NAME, context);
    }

    @Deprecated
    public List<Book> loadListenedBooks(Context context) {
        return loadBooks(CLOUD_FILE_NAME, context);
    }

    List<Book> loadDownloadedBooks(Context context) {
        return loadBooks(LOCAL_FILE_NAME, context);
    }

    private List<Book> loadBooks(String fileName, Context context) {
        FileInputStream myBooksInputStream;
        InputStreamReader inputStreamReader = null;
        // Stays null unless parsing finishes, which selects the empty-list fallback below.
        ArrayList<Book> books = null;
        try {
            myBooksInputStream = context.openFileInput(fileName);
            inputStreamReader = new InputStreamReader(myBooksInputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // The anonymous TypeToken subclass keeps the generic ArrayList<Book> type, so Gson
            // builds Book objects instead of maps.
            Type type = new TypeToken<ArrayList<Book>> (){}.getType();

            Gson gson = new Gson();
            books = gson.fromJson(bufferedReader, type);

        } catch (Throwable e) {
            // do nothing
        } finally {
            // Closing the reader also closes the file stream it wraps; nothing needs closing when
            // opening the file itself failed.
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        // A missing file, bad JSON or a literal null all end here as a new empty list, so callers
        // never get null.
        return books == null ? new ArrayList<Book>() : books;
    }

    public Book getCurrentBook(Context context) {
        FileInputStream currentBookStream;
        InputStreamReader inputStreamReader = null;
        try {
            currentBookStream = context.openFileInput(CURRENT_BOOK_FILE_NAME);
            inputStreamReader = new InputStreamReader(currentBookStream);
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            final Type type = new TypeToken<Book>(){}.getType();
            final Gson gson = new Gson();
            // The value is returned from inside the try, and the finally block still closes the
            // reader before it reaches the caller.
            return gson.fromJson(bufferedReader, type);
        } catch (Throwable e) {
            // do nothing
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        // Reached only when reading or parsing threw, for example before the first setCurrentBook
        // call; a stored JSON null comes back as null from the return above.
        return null;
    }

    public void setCurrentBook(Book book, Context context) {
        // The task holds the context until it runs on the worker thread.
        final SetCurrentBookRunnable runnable = new SetCurrentBookRunnable(book, context);
        try {
            mPoolExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // do nothing
        }
    }

    private final class SetCurrentBookRunnable implements Runnable {

        private final Book book;
        private final Context context;

        SetCurrentBookRunnable(Book book, Context context) {
            this.book = book;
            this.context = context;
        }

        @Override
        public void run() {
            // Lowers only the worker thread's priority, so the write competes less with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            final String json = new Gson().toJson(book);
            if (json == null) {
                return;
            }
            FileOutputStream outputFile = null;
            try {
                // MODE_PRIVATE replaces the whole file, so each write leaves just the latest book.
                outputFile = context.openFileOutput(CURRENT_BOOK_FILE_NAME, Context.MODE_PRIVATE);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputFile.write(json.getBytes());
            } catch (IOException e) {
                // do nothing
            } finally {
                if (outputFile != null) {
                    try {
                        outputFile.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        }
    }
}
