package version

/**
 * A dotted version such as "1.2.10", compared part by part as numbers ("1.10" is newer than
 * "1.9"); missing parts count as 0 and non-numeric parts as 0.
 */
class AppVersion(val value: String) : Comparable<AppVersion> {
    private val parts: List<Int> = value.trim().split('.').map { it.trim().toIntOrNull() ?: 0 }

    override fun compareTo(other: AppVersion): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val diff = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (diff != 0) return diff
        }
        return 0
    }

    override fun equals(other: Any?): Boolean = other is AppVersion && compareTo(other) == 0

    override fun hashCode(): Int = parts.dropLastWhile { it == 0 }.hashCode()

    override fun toString(): String = value
}
