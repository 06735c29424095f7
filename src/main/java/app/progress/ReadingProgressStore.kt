/*
 * Stores per-book reading progress and a downloaded flag in one SQLite table, named at
 * construction, at schema version 2. saveRecords merges each record by bookId, adding its progress
 * to the stored value, then passes the record count to compactIfNeeded, which now and then deletes
 * zero-progress rows and vacuums. loadRecords returns only books with positive progress. Database
 * errors go to Crashlytics and are not rethrown, so callers may get partial results.
 */
package app.progress

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.atomic.AtomicInteger
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ReadingProgressStore(
    context: Context?,
    databaseName: String?,
    val mTableName: String,
) : SQLiteOpenHelper(context, databaseName, null, 2), AutoCloseable {

    /**
     * Counts the records passed to saveRecords since the last compaction.
     */
    val pendingCount = AtomicInteger()
    var closed: Boolean = false

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $mTableName (" +
                "bookId INTEGER PRIMARY KEY, " +
                "progress REAL DEFAULT 0, " +
                "downloaded INTEGER DEFAULT 0)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 tables have no downloaded column, so this adds it with the same default that
        // onCreate uses.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE $mTableName ADD COLUMN downloaded INTEGER DEFAULT 0")
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) { /* downgrades are ignored */ }

    // Adds the progress to an existing row, or inserts a row for a book not stored yet.
    fun saveRecords(statRecords: Collection<ProgressRecord>) {
        val table = mTableName
        try {
            for (statRecord in statRecords) {
                // Both statements below take their arguments in this order: progress, downloaded,
                // bookId.
                val args = arrayOf<Any>(
                    statRecord.progress,
                    if (statRecord.downloaded) 1 else 0,
                    statRecord.bookId,
                )

                // Example: a stored book 5 at 0.2 plus a record of 0.3 becomes 0.5, and the insert
                // below is ignored; a new book 7 matches no row here, so the insert creates it at
                // 0.3.
                writableDatabase.execSQL(
                    String.format(
                        "UPDATE OR IGNORE %s SET progress=progress+?, downloaded=? WHERE bookId=?",
                        table
                    ),
                    args
                )

                // OR IGNORE turns this into a no-op when the bookId primary key already exists.
                writableDatabase.execSQL(
                    String.format(
                        "INSERT OR IGNORE INTO %s (progress, downloaded, bookId) VALUES (?, ?, ?)",
                        table
                    ),
                    args
                )
            }

        } catch (e: java.lang.Exception) {
            // A failure stops the loop at that record, but compaction below still counts the whole
            // collection.
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        compactIfNeeded(statRecords.size)
    }

    @Synchronized
    override fun close() {
        super.close()
        closed = true
    }

    fun loadRecords(): ArrayList<ProgressRecord> {
        val records = ArrayList<ProgressRecord>()
        try {
            val newBooksCursor = writableDatabase.rawQuery(
                String.format(
                    "SELECT bookId,progress,downloaded FROM %s WHERE progress > 0",
                    mTableName
                ),
                null
            )
            newBooksCursor.use { cursor ->
                while (cursor.moveToNext()) {
                    records.add(
                        ProgressRecord(
                            cursor.getLong(cursor.getColumnIndexOrThrow("bookId")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("progress")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) == 1,
                        )
                    )
                }
            }

            return records

        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // After an error, returns the rows read before it.
        return records
    }

    companion object {
        private const val COMPACT_THRESHOLD: Int = 100
    }

    // After enough written records, drops rows without progress and vacuums the database.
    fun compactIfNeeded(newRecordsCount: Int) {
        // Example: saves of 60 and then 50 records reach 110, which meets the threshold of 100.
        if (pendingCount.addAndGet(newRecordsCount) < COMPACT_THRESHOLD) {
            return
        }
        // The counter resets even when the store is closed and no compaction runs.
        pendingCount.set(0)
        if (closed) return

        try {
            writableDatabase.delete(mTableName, "progress = 0", null)
            writableDatabase.execSQL("VACUUM")

        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
