/*
 * Implements many single-method callback interfaces in one class, so a callback can be built from
 * an integer type, a target and an extra argument instead of a dedicated class for each. Every
 * override casts target and arg to the types its case needs and forwards to them; where one
 * interface method serves several cases, the type picks the branch. The larger bodies load a batch
 * of stored events from a SQLite database and attach their metadata, delete events or record
 * dropped ones, show purchase dialogs, and gather event info for a flag set. Pairing type, target
 * and arg wrongly surfaces only as a ClassCastException when the callback runs.
 */
package app.dispatch3

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Trace
import android.util.SparseArray
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import analytics.AnalyticsListener
import analytics.EventCollector
import analytics.EventInfo
import analytics.EventsListener

import com.google.firebase.messaging.x_2
import com.my.target.c3_2
import com.my.target.common.MyTargetActivity
import com.my.target.g7_2
import com.my.target.h3_2
import com.my.target.hc_2
import com.my.target.l3_2
import com.my.target.nb_2
import com.my.target.p3_2
import com.my.target.v5_2
import com.my.target.w3_2
import com.yandex.div.internal.widget.tabs.TabTitlesLayoutView

import common.Action
import common.WatchAdsHelper

import components.Component
import components.InstanceFactory

import dialogs.PurchaseCancelOverlayDialog
import dialogs.PurchaseDialog

import eventstore.EventMetadata
import eventstore.EventStore
import eventstore.StoreFunction
import eventstore.StoredEvent

import listenerset.ListenerEvent

import media.EventSource
import media.FlagSet

import metrics.DropReason

import priority.Priority

import scheduling.EventUploader

import synchronization.CriticalSection

import transport.EventContext

import yads.af0
import yads.af_2
import yads.c51
import yads.cw1
import yads.dk0
import yads.dw0
import yads.ee2
import yads.ff0
import yads.h73
import yads.if0
import yads.ig0
import yads.im3
import yads.jm1
import yads.kb0
import yads.le2
import yads.mf1
import yads.nf1
import yads.o83
import yads.oe2
import yads.oj3
import yads.q20
import yads.s31
import yads.t31
import yads.tp2
import yads.ts1
import yads.u41
import yads.w31
import yads.wv1
import yads.ye_2

