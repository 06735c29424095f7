/*
 * Schedules a single reminder alarm for a book. scheduleReminder cancels any pending reminder,
 * then asks createReminderIntent for a broadcast intent. That intent may swap in the first
 * recommended book and carries its id, title, author and an optional image URL as extras. The
 * alarm is then set a weekday-dependent number of days ahead.
 */
package reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.player.reminders.ReminderPushAlarmReceiver
import com.zenvivex.mirelia.shared.ImageType
import app.billing.ImageSelector
import java.util.Calendar

object ReminderScheduler {

    /**
     * Returns null only when related is true and the recommendation call yields no book; otherwise
     * an intent is always returned.
     */
    suspend fun createReminderIntent(
        book: Book,
        related: Boolean,
        api: ApiInterface,
        context: Context,
    ): Intent? {
        val intent = Intent(context, ReminderPushAlarmReceiver::class.java)
        intent.putExtra("related", related)

        var reminderBook = book
        if (related) {
            val relatedBook =
                api.getBookRecommendations(book.id, book.catalogType.toString(), 0).getOrNull()?.books?.firstOrNull()
            if (relatedBook != null) {
                reminderBook = relatedBook
            } else {
                return null
            }
        }

        // A null or empty image list skips selection, so the image_url extra is simply absent.
        val image =
            reminderBook.images?.takeIf { it.isNotEmpty() }?.let {
                ImageSelector.findImage(it, ImageType.SmallSquare)
            }
        if (image != null) {
            intent.putExtra("image_url", image.url)
        }
        intent.putExtra("book_id", reminderBook.id)
        intent.putExtra("title", reminderBook.title)
        intent.putExtra("author", reminderBook.getAuthorsString(context))
        return intent
    }

    suspend fun scheduleReminder(
        book: Book?,
        related: Boolean,
        api: ApiInterface,
        context: Context,
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // This has the same component and request code 0 as the scheduled alarm, and PendingIntent
        // matching ignores extras, so it matches the earlier reminder.
        val cancelIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(
                    context,
                    ReminderPushAlarmReceiver::class.java,
                ),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        // Cancelling first makes each call replace the previous reminder. A null book, or a
        // missing related book, leaves no reminder at all.
        alarmManager.cancel(cancelIntent)

        if (book == null) return

        val intent =
            createReminderIntent(
                book,
                related,
                api,
                context,
            ) ?: return

        val calendar = Calendar.getInstance()
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

        // The delay depends on the current day of the week
        when (dayOfWeek) {
            // Friday plus 4 lands on Tuesday and Sunday plus 5 on Friday. Any other day moves to
            // the next day, keeping the current time of day.
            Calendar.FRIDAY -> calendar.add(Calendar.DAY_OF_MONTH, 4)
            Calendar.SUNDAY -> calendar.add(Calendar.DAY_OF_MONTH, 5)
            else -> calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        val triggerTimeMillis = calendar.timeInMillis
        val pendingIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

        // set is inexact on newer Android versions, so the broadcast may arrive after
        // triggerTimeMillis.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent)
    }
}
