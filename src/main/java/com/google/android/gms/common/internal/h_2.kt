package com.google.android.gms.common.internal

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The book page's share helper (the code names it with an optimizer's short name): a holds the
 * share launcher and b the context until the share returns; c and d are the images saved for the
 * share, which MainResultCallback deletes afterwards; e is the scope the share task runs in.
 */
class h_2(@JvmField var a: Any?, @JvmField var b: Any?) {
    @JvmField var c: Any? = null
    @JvmField var d: Any? = null
    @JvmField val e: Any = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    companion object {
        /** Saves the bitmap as a PNG image in the media store under the given name; returns its Uri. */
        @JvmStatic
        fun h(context: Context, bitmap: Bitmap, name: String): Uri? {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return uri
        }
    }
}
