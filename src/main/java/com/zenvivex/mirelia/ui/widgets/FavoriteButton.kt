/*
 * Shows a heart toggle for one Book. The icon and its content description follow whether the
 * book's id is in favoritesDataSource.favoriteIds. A click hands the book to switchFavorite on a
 * background coroutine. The icon is redrawn when book is assigned, when updateState is called, and
 * on each emission of the changes flow while the view is attached; a click never sets the icon
 * itself.
 */
package com.zenvivex.mirelia.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import dagger.hilt.android.AndroidEntryPoint
import app.catalog.FavoritesDataSource
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.billing.SubscriptionUtils

/*
Класс для отображения и взаимодействия с кнопкой для добавления в избранное
 */
@AndroidEntryPoint(ImageView::class)
class FavoriteButton : Hilt_FavoriteButton {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Pixel side length picked in setupView from style; setLayoutParams forces both dimensions to
     * it.
     */
    private var size: Int = 0
    @Inject
    lateinit var favoritesDataSource: FavoritesDataSource
    /**
     * Size preset used by setupView: 1 gives 32dp, 2 (the default) gives 36dp, and any other value
     * gives 72dp.
     */
    var style = 0
    private var loadJob: Job? = null
    /**
     * Both scopes use SupervisorJob, so one failing child, such as a throwing switchFavorite, does
     * not cancel the scope for later clicks or collections.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The explicit setBook below would clash on the JVM with this property's generated setter, so
     * the setter is renamed; both paths refresh the icon.
     */
    @set:JvmName("assignBook")
    var book: Book? = null
        set(book) {
            field = book
            updateFavoriteIcon()
        }

    fun setBook(book: Book?) { this.book = book }

    constructor(context: Context) : super(context) {
        // In layout preview nothing is injected, so favoritesDataSource stays uninitialised there.
        if (!isInEditMode) {
            inject()
        }
        // Set before readAttributes so XML without the attribute keeps preset 2; this constructor
        // has no attributes, so it always gets the 36dp look.
        style = 2
        setupView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (!isInEditMode) {
            inject()
        }
        style = 2
        readAttributes(attrs)
        setupView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        if (!isInEditMode) {
            inject()
        }
        style = 2
        readAttributes(attrs)
        setupView()
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.FavoriteButton, 0, 0
        )
        style = a.getInt(
            R.styleable.FavoriteButton_style,
            2
        )
        // The TypedArray must be recycled once read.
        a.recycle()
    }

    /**
     * Called from the book setter on the caller's thread and from the main-thread collector, so
     * calls on one instance are serialised; with no book it returns and keeps the current icon.
     */
    @Synchronized
    private fun updateFavoriteIcon() {
        val book = this.book ?: return

        val contentDescription: String
        if (favoritesDataSource.favoriteIds.contains(book.id)) {
            setImageResource(R.drawable.ic_heart)
            contentDescription = resources.getString(R.string.remove_from_favorites)
        } else {
            setImageResource(R.drawable.ic_heart_o)
            contentDescription = resources.getString(R.string.add_to_favorites)
        }
        setContentDescription(contentDescription)
    }

    private fun setupView() {
        setBackgroundResource(R.drawable.oval_white_button)
        foreground = ResourcesCompat.getDrawable(resources, R.drawable.player_button_ripple, null)
        outlineProvider = ViewOutlineProvider.BACKGROUND
        scaleType = ScaleType.FIT_CENTER
        stateListAnimator = null

        imageTintList = ColorStateList.valueOf(
            resources.getColor(
                R.color.favorite_tint,
                null
            )
        )

        setImageResource(R.drawable.ic_heart_o)
        contentDescription = resources.getString(R.string.add_to_favorites)

        val imageResize: Float
        val imagePadding: Int
        when (style) {
            1 -> {
                imageResize = 32f
                imagePadding = 10
            }
            2 -> {
                imageResize = 36f
                imagePadding = 10
            }
            else -> {
                imageResize = 72f
                imagePadding = 22
            }
        }
        // For example, style 1 gives a 32dp side with 10dp padding on each edge, which leaves 12dp
        // for the heart.
        size = SubscriptionUtils.dpToPx(imageResize, context).toInt()

        val padding = SubscriptionUtils.dpToPx(imagePadding.toFloat(), context).toInt()
        setPadding(padding, padding, padding, padding)

        setOnClickListener {
            book?.let { book ->
                defaultScope.launch {
                    favoritesDataSource.switchFavorite(book)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Any earlier refresh job is cancelled first, so at most one runs at a time; favoriteIds
        // is re-read on every attach and again on each change of the favorites.
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
        }
        loadJob = null
        loadJob = mainScope.launch {
            favoritesDataSource.changes.collect { updateFavoriteIcon() }
        }

    }

    /** Redraws the icon from the current favorite ids. */
    fun updateState() = updateFavoriteIcon()

    /**
     * Stops the changes collection so a detached view gets no more icon updates from it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
        }
        loadJob = null
    }

    /**
     * Replaces whatever width and height the layout asked for; null params are passed through
     * unchanged.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        params?.width = size
        params?.height = size
        super.setLayoutParams(params)
    }
}
