/*
 * Opens a single-pane screen that hosts a ContentsFragment for one book, passing it the book, the
 * chapter list and the current chapter index taken from the launching intent. The book is required
 * and the activity closes at once without it, while a missing chapter list is passed on as null.
 * Phones are locked to portrait, and the toolbar's up button just finishes the activity.
 */
package com.zenvivex.mirelia.ui.player

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.chapters.BaseActivity
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ContentsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the book and the chapter list arrive as strings and are rebuilt into model objects
        // here.
        val book = intent.getStringExtra("book")?.let { Book.fromJson2(it) }
        val chaptersJson = intent.getStringExtra("contents")
        // Returning right after finish() stops onCreate before any layout or fragment is set up
        // for a screen that is already closing.
        if (book == null) {
            finish()
            return
        }
        val chapters = chaptersJson?.let { ChaptersListResponse.fromJson3(it) }
        // Falls back to the first chapter (0) when the caller sends no index.
        val currentChapterIndex = intent.getIntExtra("currentChapterIndex", 0)
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_singlepane_empty)
        val toolbar = findViewById<Toolbar>(R.id.top_app_bar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let { bar ->
            bar.setDisplayHomeAsUpEnabled(true)
            bar.elevation = 0f
            bar.title = book.title
        }

        // The values are set as plain properties, not fragment arguments, so ContentsFragment
        // keeps them across recreation through its own saved state.
        val contentsFragment = ContentsFragment().apply {
            this.chapters = chapters
            this.book = book
            index = currentChapterIndex
        }

        // replace() discards whatever fragment sits in root_container, so each run of onCreate
        // installs a fresh fragment built from the intent.
        supportFragmentManager.beginTransaction().replace(
            R.id.root_container,
            contentsFragment,
            null
        ).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
