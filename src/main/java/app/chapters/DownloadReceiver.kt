/*
 * Turns download broadcasts for the view model's book into events on its chapterEvents flow.
 * onReceive compares the intent action with the progress and finished actions built from the
 * current book id. On a match it launches a coroutine in viewModelScope with the view model's
 * context, because emit suspends. Any other action is ignored.
 */
package app.chapters

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager

class DownloadReceiver(val viewModel: PlayerViewModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val vm = viewModel
        val scope = vm.coroutineContext
        val bookId = vm.book.id
        val action = intent.action

        when {
            action == DownloadManager.getProgressAction(bookId) -> {
                vm.viewModelScope.launch(scope) {
                    val progress = intent.getIntExtra("dlmgr.progress", 0)
                    vm.chapterEvents.emit(Downloading(progress))
                }
            }
            action == DownloadManager.getFinishedAction(bookId) -> {
                vm.viewModelScope.launch(scope) {
                    val flow = vm.chapterEvents
                    // A missing dlmgr.dlst extra counts as false, so that case is reported as a
                    // failed download.
                    if (intent.getBooleanExtra("dlmgr.dlst", false)) {
                        flow.emit(NotDownloadingState())
                    } else {
                        flow.emit(DownloadFailedState())
                    }
                }
            }
            else -> Unit
        }
    }
}
