/*
 * Shows a paged list of collections as rows with the upper-cased name, an optional HTML
 * description and cover images from the collection's books. onCreateViewHolder verifies each
 * required child view of the inflated row before wrapping it in a CoverStackViewHolder;
 * onBindViewHolder fills those views and attaches a click listener carrying this adapter and the
 * collection.
 */
package app.collections

import android.view.View
import androidx.viewbinding.ViewBindings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.hide
import app.billing.show
import app.billing.Navigator
import app.dispatch.ActionRunnable
import androidx.core.text.HtmlCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import app.ui.binding.RowHolder
import app.ui.viewholders.ActionClickListener
import app.ui.viewholders.CoverStackViewHolder
import app.ui.viewholders.collectionName
import app.ui.viewholders.collectionDescription
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Collection
import java.util.Locale

class CollectionsAdapter(
  val router: Navigator,
  diffCallback: DiffUtil.ItemCallback<Collection>,
) : PagingDataAdapter<Collection, RecyclerView.ViewHolder>(diffCallback) {
  
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val cvh: CoverStackViewHolder = holder as CoverStackViewHolder
    val collection = getItem(position)
    // A null item, such as a not-yet-loaded placeholder, leaves the holder as it was.
    if (collection != null) {
      val binding = cvh.binding
      binding.collectionName.text = collection.name?.uppercase(Locale.getDefault())
      
      // Description is HTML; hidden when blank
      val description = collection.description?.trim()
      // Trimming first means whitespace-only text counts as blank.
      if (!description.isNullOrEmpty()) {
        binding.collectionDescription.text = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.collectionDescription.show()
      } else {
        // Clearing the text keeps a recycled row from showing the previous collection's
        // description.
        binding.collectionDescription.text = null
        binding.collectionDescription.hide()
      }
      
      // A null book list is treated as empty, so every cover view is hidden.
      val covers = collection.books ?: emptyList()
      var i = 0
      
      for (imageView in cvh.coverViews) {
        val idx = i++
        imageView as ImageView
        // With 2 books, views 0 and 1 show covers and the rest are hidden.
        if (idx < covers.size) {
          imageView.show()
          val book = covers[idx]
          
          // post runs the runnable later on the main thread, not during this bind.
          imageView.post(ActionRunnable(book, imageView, cvh, 3))
        } else {
          imageView.hide()
        }
      }
      
      cvh.itemView.setOnClickListener(
        ActionClickListener(9, this, collection)
      )
    }
  }
  
  
  override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
    val cvh = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_collection, parent, false)
    
    // id always holds the last ID looked up, so when a check fails the error below names that
    // view.
    var id = R.id.collection_description
    val description = ViewBindings.findChildViewById<View>(cvh, id) as TextView?
    if (description != null) {
      id = R.id.collection_name
      val name = ViewBindings.findChildViewById<View>(cvh, id) as TextView?
      if (name != null) {
        id = R.id.image_0
        if (ViewBindings.findChildViewById<View>(cvh, id) as ImageView? != null) {
          id = R.id.image_1
          if (ViewBindings.findChildViewById<View>(cvh, id) as ImageView? != null) {
            id = R.id.image_2
            if (ViewBindings.findChildViewById<View>(cvh, id) as ImageView? != null) {
              id = R.id.image_3
              if (ViewBindings.findChildViewById<View>(cvh, id) as ImageView? != null) {
                id = R.id.image_4
                if (ViewBindings.findChildViewById<View>(cvh, id) as ImageView? != null) {
                  // The five image views are only checked here; the root must be a LinearLayout.
                  return CoverStackViewHolder(RowHolder(cvh as LinearLayout, description, name))
                }
              }
            }
          }
        }
      }
    }
    
    // getResourceName returns the fully qualified package:type/entry name.
    val missingId: String = cvh.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: ".plus(missingId))
  }
  
}
