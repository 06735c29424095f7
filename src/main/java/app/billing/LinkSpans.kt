/*
 * Replaces a URLSpan in built text with a RouteClickableSpan that keeps the same url, range and
 * flags and adds a normal and a highlight colour plus the optional handler.
 * LinkTouchMovementMethod then tracks the span a finger went down on: it marks it pressed and
 * selects its text, drops it if the finger slides away, and on any other action clears the state.
 */
package app.billing

import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import com.zenvivex.mirelia.R

object LinkSpans {
    @JvmStatic
    fun replaceUrlSpanWithLinkColor(
        strBuilder: SpannableStringBuilder,
        span: URLSpan,
        context: Context,
        actionHandler: LinkActionHandler?
    ) {
        replaceUrlSpan(strBuilder, span, context.resources.getColor(R.color.link_color, null), context, actionHandler)
    }

    @JvmStatic
    fun replaceUrlSpan(
        strBuilder: SpannableStringBuilder,
        span: URLSpan,
        textColor: Int,
        context: Context,
        actionHandler: LinkActionHandler?
    ) {
        // Range and flags are read before removeSpan, because a span no longer attached reports -1
        // for its start and end.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val textColorHighlight = context.resources.getColor(R.color.primary_color_variant, null)
        val url = span.url
        strBuilder.setSpan(RouteClickableSpan(url, textColor, textColorHighlight, actionHandler), start, end, flags)
        strBuilder.removeSpan(span)
    }

    class LinkTouchMovementMethod : LinkMovementMethod() {
        companion object {
            /**
             * Shared instance that holds pressedSpan, so every text view using it shares one
             * pressed state.
             */
            val instance = LinkTouchMovementMethod()

            fun findSpanAt(textView: TextView, spannable: Spannable, event: MotionEvent): RouteClickableSpan? {
                // Converts the touch point to layout coordinates, e.g. x 120 with 16 left padding
                // and scrollX 0 gives 104.
                val x = event.x.toInt() - textView.totalPaddingLeft + textView.scrollX
                val y = event.y.toInt() - textView.totalPaddingTop + textView.scrollY
                val layout = textView.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())
                // When several spans cover the offset, the first one returned is used.
                val spans = spannable.getSpans(off, off, RouteClickableSpan::class.java)
                return if (spans.isEmpty()) {
                    null
                } else spans[0]
            }
        }

        private var pressedSpan: RouteClickableSpan? = null

        override fun onTouchEvent(textView: TextView, spannable: Spannable, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                pressedSpan = findSpanAt(textView, spannable, event)
                if (pressedSpan != null) {
                    pressedSpan!!.isPressed = true
                    Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan))
                }
                return true
            }

            if (event.action == MotionEvent.ACTION_MOVE) {
                val span = findSpanAt(textView, spannable, event)
                // Sliding onto another span or off all spans cancels the press, and it is not
                // restored if the finger comes back, since only the down event sets pressedSpan.
                if (pressedSpan != null && span != pressedSpan) {
                    pressedSpan!!.isPressed = false
                    pressedSpan = null
                    Selection.removeSelection(spannable)
                }
            } else {
                // UP, CANCEL and any other action end here; the base class is called only when the
                // press survived, so a release after sliding off triggers nothing.
                if (pressedSpan != null) {
                    pressedSpan!!.isPressed = false
                    super.onTouchEvent(textView, spannable, event)
                }
                pressedSpan = null
                Selection.removeSelection(spannable)
            }
            return true
        }
    }
}
