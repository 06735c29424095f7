/*
 * A PlatformRandom whose Random is whatever RandomHolder.get returns on each call.
 */
package util.random

import java.util.Random

class ThreadLocalRandomHolder : PlatformRandom() {
    private val holder = RandomHolder()
    override fun getRandom(): Random = holder.get()
}
