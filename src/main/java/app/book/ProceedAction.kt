package app.book

import app.ui.fragment.ActionCallbacks

/**
 * What the book page does once a paywall dialog is closed, or at once when none is offered: after
 * the play button's paywall (autoDownload) the book opens; otherwise the screen stays as it is.
 */
class ProceedAction(private val autoDownload: Boolean, private val fragment: BookFragment) : () -> Unit, ActionCallbacks {
    override fun invoke() {
        if (autoDownload) fragment.openBook()
    }

    override fun onPrimaryAction() = invoke()

    override fun onSecondaryAction() = invoke()
}
