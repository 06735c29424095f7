// The book page's share helper, which the optimizer placed under this Play services name; the app's
// files (FragmentMenuProvider, BookTaskLambda, StickerSaveTarget, StickerComposer, MainResultCallback)
// call it so. No Play services code stands behind it.
package com.google.android.gms.common.internal

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The book page's share helper, under the name the optimizer gave it (the app's files call it so):
 * a is the launcher that opens the share chooser (its result, MainResultCallback 0, deletes the
 * pictures saved for the share and clears a and b), b the context, c and d the saved pictures (c
 * the sticker), e the scope the share and the sticker drawing run in.
 */
class h_2(launcher: ActivityResultLauncher<*>?, context: Context) {
    @JvmField var a: Any? = launcher
    @JvmField var b: Any? = context.applicationContext
    @JvmField var c: Any? = null
    @JvmField var d: Any? = null
    @JvmField val e: Any = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    companion object {
        /**
         * Saves bitmap as a PNG named name in the shared pictures and returns its content Uri, or
         * null when the picture store refuses it.
         */
        @JvmStatic
        fun h(context: Context, bitmap: Bitmap, name: String): Uri? {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            val saved = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
            if (!saved) {
                resolver.delete(uri, null, null)
                return null
            }
            return uri
        }
    }
}
