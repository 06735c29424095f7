/*
 * Holds one page's data together with the single original page offset it came from. That offset is
 * stored twice, as a one-element offsets array and as the hint offset. equals, hashCode and
 * toString all cover the offsets, the data and the hint.
 */
package app.paging

import java.util.Arrays

class TransformablePage(i: Int, data: List<Any>) {
    val data: List<Any>
    val hintOriginalPageOffset: Int
    val originalPageOffsets: IntArray

    init {
        // For i = 3, originalPageOffsets is [3] and hintOriginalPageOffset is 3.
        val offsets = intArrayOf(i)
        this.originalPageOffsets = offsets
        this.data = data
        this.hintOriginalPageOffset = i
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other != null && javaClass == other.javaClass) {
            val that = other as TransformablePage
            // contentEquals is used because == on IntArray compares identity, so two pages with
            // separate arrays holding [3] would otherwise differ.
            return originalPageOffsets.contentEquals(that.originalPageOffsets) &&
                data == that.data &&
                hintOriginalPageOffset == that.hintOriginalPageOffset
        }
        return false
    }

    override fun hashCode(): Int {
        var result = originalPageOffsets.contentHashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + hintOriginalPageOffset
        // Adds 0 for the hintOriginalIndices slot, which toString always reports as null.
        result = 31 * result + 0
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("TransformablePage(originalPageOffsets=")
        sb.append(Arrays.toString(originalPageOffsets))
        sb.append(", data=")
        sb.append(data)
        sb.append(", hintOriginalPageOffset=")
        sb.append(hintOriginalPageOffset)
        sb.append(", hintOriginalIndices=null)")
        return sb.toString()
    }

    companion object {
        val DEFAULT_COMPANION = PageCompanion(0)
        /**
         * A shared page at offset 0 with no data.
         */
        val EMPTY: TransformablePage = TransformablePage(0, emptyList<Any>())
    }
}
