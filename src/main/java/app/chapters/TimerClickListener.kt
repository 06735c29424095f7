package app.chapters

import android.app.TimePickerDialog
import android.view.View
import com.zenvivex.mirelia.ui.player.TimerActivity
import java.util.concurrent.TimeUnit

/**
 * Click listener of the sleep timer screen; [kind] selects the button: 0 asks for a time, 1 to 4
 * set 15, 30, 45 or 60 minutes, 5 turns the timer off, 6 runs it to the end of the current chapter.
 */
class TimerClickListener(private val activity: TimerActivity, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> TimePickerDialog(activity, { _, hours, minutes ->
                activity.setTimer(TimeUnit.HOURS.toMillis(hours.toLong()) + TimeUnit.MINUTES.toMillis(minutes.toLong()))
                activity.finish()
            }, 0, 30, true).show()
            1, 2, 3, 4 -> {
                activity.setTimer(TimeUnit.MINUTES.toMillis(15L * kind))
                activity.finish()
            }
            5 -> {
                activity.setTimer(0L)
                activity.finish()
            }
            else -> {
                // The chapter ends where the next one starts, or with the book; the time left is
                // real time, so it is divided by the playback speed.
                val chapters = activity.chapters ?: return
                val positionMs = TimeUnit.SECONDS.toMillis(activity.position.toLong())
                val index = chapters.findChapterIndex(positionMs)
                val endMs = chapters.getChapter(index + 1)?.duration
                    ?: TimeUnit.SECONDS.toMillis(activity.duration.toLong())
                val leftMs = ((endMs - positionMs).coerceAtLeast(0L) / activity.speed).toLong()
                activity.setTimer(leftMs)
                activity.finish()
            }
        }
    }
}
