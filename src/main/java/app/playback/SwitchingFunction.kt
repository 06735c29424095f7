/*
 * SwitchingFunction is a no-argument function object whose invoke() runs one of many unrelated
 * branches, chosen by caseIndex, each casting payload to the one type that branch expects. A
 * caseIndex paired with the wrong payload type fails with a ClassCastException at that cast. Most
 * branches are one-liners that build a factory, adapter, descriptor or lock from fields of the
 * payload. Branch 16 is the large one: it lists class-loader resources and, for each jar manifest,
 * opens the jar file, scans backwards for the zip end record, follows an optional zip64 locator,
 * and reads the central directory into an index. Branch 0 builds a playback controller and starts
 * a loop that writes progress every 30 seconds.
 */
package app.playback

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import androidx.lifecycle.p1_2
import androidx.lifecycle.y0_2
import app.ads.AdsController
import app.billing.AnalyticsTracker
import app.billing.AppStartupManager
import app.billing.ConnectionState
import app.billing.DispatchFunction
import app.billing.PreferenceStore
import app.book.BookFragment
import app.browse.CatalogViewModelFactory
import app.browse.GenreListFragment
import app.bookmark.ProgressSyncManager
import app.catalog.CurrentBookHelper
import app.catalog.FavoritesDataSource
import app.catalog.RemoteBooksDataSource
import app.collections.AuthorsAdapter
import app.collections.BooksAdapter
import app.chapters.PlayerFragment
import app.converters.Disposable
import app.injection.PlayerFactory
import app.injection.ProgressListenerFactory
import app.injection.ServiceComponentImpl
import app.mirelia.tasks.TaskRegistry
import app.time.Clock
import app.ui.author.AssistedViewModelFactory
import archive.ArchiveEntry
import archive.ClassLoaderFileSystem
import archive.buildIndex
import archive.intToHex
import archive.readCentralDirectoryEntry
import buffers.buffer
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.google.android.gms.internal.ads.a5_2
import connection.BookCallback
import connection.FailureCode
import connection.FramedConnection
import files.FilePath
import files.ZipArchiveFileSystem
import filters.EntryFilter
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.NetworkMonitor
import reflection.TypeReference
import savedstate.SavedStateObserver
import savedstate.SavedStateOwner
import search.BooksSearchFragment
import search.PageChangeListener
import search.PeopleSearchFragment
import search.SearchFragment
import serialization.descriptors.BuiltDescriptor
import serialization.descriptors.ClassBoundDescriptor
import serialization.descriptors.ShapeKind
import serialization.descriptors.VariantKind
import serialization.descriptors.buildDescriptor
import serialization.poly.PolymorphicBaseSerializer
import serialization.support.SingletonSerializer
import serialization.support.TypeChecks
import tls.HandshakeRecord
import units.DpConverterImpl
import util.persistent.PersistentMapNode
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.cert.X509Certificate
import java.util.UUID
import javax.net.ssl.SSLPeerUnverifiedException

