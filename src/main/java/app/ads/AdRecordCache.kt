package app.ads

import android.content.Context
import com.google.gson.Gson
import java.util.UUID

/**
 * Ad records that could not be sent yet, one JSON file each ("ads_cache…") in filesDir;
 * AdsController.sendCachedRecords reads and deletes them.
 */
object AdRecordCache {
    fun save(context: Context, record: AdEvent) {
        context.openFileOutput("ads_cache" + UUID.randomUUID(), Context.MODE_PRIVATE).use {
            it.write(Gson().toJson(record).toByteArray())
        }
    }
}
