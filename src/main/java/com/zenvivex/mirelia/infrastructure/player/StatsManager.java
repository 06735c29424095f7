/*
 * Records seconds of listening per book in a local SQLite table and uploads them to the server on
 * a 15-second repeating timer. The mode picks both the database file and table and the endpoint
 * used: the ad ones for ADS, the subscription ones otherwise. listenedSeconds adds the time since
 * its previous call to the book's row. The uploader subtracts what it reads before sending and
 * adds it back if the upload fails, so unsent seconds stay in the table for the next round. open
 * starts the timer and close stops it and closes the database.
 */
package com.zenvivex.mirelia.infrastructure.player;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.api.ApiService;
import com.zenvivex.mirelia.infrastructure.models.RemoteResponse;
import com.zenvivex.mirelia.infrastructure.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class StatsManager extends SQLiteOpenHelper {
    /**
     * Version 2 adds the downloaded column; onUpgrade adds it only for databases still at version
     * 1.
     */
    private static final int DATABASE_VERSION = 2;
    private static final int DATABASE_VERSION_OLD = 1;

    private static final String SUBS_DATABASE_NAME = "stats.db";
    private static final String SUBS_TABLE_NAME = "stats";
    private static final String ADS_DATABASE_NAME = "stats_ad.db";
    private static final String ADS_TABLE_NAME = "stats_ad";

    /* package */ enum StatsMode {
        SUBSCRIPTION,
        ADS,
        /**
         * NONE gets the subscription database, table and endpoint, the same as SUBSCRIPTION.
         */
        NONE,
    }

    private final StatsMode mMode;

    /**
     * Wall-clock seconds of the last counted moment; 0 means there is no baseline yet.
     */
    private long mPreviousTimestamp;

    private SQLiteDatabase mDatabase;

    private final String mTableName;

    /**
     * Created with no Looper argument, so it posts to the constructing thread's Looper and the
     * uploads run on that thread.
     */
    private final Handler mHandler;

    /**
     * Milliseconds between uploads.
     */
    private final static int UPLOAD_INTERVAL = 15000;

    /**
     * Reposts itself after each upload, so the loop runs until close removes it.
     */
    private final Runnable mStatsUploader = new Runnable() {
        @Override
        public void run() {
            submitStats();
            mHandler.postDelayed(mStatsUploader, UPLOAD_INTERVAL);
        }
    };

    private StatsManager(String databaseName, int databaseVersion, StatsMode mode, Context context) {
        super(context, databaseName, null, databaseVersion);

        mMode = mode;
        if (mMode == StatsMode.ADS) {
            mTableName = ADS_TABLE_NAME;
        } else {
            mTableName = SUBS_TABLE_NAME;
        }
        mHandler = new Handler();
        mPreviousTimestamp = 0;
    }

    static StatsManager createInstance(StatsMode mode, Context context) {
        if (mode == StatsMode.ADS)
            return new StatsManager(ADS_DATABASE_NAME, DATABASE_VERSION, mode, context);
        else
            return new StatsManager(SUBS_DATABASE_NAME, DATABASE_VERSION, mode, context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bookId is the primary key, so each book has at most one row, which the INSERT OR IGNORE
        // below relies on.
        String query = "CREATE TABLE " + mTableName +
                " (bookId INTEGER PRIMARY KEY, progress REAL DEFAULT 0, downloaded INTEGER DEFAULT 0)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == DATABASE_VERSION_OLD) {
            String query = "ALTER TABLE " + mTableName +
                    " ADD COLUMN downloaded INTEGER DEFAULT 0";
            db.execSQL(query);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    StatsMode getMode() {
        return mMode;
    }

    void open() {
        // The first upload is scheduled one interval after opening.
        mDatabase = getWritableDatabase();
        mHandler.postDelayed(mStatsUploader, UPLOAD_INTERVAL);
    }

    int listenedSeconds(boolean paused, int bookId, boolean downloaded, float factor) {
        int listened = 0;

        // When paused, with no valid book or with no baseline, the call only resets the baseline
        // and reports 0, so time before resuming is never counted.
        if (paused || bookId <= 0 || mPreviousTimestamp <= 0) {
            mPreviousTimestamp = System.currentTimeMillis() / 1000;
        } else {
            if (mDatabase == null) open();

            long current = System.currentTimeMillis() / 1000;
            // Scales and truncates the elapsed time; e.g. baseline 100, now 110 and factor 1.5
            // give delta 15 and a return of 15.
            long delta = (long) ((current - mPreviousTimestamp) * factor);
            listened = (int) delta;

            // When delta is 0, the baseline is kept so short intervals add up across calls instead
            // of being dropped.
            if (delta > 0) {
                mPreviousTimestamp = current;

                // The UPDATE adds to an existing row and the INSERT creates one only if none
                // exists; in the other order a new row would be counted twice.
                String insert = "UPDATE OR IGNORE " + mTableName + " SET progress=progress+" + delta +
                        ",downloaded=" + (downloaded ? 1 : 0) + " WHERE bookId=" + bookId;
                mDatabase.execSQL(insert);

                String replace = "INSERT OR IGNORE INTO " + mTableName +
                        " (bookId, progress, downloaded) VALUES (" + bookId +
                        "," + delta + "," + (downloaded ? 1 : 0) + ")";
                mDatabase.execSQL(replace);
            }
        }

        return listened;
    }

    private void submitStats() {
        synchronized (this) {
            if (!Utils.isNetworkAvailable(false, null)) return;

            // The uploader can run before the database is opened, so it opens it here.
            if (mDatabase == null) open();

            String statsQuery = "SELECT bookId,progress,downloaded FROM " + mTableName +
                    " WHERE progress>1";
            Cursor cursor = mDatabase.rawQuery(statsQuery, null);

            List<ApiService.StatsRecord> progresses = new ArrayList<>();
            while (cursor.moveToNext()) {
                int book = cursor.getInt(cursor.getColumnIndexOrThrow("bookId"));
                // progress is REAL but read as int, so a row of 7.5 sends 7 and keeps 0.5 after
                // the subtraction below.
                int progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
                boolean downloaded = cursor
                        .getInt(cursor.getColumnIndexOrThrow("downloaded")) == 1;
                // The last argument is true when the row is not marked as downloaded.
                progresses.add(new ApiService.StatsRecord(book, progress, !downloaded));
            }
            cursor.close();

            if (progresses.size() > 0) {
                // Amounts are subtracted before sending, so the next timer run does not resend
                // them while this request is pending.
                mDatabase.beginTransaction();
                try {
                    for (ApiService.StatsRecord record : progresses) {
                        String updateQuery = "UPDATE " + mTableName + " SET progress=" +
                                "progress-" + record.duration
                                + " WHERE bookId=" + record.product_id;
                        mDatabase.execSQL(updateQuery);
                    }

                    mDatabase.setTransactionSuccessful();
                } finally {
                    mDatabase.endTransaction();
                    // vacuum database to keep it compact
                    mDatabase.execSQL("VACUUM");
                }

                // The upload is asynchronous; its callbacks add the amounts back on failure.
                submitStats(progresses);
            }
        }
    }

    private void submitStats(final List<ApiService.StatsRecord> progresses) {
        if (mMode == StatsMode.ADS) {
            ApiManager.getInstance().getService().sendAdStats(progresses)
                    .enqueue(new Callback<RemoteResponse>() {
                @Override
                public void onResponse(Call<RemoteResponse> call,
                                       Response<RemoteResponse> response) {
                    boolean success = false;
                    if (response.isSuccessful()) {
                        RemoteResponse remoteResponse = response.body();
                        if (remoteResponse != null) {
                            success = remoteResponse.isSuccess();
                        }
                    }
                    // A false success flag, an empty body or an HTTP error all count as failure.
                    if (!success) {
                        restoreRecords(progresses);
                    }
                }

                @Override
                public void onFailure(Call<RemoteResponse> call, Throwable t) {
                    restoreRecords(progresses);
                }
            });
        } else {
            ApiManager.getInstance().getService().sendStats(progresses)
                    .enqueue(new Callback<RemoteResponse>() {
                @Override
                public void onResponse(Call<RemoteResponse> call,
                                       Response<RemoteResponse> response) {
                    boolean success = false;
                    if (response.isSuccessful()) {
                        RemoteResponse remoteResponse = response.body();
                        if (remoteResponse != null) {
                            success = remoteResponse.isSuccess();
                        }
                    }
                    if (!success) {
                        restoreRecords(progresses);
                    }
                }

                @Override
                public void onFailure(Call<RemoteResponse> call, Throwable t) {
                    restoreRecords(progresses);
                }
            });
        }
    }

    /**
     * Adds back what was subtracted before the upload. If close ran in the meantime, the database
     * is opened just for this and closed again, so it stays closed.
     */
    private void restoreRecords(List<ApiService.StatsRecord> progresses) {
        boolean wasClosed = mDatabase == null;
        if (wasClosed) mDatabase = getWritableDatabase();

        mDatabase.beginTransaction();
        try {
            for (ApiService.StatsRecord record : progresses) {
                String updateQuery = "UPDATE " + mTableName + " SET progress=" +
                        "progress+" + record.duration
                        + " WHERE bookId=" + record.product_id;
                mDatabase.execSQL(updateQuery);
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            if (wasClosed) {
                mDatabase.close();
                mDatabase = null;
            }
        }
    }

    @Override
    public void close() {
        // Stops further timer runs; an upload already in flight can still call restoreRecords.
        mHandler.removeCallbacks(mStatsUploader);
        mDatabase.close();
        mDatabase = null;
    }
}
