/*
 * Helpers for TextViews and strings: extra line spacing applied only to multi-line text,
 * conversion of URL spans into app-routed link spans with a pressed colour, and trimming of chosen
 * characters from string ends. makeLinkClickable produces MireliaClickableSpan objects.
 * LinkTouchMovementMethod finds that span type under a touch, toggles its pressed flag during the
 * gesture and lets LinkMovementMethod fire its click. The span's click then hands its URL to
 * Router as a route.
 */
package com.zenvivex.mirelia.infrastructure.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenvivex.mirelia.R;

public class TextUtils {
    /**
     * The text is set first so the layout listener can tell whether it was replaced later. On API
     * level 21 exactly, spacing is applied at once whatever the line count. On every other level
     * it waits for a layout pass and adds spacing only if the text is estimated to need more than
     * one line.
     */
    public static void setLineSpacingWithSDKCheck(final TextView tv, final String text) {
        tv.setText(text);
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            int spacing = tv.getResources().getDimensionPixelSize(R.dimen.line_spacing);
            tv.setLineSpacing(spacing, 1);
        } else {
            tv.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Different text means the view was reused for other content, so the listener
                    // is dropped without changing the spacing.
                    if (!android.text.TextUtils.equals(text, tv.getText())) {
                        tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        return;
                    }
                    // An unmeasured view has width 0; the listener stays registered and retries on
                    // the next layout, which also keeps getLinesCount from dividing by zero.
                    if (tv.getWidth() == 0) {
                        return;
                    }
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int linesCount = getLinesCount(tv.getTextSize(), text, tv.getWidth());
                    if (linesCount > 1) {
                        int spacing = tv.getResources().getDimensionPixelSize(R.dimen.line_spacing);
                        tv.setLineSpacing(spacing, 1);
                    }
                }
            });
        }
    }

    /**
     * Measures the whole string as a single line at the view's text size and divides its width by
     * the view width, rounding up. A 250 px string in a 100 px view gives 250/100 = 2, and since
     * 200 < 250 the result is 3.
     */
    private static int getLinesCount(float td, String text, int width) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(td);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = (int) Math.ceil(bounds.width());
        int lines = textWidth / width;
        if (lines * width < textWidth) {
            lines++;
        }

        return lines;
    }

    public static void makeLinkClickable(SpannableStringBuilder strBuilder,
                                         final URLSpan span,
                                         Context context) {
        // Range and flags are read while the URLSpan is still attached, because a detached span
        // reports -1; the new span reuses them to cover exactly the same text.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        final Resources res = context.getResources();
        int normalTextColor;
        int pressedTextColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            normalTextColor = res.getColor(R.color.text_2_alt, null);
            pressedTextColor = res.getColor(R.color.theme_accent, null);
        } else {
            normalTextColor = res.getColor(R.color.text_2_alt);
            pressedTextColor = res.getColor(R.color.theme_accent);
        }
        final MireliaClickableSpan clickable = new MireliaClickableSpan(span.getURL(),
                normalTextColor, pressedTextColor);
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Null and empty input come back unchanged. A null stripChars trims whitespace, an empty one
     * trims nothing, and otherwise any of its characters is trimmed from both ends:
     * strip("xxhixx", "x") gives "hi".
     */
    public static String strip(String str, String stripChars) {
        if (android.text.TextUtils.isEmpty(str)) {
            return str;
        }

        return stripEnd(stripStart(str, stripChars), stripChars);
    }

    public static String stripStart(String str, String stripChars) {
        if (str == null) {
            return null;
        }

        int strLen = str.length();
        if (strLen == 0) {
            return str;
        }

        // When every character matches, start reaches strLen and the result is "".
        int start = 0;
        if (stripChars == null) {
            while ((start != strLen) && Character.isWhitespace(str.charAt(start))) {
                start++;
            }
        } else if (stripChars.isEmpty()) {
            return str;
        } else {
            while ((start != strLen) && (stripChars.indexOf(str.charAt(start)) != -1)) {
                start++;
            }
        }

        return str.substring(start);
    }

    public static String stripEnd(String str, String stripChars) {
        if (str == null) {
            return null;
        }

        int end = str.length();
        if (end == 0) {
            return str;
        }

        // Moves end left over trailing matches; for example stripEnd("ab--", "-") stops at end 2
        // and returns "ab".
        if (stripChars == null) {
            while ((end != 0) && Character.isWhitespace(str.charAt(end - 1))) {
                end--;
            }
        } else if (stripChars.isEmpty()) {
            return str;
        } else {
            while ((end != 0) && (stripChars.indexOf(str.charAt(end - 1)) != -1)) {
                end--;
            }
        }

        return str.substring(0, end);
    }

    /**
     * getInstance returns one shared instance, so every TextView that uses it shares mPressedSpan;
     * any action other than down or move resets it to null.
     */
    public static class LinkTouchMovementMethod extends LinkMovementMethod {
        private static LinkMovementMethod sInstance;
        private MireliaClickableSpan mPressedSpan;

        public static MovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LinkTouchMovementMethod();
            }

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
            // Down presses the span under the finger and selects its range. A move off that span
            // unpresses it and clears the selection, so no click follows on release. Any other
            // action forwards the event to LinkMovementMethod only while a span is still pressed.
            // Returning true consumes every touch, including touches outside links.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPressedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    Selection.setSelection(spannable,
                            spannable.getSpanStart(mPressedSpan),
                            spannable.getSpanEnd(mPressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                MireliaClickableSpan touchedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(false);
                    super.onTouchEvent(textView, spannable, event);
                }
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }

            return true;
        }

        private MireliaClickableSpan getPressedSpan(TextView textView,
                                                      Spannable spannable,
                                                      MotionEvent event) {
            // View coordinates become layout coordinates by removing padding and adding scroll: a
            // touch at x=120 with 20 px left padding and no scroll maps to x=100. The first
            // clickable span covering the character offset at that point is returned.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            MireliaClickableSpan[] link = spannable.getSpans(off, off, MireliaClickableSpan.class);
            return link.length > 0 ? link[0] : null;
        }
    }

    /**
     * mIsPressed is set by LinkTouchMovementMethod and chooses which of the two colours
     * updateDrawState paints.
     */
    private static final class MireliaClickableSpan extends ClickableSpan {
        private final String mRoute;
        private final int mNormalTextColor;
        private final int mPressedTextColor;
        private boolean mIsPressed;

        MireliaClickableSpan(final String route, int normalTextColor,
                               final int pressedTextColor) {
            mRoute = route;
            mNormalTextColor = normalTextColor;
            mPressedTextColor = pressedTextColor;
        }

        void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        /**
         * The route reaches Router only when Utils.getActivity returns an activity for the widget;
         * otherwise the click does nothing.
         */
        @Override
        public void onClick(View widget) {
            final AppCompatActivity appCompatActivity = Utils.getActivity(widget);
            if (appCompatActivity != null) {
                Router.routeTo(mRoute, appCompatActivity);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass's link colour and underline are overridden afterwards, so links never
            // show an underline.
            super.updateDrawState(ds);
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.setUnderlineText(false);
        }
    }
}