// Holds several small initializers; caseIndex selects the one that runs.
class SwitchingFunction(val caseIndex: Int, val payload: Any?) : (() -> Any?) {
    /**
     * Any caseIndex not matched below, including negative values and values above 23, falls
     * through to the else branch and needs a SearchFragment payload.
     */
    override fun invoke(): Any? = when (caseIndex) {
        // Each dependency is fetched from the service's singleton component with get() and cast to
        // its type before being passed to the constructor; the player and progress-listener
        // factories come from the service component instead.
        0 -> { val f = payload as PlayerService; f.playerMediaSessionFactory.switchProvider.let { sp -> (sp.component as ServiceComponentImpl).let { component -> MediaPlaybackController(f, sp.singletonComponent.applicationContextModule.context as Context, sp.singletonComponent.clock.get() as Clock, sp.singletonComponent.apiInterface.get() as ApiInterface, sp.singletonComponent.currentBookHelper.get() as CurrentBookHelper, sp.singletonComponent.analyticsTracker.get() as AnalyticsTracker, sp.singletonComponent.user.get() as User, sp.singletonComponent.networkMonitor.get() as NetworkMonitor, sp.singletonComponent.connectionState.get() as ConnectionState, sp.singletonComponent.preferenceStore.get() as PreferenceStore, sp.singletonComponent.adsController.get() as AdsController, sp.singletonComponent.progressSyncManager.get() as ProgressSyncManager, sp.singletonComponent.appStartupManager.get() as AppStartupManager, sp.singletonComponent.remoteBooksDataSource.get() as RemoteBooksDataSource, sp.singletonComponent.favoritesDataSource.get() as FavoritesDataSource).apply {
                // The two factories are assigned inside apply, after construction and before the
                // progress loop is launched, so the controller already has them when the loop
                // first runs 30 seconds later.
                playerFactory = (component.playerFactory.get() as PlayerFactory);
                progressListenerFactory = (component.progressListenerFactory.get() as ProgressListenerFactory);
                // Every 30 seconds while playing, progress is stored in seconds. Duration is
                // divided by the WIDTH extra, which falls back to 1000 when it is missing or not
                // positive, so it never divides by zero. Example: a duration of 600000 with WIDTH
                // 1000 gives 600.
                f.scope.launch { while (true) { delay((30000L)); f.mediaSession.player.let { p -> if (p.isPlaying) { currentBookHelper.progress = (p.currentPosition.toInt() / 1000); (p.mediaMetadata.extras?.getInt(("WIDTH"), (0))?.let { w -> if (w > 0) w else null } ?: (1000)).let { wd -> currentBookHelper.totalDuration = (p.duration / wd).toInt() } } } } } } } }
        }
        // Each certificate is cast to X509Certificate, so a certificate of any other type makes
        // the whole mapping throw.
        1 -> (payload as HandshakeRecord).certificates().map { c -> c as X509Certificate }
        2 -> y0_2.c(payload as p1_2)
        // Only IOException from the ping is caught; it fails the connection with PROTOCOL_ERROR
        // passed as both codes and the cause. Any other exception propagates. The branch returns
        // Unit either way.
        3 -> { val c = payload as FramedConnection; try { c.writer.sendPing((2), (0), (false)) } catch (e: IOException) { FailureCode.PROTOCOL_ERROR.let { c.failConnection(it, it, e) } }; Unit }
        // The default variant keeps the name unchanged; otherwise an underscore and the suffix are
        // appended, so "book" with suffix "beta" becomes "book_beta".
        4 -> { val s = payload as String; if (MireliaApplication.isDefaultVariant) s else s + ("_") + MireliaApplication.variantSuffix }
        5 -> kotlin.jvm.internal.i_2.a(payload as Array<Any?>)
        // The descriptor has an open variant kind and no type parameters, and the
        // ClassBoundDescriptor ties it to the serializer's base class.
        6 -> { val ser = payload as PolymorphicBaseSerializer<*>; buildDescriptor(("kotlinx.serialization.Polymorphic"), VariantKind.Open, emptyArray(), DispatchFunction(4, ser)).let { ClassBoundDescriptor(it, ser.baseClass) } }
        // Only the first element is used, so an empty list throws IndexOutOfBoundsException.
        7 -> (payload as ArrayList<*>).let { list -> (list[(0)] as TypeReference).resolve() }
        // The registry is keyed by absolute path, and removal happens under TaskRegistry.lock so
        // it does not race other users of the map.
        8 -> { val f = payload as File; synchronized(TaskRegistry.lock) { TaskRegistry.tasks.remove(f.absolutePath) }; Unit }
        9 -> { (payload as Disposable).dispose(); Unit }
        // The observer is given the same owner whose lifecycle it watches.
        10 -> { val owner = payload as SavedStateOwner; owner.lifecycle.addObserver(SavedStateObserver(owner)); Unit }
        // book must be set before this runs; the !! throws NullPointerException otherwise.
        11 -> { val f = payload as BookFragment; f.viewModelFactory.let { h -> AssistedViewModelFactory(h, f.book!!) } }
        12 -> { val s = payload as BuiltDescriptor; TypeChecks.compute(s, s.typeParameters) }
        // The genre id and product type are read at the moment of the call, so the factory
        // captures their values as of then.
        13 -> { val f = payload as GenreListFragment; f.viewModelFactory.let { a -> CatalogViewModelFactory(a, f.genreId, f.productType) } }
        // Every call returns a fresh random UUID string.
        14 -> (payload as DpConverterImpl).let { UUID.randomUUID().toString() }
        // Builds the descriptor for kotlin.Unit as an object shape with no type parameters.
        15 -> { val s = payload as SingletonSerializer; buildDescriptor(("kotlin.Unit"), ShapeKind.ObjectShape, emptyArray(), DispatchFunction(10, s)) }
        16 -> {
            val h = payload as ClassLoaderFileSystem
            val classLoader = h.classLoader
            val systemFileSystem = h.systemFileSystem
            // Directory roots come from getResources(""), keeping only file: URLs. Jar roots come
            // from manifests; for "jar:file:/a/b.jar!/META-INF/MANIFEST.MF", substring(4,
            // separator) gives "file:/a/b.jar". Any exception thrown while a jar is read
            // propagates and aborts the whole list.
            classLoader.getResources(("")).toList().mapNotNull { url -> if (url.protocol != ("file")) null else (systemFileSystem to FilePath.fromFile(File(url.toURI()))) } + classLoader.getResources(("META-INF/MANIFEST.MF")).toList().mapNotNull { ur ->
                ur.toString().let { s ->
                    // Only "jar:file:...!..." manifests point into a zip file on disk.
                    if (!s.startsWith(("jar:file:"))) null else s.indexOf(("!")).takeIf { it != (-1) }?.let { separator ->
                        val zipPath = FilePath.fromFile(File(URI.create(s.substring((4), separator))))
                        val entryFilter = EntryFilter(3)
                        // The handle stays open for the whole scan and is closed on both the
                        // success and failure paths below.
                        val fileHandle = systemFileSystem.openReadOnly(zipPath)
                        val zipFileSystem = try {
                            // 22 is the number of bytes the end record loop reads: a 4-byte
                            // signature, four 2-byte counts, 4 skipped bytes, a 4-byte offset and
                            // a 2-byte comment length. A smaller file cannot hold one.
                            var scanOffset = fileHandle.size() - 22
                            if (scanOffset < 0L) {
                                throw IOException("not a zip: size=" + fileHandle.size())
                            }
                            // The comment length is an unsigned 16-bit value, so the record can
                            // start at most 65535 bytes before the last possible start. For a
                            // 100000-byte file the scan runs from 99978 down to 34442; for a
                            // 1000-byte file, from 978 down to 0.
                            val stopOffset = maxOf(scanOffset - 65536L, 0L)
                            var entriesRead = 0L
                            var found: ZipArchiveFileSystem? = null
                            // Scan backwards for the end of central directory record.
                            do {
                                // A new source is opened at every candidate offset and closed in
                                // the finally below, even when a spanned check throws.
                                val eocdSource = buffer(fileHandle.source(scanOffset))
                                var record: a5_2? = null
                                var commentByteCount = 0
                                try {
                                    if (eocdSource.readIntLe() == 101010256) {
                                        // Masking with 0xffff reads each little-endian short as
                                        // unsigned, so 0xFFFF gives 65535, not -1.
                                        val diskNumber = eocdSource.readShortLe().toInt() and 0xffff
                                        val diskWithCentralDir = eocdSource.readShortLe().toInt() and 0xffff
                                        val entryCount = (eocdSource.readShortLe().toInt() and 0xffff).toLong()
                                        val totalEntryCount = eocdSource.readShortLe().toInt() and 0xffff
                                        // An entry count that differs from the total, or any
                                        // nonzero disk number, marks a multi-disk archive, which
                                        // is rejected.
                                        if (entryCount != totalEntryCount.toLong() || diskNumber != 0 || diskWithCentralDir != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        eocdSource.skip(4L)
                                        // The mask keeps the 32-bit offset unsigned, so offsets
                                        // above 2 GB stay positive.
                                        val centralDirectoryOffset = eocdSource.readIntLe().toLong() and 0xffffffffL
                                        commentByteCount = eocdSource.readShortLe().toInt() and 0xffff
                                        record = a5_2(entryCount, centralDirectoryOffset, commentByteCount)
                                        eocdSource.readUtf8(commentByteCount)
                                    }
                                } finally {
                                    eocdSource.close()
                                }
                                // When no record was found at this offset, control skips to the
                                // decrement and the scan continues one byte earlier.
                                if (record != null) {
                                    var eocdRecord: a5_2 = record
                                    // A zip64 locator, if present, sits just before the record.
                                    val locatorOffset = scanOffset - 20
                                    if (locatorOffset > 0L) {
                                        buffer(fileHandle.source(locatorOffset)).use { locatorSource ->
                                            if (locatorSource.readIntLe() == 117853008) {
                                                val diskWithEocd = locatorSource.readIntLe()
                                                val zip64EocdOffset = locatorSource.readLongLe()
                                                // The disk count must be exactly 1 and the disk
                                                // holding the record must be 0; anything else is
                                                // treated as spanned.
                                                if (locatorSource.readIntLe() != 1 || diskWithEocd != 0) {
                                                    throw IOException("unsupported zip: spanned")
                                                }
                                                buffer(fileHandle.source(zip64EocdOffset)).use { zip64Source ->
                                                    val signature = zip64Source.readIntLe()
                                                    if (signature != 101075792) {
                                                        throw IOException("bad zip: expected " + intToHex(101075792) + " but was " + intToHex(signature))
                                                    }
                                                    // After the 12 skipped bytes the zip64 record's disk
                                                    // numbers and 64-bit counts are read, and the two
                                                    // counts must match.
                                                    zip64Source.skip(12L)
                                                    val diskNumber = zip64Source.readIntLe()
                                                    val diskWithCentralDir = zip64Source.readIntLe()
                                                    val entryCount = zip64Source.readLongLe()
                                                    if (entryCount != zip64Source.readLongLe() || diskNumber != 0 || diskWithCentralDir != 0) {
                                                        throw IOException("unsupported zip: spanned")
                                                    }
                                                    zip64Source.skip(8L)
                                                    val centralDirectoryOffset = zip64Source.readLongLe()
                                                    // The zip64 values replace the entry count and
                                                    // directory offset, but the comment length from the
                                                    // classic record is kept.
                                                    eocdRecord = a5_2(entryCount, centralDirectoryOffset, commentByteCount)
                                                }
                                            }
                                        }
                                    }
                                    val entries = ArrayList<ArchiveEntry>()
                                    buffer(fileHandle.source(eocdRecord.b)).use { directorySource ->
                                        val entryCount = eocdRecord.a
                                        // Exactly the announced number of entries is read in order
                                        // from the central directory start. entriesRead is
                                        // declared outside the scan loop, but it is only advanced
                                        // here, just before the loop exits.
                                        while (entriesRead < entryCount) {
                                            val entry = readCentralDirectoryEntry(directorySource)
                                            // A local header at or past the central directory
                                            // start cannot be valid, so the archive is rejected.
                                            if (entry.offset >= eocdRecord.b) {
                                                throw IOException("bad zip: local file header offset >= central directory offset")
                                            }
                                            // Every entry is read to advance the source, but only
                                            // those the filter accepts are indexed.
                                            if (entryFilter.invoke(entry) as Boolean) {
                                                entries.add(entry)
                                            }
                                            entriesRead++
                                        }
                                    }
                                    // break ends the do-while as soon as one record has produced a
                                    // file system.
                                    found = ZipArchiveFileSystem(zipPath, systemFileSystem, buildIndex(entries))
                                    break
                                }
                                scanOffset--
                            } while (scanOffset >= stopOffset)
                            // Reaching here with nothing found means no signature was found in the
                            // scanned range.
                            found ?: throw IOException("not a zip: end of central directory signature not found")
                        } catch (e: Throwable) {
                            // On any failure the handle is closed first; an error from close is
                            // attached as suppressed so the original cause is the one rethrown.
                            try {
                                fileHandle.close()
                            } catch (closeError: Throwable) {
                                e.addSuppressed(closeError)
                            }
                            throw e
                        }
                        // After success, an error from closing the handle is discarded and the
                        // built file system is still returned.
                        try {
                            fileHandle.close()
                        } catch (ignored: Throwable) {
                        }
                        // Each jar file system is paired with the ROOT path, while directory roots
                        // were paired with their own paths.
                        zipFileSystem to ClassLoaderFileSystem.ROOT
                    }
                }
            }
        }
        // The extension is the text after the last dot, so "a.preferences_pb" passes, and a name
        // with no dot yields "", which fails the check with IllegalStateException.
        17 -> ((payload as BookCallback).invoke() as File).let { FILE -> check(FILE.name.substringAfterLast(('.'), ("")) == "preferences_pb") { "File extension for file: $FILE does not match required extension for Preferences file: preferences_pb" }; FILE.absoluteFile }
        // Only SSLPeerUnverifiedException becomes an empty list; every other exception from the
        // supplier propagates.
        18 -> try { (payload as Function0<List<*>>).invoke() } catch (e: SSLPeerUnverifiedException) { emptyList<Any>() }
        // The lock mode is chosen by SDK level, 29 and above versus older. With reference counting
        // on, each acquire must be balanced by a release before the lock is freed.
        19 -> { val d = payload as DownloadManager; (d.getSystemService(("wifi")) as WifiManager).createWifiLock(if (Build.VERSION.SDK_INT >= (29)) (4) else (3), ("pf_download_lock")).also { lock -> lock.setReferenceCounted(true) } }
        // As with the book screen, book must already be set or the !! throws.
        20 -> { val f = payload as PlayerFragment; f.viewModelFactory.let { h -> AssistedViewModelFactory(h, f.book!!) } }
        21 -> (payload as PersistentMapNode)
        // Builds the authors adapter from the fragment's router, network helper and books manager.
        22 -> { val f = payload as PeopleSearchFragment; f.router.let { a -> AuthorsAdapter(a, f.networkHelper, f.booksManager) } }
        // Builds the books adapter from the fragment's router and books manager.
        23 -> { val f = payload as BooksSearchFragment; f.router.let { a -> BooksAdapter(a, f.booksManager) } }
        else -> { val f = payload as SearchFragment; PageChangeListener(f) }
    }
}
