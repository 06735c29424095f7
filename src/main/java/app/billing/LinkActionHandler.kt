package app.billing

/** A link's click action (RouteClickableSpan hands it the route instead of navigating). */
typealias LinkActionHandler = MessageLogger
