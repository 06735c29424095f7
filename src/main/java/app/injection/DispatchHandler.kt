package app.injection

import android.app.AlertDialog
import android.app.Service
import android.content.Context
import android.view.View
import app.browse.BrowseAdapter
import app.mybooks.ProductListFragment
import app.network.AdsModule
import app.network.AnalyticsModule
import app.network.BooksModule
import app.network.ContextModule
import app.network.DataModule
import app.network.IncidentStatusChecker
import app.network.NetworkModule
import app.reader.ReaderFragment
import listeners.BookActionListener
import app.ui.callbacks.ConsentUpdateListener
import app.ui.fragment.ActionCallbacks
import app.ads.PlayerMode
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.internal.Preconditions

/**
 * Shared callback object: [kind] selects which behaviour a call performs and [target] is the object it acts on.
 */
class DispatchHandler(val kind: Int, val target: Any) :
    ServiceComponentBuilder, ComponentSupplier, BookActionListener, ActionCallbacks {

    /**
     * As the application's ComponentSupplier: builds the singleton component.
     */
    override fun get(): Any = buildComponent()

    /**
     * As the service component builder (kind 0, target the singleton component): the service is
     * checked, and build makes a service component on the singleton component.
     */
    override fun service(service: Service): ServiceComponentBuilder {
        Preconditions.checkNotNull(service)
        return this
    }

    override fun build(): ServiceComponent = ServiceComponentImpl(target as SingletonComponentImpl)

    /**
     * Modules the builder lacks get defaults. The application context module is set from target
     * first, so the requirement check below cannot fail.
     */
    fun buildComponent(): SingletonComponentImpl {
        val builder = ApplicationComponentBuilder(0)
        builder.contextModule = ApplicationContextModule(target as Context)
        if (builder.apiModule == null) {
            builder.apiModule = AdsModule()
        }
        if (builder.databaseModule == null) {
            builder.databaseModule = AnalyticsModule()
        }
        Preconditions.checkBuilderRequirement(builder.contextModule, ApplicationContextModule::class.java)
        if (builder.preferencesModule == null) {
            builder.preferencesModule = DataModule()
        }
        if (builder.networkModule == null) {
            builder.networkModule = NetworkModule()
        }
        if (builder.lifecycleModule == null) {
            builder.lifecycleModule = IncidentStatusChecker()
        }
        if (builder.repositoryModule == null) {
            builder.repositoryModule = BooksModule()
        }
        if (builder.sessionModule == null) {
            builder.sessionModule = ContextModule()
        }
        return SingletonComponentImpl(
            builder.apiModule, builder.databaseModule, builder.contextModule, builder.preferencesModule,
            builder.networkModule, builder.lifecycleModule, builder.repositoryModule, builder.sessionModule
        )
    }

    /**
     * Kind 2 forwards to the adapter's listener and does nothing if it is null. Any other kind
     * opens the book through the fragment's router.
     */
    override fun onBookClick(book: Book) {
        when (kind) {
            2 -> {
                val listener = (target as BrowseAdapter).bookListener
                listener?.onBookSelected(book)
            }
            else -> {
                val router = (target as ProductListFragment).navigator
                router.openBook(book)
            }
        }
    }

    /**
     * Does nothing unless the fragment's activity is a MainActivity. The overlay is shown if it
     * exists, then the mode switches to READER.
     */
    fun showReader() {
        val fragment = target as ReaderFragment
        val activity = fragment.activity
        val p: MainActivity? = if (activity is MainActivity) activity else null
        if (p == null) {
            return
        }
        val view = p.getPlayerLayout()
        if (view != null) view.visibility = View.VISIBLE
        fragment.adsManager.requestRewarded(PlayerMode.READER, ConsentUpdateListener(p))
    }

    override fun onPrimaryAction() {
        showReader()
    }

    override fun onSecondaryAction() {
        showReader()
    }

    fun onRefresh() {
        (target as MainActivity).refreshState()
    }

    override fun onBookLongClick(book: Book): Boolean {
        // Kind 2 shows no dialog.
        if (kind == 2) {
            return false
        }

        val fragment = target as ProductListFragment
        val activity = fragment.activity
        if (activity == null) {
            return false
        }
        // Protected books show the dialog only after checkAccess passes.
        if (book.isProtected()) {
            if (!book.checkAccess(activity, fragment.booksManager, fragment.preferenceStore)) {
                return false
            }
        }
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(book.title).setItems(R.array.local_books_edit_dialog_items, DeleteDownloadListener(fragment, book))
        builder.show()
        return true
    }

}
