package app.ui.fragment

/** The dialog AdDisplayTask shows again with the same player source (ResumePlaybackDialog). */
typealias AdRequestHandler = ResumePlaybackDialog
