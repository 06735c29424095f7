/*
 * Event metadata record whose public constructor only reorders its arguments for the private
 * primary constructor.
 */
package analytics.event

data class EventMetadata private constructor(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<*, *>,
) {
    constructor(sessionId: String, additionalCustomKeys: Map<*, *>, timestamp: Long) :
        this(sessionId, timestamp, additionalCustomKeys)
}
