package tasks

/**
 * The state of a [TaskRunner] while no sync is under way.
 */
class IdleTask
