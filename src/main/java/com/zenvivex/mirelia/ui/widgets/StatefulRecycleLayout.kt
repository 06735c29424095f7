/*
 * A RelativeLayout that wraps one inflated layout holding a RecyclerView plus progress, empty and
 * error overlays, and switches which overlays are visible. Each constructor runs initViews to
 * inflate that layout and look up the overlays; the inflated root is attached in the one-argument
 * constructor for views built in code, and in onFinishInflate for views inflated from XML.
 * showEmptyState and showEmptyMessage both show the empty overlay with an optional image and hide
 * the progress overlay.
 */
package com.zenvivex.mirelia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R

class StatefulRecycleLayout : RelativeLayout {
    private var rootView: View? = null
    var recyclerView: RecyclerView? = null
    private var progressLayout: View? = null
    private var emptyLayout: View? = null
    private var emptyLabel: TextView? = null
    private var emptyImage: ImageView? = null
    var errorLayout: View? = null

    constructor(context: Context?) : super(context) {
        initViews()
        // A view built in code never gets onFinishInflate, so the root is attached here.
        addView(rootView!!, rootView!!.layoutParams)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // The root is attached in onFinishInflate once XML inflation of this view finishes.
        initViews()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * A resource id of 0 means no image and clears any previous drawable.
     */
    private fun setEmptyImageResource(emptyImageRes: Int) {
        if (emptyImageRes != 0) {
            emptyImage?.setImageResource(emptyImageRes)
        } else {
            emptyImage?.setImageDrawable(null)
        }
    }

    fun hideEmptyLayout() {
        emptyLayout?.visibility = GONE
    }

    fun hideProgressLayout() {
        progressLayout?.visibility = GONE
    }


    /**
     * Called from every constructor, so rootView and the overlay fields are set before either
     * place that attaches rootView.
     */
    fun initViews() {
        // Inflated without attaching so the layout params fit this parent; the view is added
        // by the code constructor, or later, in onFinishInflate.
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.recycle_view_with_empty_error_state, this, false)
        recyclerView = rootView?.findViewById(R.id.empty_state_recycle_view)
        progressLayout = rootView?.findViewById(R.id.progress_layout)
        emptyLayout = rootView?.findViewById(R.id.empty_layout)
        emptyLabel = rootView?.findViewById(R.id.empty_label)
        emptyImage = rootView?.findViewById(R.id.empty_image)
        errorLayout = rootView?.findViewById(R.id.error_layout)
        rootView?.findViewById<TextView>(R.id.error_label)
        rootView?.findViewById<ImageView>(R.id.error_image)
    }

    fun showEmptyState(@DrawableRes emptyImageRes: Int) {
        // Clears any label left by an earlier showEmptyMessage, so only the image shows.
        emptyLabel?.text = ""
        setEmptyImageResource(emptyImageRes)
        emptyLayout?.visibility = VISIBLE
        errorLayout?.visibility = GONE
        hideProgressLayout()
    }

    /**
     * Unlike showEmptyState, this leaves errorLayout's visibility as it was.
     */
    fun showEmptyMessage(@StringRes emptyStringRes: Int, @DrawableRes emptyImageRes: Int) {
        emptyLabel?.setText(emptyStringRes)
        setEmptyImageResource(emptyImageRes)
        emptyLayout?.visibility = VISIBLE
        hideProgressLayout()
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // rootView is set by initViews in every constructor, so it is non-null here.
        addView(rootView!!, rootView!!.layoutParams)
    }
}