class TaskDispatcher(val type: Int, val target: Any, val arg: Any) : t31, tp2, ff0, mf1, nf1, s31, cw1, CriticalSection, TabTitlesLayoutView.OnScrollChangedListener, StoreFunction,
    Action, com.my.target.l_2.b_2, com.my.target.f1_2.a_2, com.my.target.j0_2.d_2, com.my.target.l1_2, InstanceFactory, com.my.target.o0_2, ListenerEvent {

    /**
     * Forwards the insets callback with arg as the container layout, o as the view and o2 as the
     * window insets.
     */
    override fun a(o: Any, o2: Any) = (target as MyTargetActivity.a_2).a(arg as FrameLayout, o as View, o2 as WindowInsets)

    // Loads events for the context, tops up the batch from the other priorities and attaches their metadata.
    override fun apply(o: Any): Any {
        target as EventStore
        arg as EventContext
        val database = o as SQLiteDatabase
        // The first load uses the context's own priority and may already fill the whole batch size
        // from config.
        var list = target.loadEvents(database, arg, target.config.loadBatchSize())

        // Remaining room is filled from the other priorities in enum order; with a batch size of
        // 100 and 60 events loaded, the next priority may add up to 40, and once the list holds
        // 100 the loop stops.
        for (dataType in Priority.values()) {
            if (dataType != arg.priority()) {
                val limit = target.config.loadBatchSize() - list.size
                if (limit <= 0) break
                val eventsByEmitter = target.loadEvents(database, arg.withPriority(dataType), limit)
                list.addAll(eventsByEmitter)
            }
        }
        val metadataMap = mutableMapOf<Long, MutableSet<EventMetadata>>()
        // Builds a comma-separated id filter such as event_id IN (3,7,9), so the metadata for all
        // loaded events comes back in one query.
        val query = StringBuilder("event_id IN (")
        for (i in list.indices) {
            query.append(list[i].id())
            if (i < (list.size - 1)) {
                query.append(',')
            }
        }
        query.append(')')
        val cursor = database.query("event_metadata", arrayOf("event_id", "name", "value"), query.toString(), null, null, null, null)
        // The cursor is closed in finally, so a failure while reading rows does not leave it open.
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                var metadataForId = metadataMap[eventId]
                // Rows are grouped per event id, and the set for an id is created on the first row
                // seen for it.
                if (metadataForId == null) {
                    metadataForId = HashSet()
                    metadataMap[eventId] = metadataForId
                }
                metadataForId.add(EventMetadata(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        val listIterator = list.listIterator()
        while (listIterator.hasNext()) {
            val tracking = listIterator.next()
            // Events with no metadata rows are left in the list as loaded.
            if (!metadataMap.containsKey(tracking.id())) continue
            val continueBuilder = tracking.event().toBuilder()

            for (metadata in metadataMap[tracking.id()]!!) {
                continueBuilder.addMetadata(metadata.name, metadata.value)
            }
            // The event is rebuilt through its builder with the extra metadata and written back at
            // the same list position, keeping the original id and context.
            listIterator.set(StoredEvent(tracking.id(), tracking.context(), continueBuilder.build()))
        }
        return list
    }

    override fun b(bitmap: Bitmap) {
        w31.a(target as t31, arg as w31, bitmap)
    }

    override fun c(url: String) {
        wv1.a(target as wv1, arg as String, url)
    }

    override fun execute(): Any? {
        when (type) {
            16 -> {
                target as EventUploader
                val events = arg as Iterable<*>
                val store = target.eventStore as EventStore
                // An empty id collection issues no statement at all; otherwise every listed event
                // row is removed in one DELETE.
                if (events.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + EventStore.toIdList(events)
                    store.database().compileStatement(statement).execute()
                }
                return null
            }

            else -> {
                target as EventUploader
                // Each map entry records its Int count, widened to Long, under its String key with
                // the INVALID_PAYLOD reason.
                for ((key, value) in arg as HashMap<*, *>) {
                    (target.dropRecorder as EventStore).recordDropped((value as Int).toLong(), DropReason.INVALID_PAYLOD, key as String)
                }
                return null
            }
        }
    }

    override fun create(x: x_2): Any {
        target as String
        arg as Component
        return try {
            // The trace section is named by target and ended in finally, so begin and end stay
            // paired even when the factory throws.
            Trace.beginSection(target)
            arg.factory.create(x)
        } finally {
            Trace.endSection()
        }
    }

    override fun run() {
        when (type) {
            20 -> {
                target as PurchaseCancelOverlayDialog
                arg as FragmentManager
                // A fresh dialog is created and given the current dialog's config, listener and
                // source before it is shown with the fragment manager.
                val purchaseCancelOverlayDialogFragment = PurchaseCancelOverlayDialog()
                purchaseCancelOverlayDialogFragment.config = target.config
                purchaseCancelOverlayDialogFragment.listener = target.listener
                purchaseCancelOverlayDialogFragment.source = target.source
                try {
                    // An IllegalStateException from showing is dropped, so run returns normally
                    // without the overlay appearing.
                    purchaseCancelOverlayDialogFragment.n(arg, purchaseCancelOverlayDialogFragment.dialogTag)
                } catch (e: IllegalStateException) {
                    /* ignore */
                }
            }

            else -> {
                // Any type other than 20 shows the watch-ads dialog using the purchase dialog's
                // promo manager and preferences.
                target as PurchaseDialog
                arg as androidx.appcompat.app.j_2
                WatchAdsHelper.showWatchAdsDialog("Watch ads overlay dialog (purchase cancellation)", target.promoManager, arg, target.prefUtils)
            }
        }
    }

    override fun invoke(p1: Any) {
        when (type) {
            // The type only decides how arg is cast; every branch calls an overload of kb0.a with
            // the same target and p1, and type 11 or any unlisted value takes the final branch.
            4 -> kb0.a(target as ye_2, arg as q20, p1 as af_2)
            5 -> kb0.a(target as ye_2, arg as o83, p1 as af_2)
            6 -> kb0.a(target as ye_2, arg as jm1, p1 as af_2)
            7 -> kb0.a(target as ye_2, arg as ee2, p1 as af_2)
            8 -> kb0.a(target as ye_2, arg as List<*>, p1 as af_2)
            9 -> kb0.a(target as ye_2, arg as ts1, p1 as af_2)
            10 -> kb0.a(target as ye_2, arg as oj3, p1 as af_2)
            12 -> kb0.a(target as ye_2, arg as ig0, p1 as af_2)
            else -> kb0.a(target as ye_2, arg as le2, p1 as af_2)
        }
    }

    override fun a(width: Int, height: h73, text: IntArray) =
        when (type) {
            // Type 2 passes arg as a String; every other type passes it as an IntArray.
            2 -> if0.a(target as af0, arg as String, width, height, text)
            else -> if0.a(target as af0, arg as IntArray, width, height, text)
        }

    override fun b() {
        (target as g7_2).b(arg as com.my.target.k_2)
    }

    override fun a() {
        (target as hc_2).d(arg as String)
    }

    override fun a(drawable: Drawable) {
        c51.a(target as c51, arg as u41, drawable)
    }

    override fun a(section: com.my.target.t_2, model: com.my.target.m_2) {
        when (type) {
            // Type 22 uses one target and argument pair; every other type uses the other, with
            // section cast to the matching class.
            22 -> (target as c3_2).b(arg as w3_2, section as h3_2, model)
            else -> (target as l3_2).b(arg as v5_2, section as p3_2, model)
        }
    }

    override fun a(interstitialAdEngine: Any) {
        (target as nb_2).a(arg as nb_2.a_2, interstitialAdEngine as com.my.target.b_2)
    }

    override fun a(interstitialAdEngine: Any, videoData: dw0) {
        (target as kb0).a(arg as oe2, interstitialAdEngine as af_2, videoData)
    }

    override fun a(vastRequest: im3) {
        dk0.a(target as dk0, arg as String, vastRequest)
    }

    // Collects the info recorded for every flag of the set and passes it on to the listener.
    override fun onEvent(view: Any, bitmap: FlagSet) {
        val controller = target as EventCollector
        val imageSource = arg as EventSource
        val imageView = view as AnalyticsListener
        val trackersCollection = controller.eventInfos
        // The builder's b field receives the flag set and its c field receives the info array
        // built below.
        val builder = com.google.android.material.internal.i0_2()
        builder.b = bitmap
        val bitmapViewList = bitmap.flags
        val viewsCount = bitmapViewList.size()
        // Sized to the flag count so the array need not grow while it is filled.
        val infoArray = SparseArray<EventInfo>(viewsCount)
        for (idx in 0 until bitmapViewList.size()) {
            val bitmapId = bitmap.get(idx)
            // Every flag in the set must have an entry in the collector's event infos; a missing
            // one throws at the non-null assertion.
            val bitmapTracker: EventInfo = trackersCollection.get(bitmapId)!!
            // Entries are keyed by flag id, not by their position in the set.
            infoArray.append(bitmapId, bitmapTracker)
        }
        builder.c = infoArray
        (imageView as EventsListener).onEvents(imageSource, builder)
    }
}
