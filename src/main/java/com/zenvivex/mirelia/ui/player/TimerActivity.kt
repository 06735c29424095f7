/*
 * Lets the user set, pick or clear a sleep timer and shows the time left as hours, minutes and
 * seconds. The timer value lives in PlayerService.sleepTimerMillis: setTimer writes it, and
 * onResume reads it back so the label matches the service. Chapter list, position, duration and
 * speed come from the launching intent. Each button gets a TimerClickListener with its own code
 * from 0 to 6. Two local broadcast receivers are registered in onCreate and unregistered in
 * onDestroy as a pair.
 */
package com.zenvivex.mirelia.ui.player

import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ActivityTimerBinding
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import app.player.listener.ReceiverDispatcher
import playerui.RefreshContinuation
import app.chapters.TimerClickListener

class TimerActivity : AppCompatActivity() {

    var chapters: ChaptersListResponse? = null
    var chapterIndex: Int = 0
    /**
     * Position and duration stay at DEFAULT_VALUE (0) when the intent does not carry them.
     */
    var position: Int = DEFAULT_VALUE
    var duration: Int = DEFAULT_VALUE
    var speed: Float = 1.0f

    var binding: ActivityTimerBinding? = null

    /**
     * Both receivers are created with the activity, so the same instances can be unregistered in
     * onDestroy.
     */
    val timerReceiver = RefreshContinuation(this)
    val positionReceiver = ReceiverDispatcher(20, this)

    /**
     * Negative input is clamped to 0, then split into units by division and remainder. For
     * example, 3,725,000 ms becomes 3725 s, which gives seconds 5, then 62 min, which gives
     * minutes 2 and hours 1. Hours are not capped at 24.
     */
    fun updateTimerText(millis: Long) {
        var check = millis
        if (check < 0) {
            check = 0
        }
        check /= 1000
        val secondsLong = check % 60
        check /= 60
        val minutesLong = check % 60
        val hours = (check / 60).toInt()
        val minutes = minutesLong.toInt()
        val seconds = secondsLong.toInt()
        val timerString: String = getString(R.string.timer_format, hours, minutes, seconds)
        // The null-safe access makes this a no-op once onDestroy has cleared the binding.
        binding?.timerLabel?.text = timerString
    }

    fun setTimer(millis: Long) {
        updateTimerText(millis)
        // Written to the shared PlayerService field so that onResume, and anything else reading
        // it, sees the new value.
        PlayerService.sleepTimerMillis = millis
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val contents = intent.getStringExtra("chapters")
        chapters = contents?.let { ChaptersListResponse.fromJson3(it) }
        // Unlike the chapterIndex field, which starts at 0, this defaults to -1 when the extra is
        // missing.
        chapterIndex = intent.getIntExtra("chapter_index", -1)
        position = intent.getIntExtra("position", DEFAULT_VALUE)
        duration = intent.getIntExtra("duration", DEFAULT_VALUE)
        speed = intent.getFloatExtra("speed", 1.0f)

        val timerBinding = ActivityTimerBinding.inflate(layoutInflater)
        binding = timerBinding
        setContentView(timerBinding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding?.buttonSetTimer?.setOnClickListener(TimerClickListener(this, 0))
        binding?.buttonMinutes15?.setOnClickListener(TimerClickListener(this, 1))
        binding?.buttonMinutes30?.setOnClickListener(TimerClickListener(this, 2))
        binding?.buttonMinutes45?.setOnClickListener(TimerClickListener(this, 3))
        binding?.buttonHour1?.setOnClickListener(TimerClickListener(this, 4))
        binding?.buttonDisableTimer?.setOnClickListener(TimerClickListener(this, 5))

        val chapterList = chapters
        // The chapter button is offered only when there are at least two chapters, and it is
        // hidden when the list is null.
        if (chapterList != null && chapterList.getChapterCount() >= 2) {
            binding?.buttonChapter?.setOnClickListener(
                TimerClickListener(this, 6)
            )
        } else {
            binding?.buttonChapter?.visibility = View.GONE
        }

        // register receivers for new data
        LocalBroadcastManager.getInstance(this).let {
            // These receivers only get intents sent through LocalBroadcastManager with exactly
            // these action strings.
            it.registerReceiver(timerReceiver, IntentFilter("playerTimerChanged"))
            it.registerReceiver(positionReceiver, IntentFilter("playerPositionChanged"))
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).let {
            it.unregisterReceiver(timerReceiver)
            it.unregisterReceiver(positionReceiver)
        }
        binding = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reading the shared value again means the label reflects changes made while this activity
        // was in the background.
        val timer = PlayerService.sleepTimerMillis
        updateTimerText(timer)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
