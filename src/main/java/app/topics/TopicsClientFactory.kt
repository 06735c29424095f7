/*
 * Picks a topics manager from the values of e4.a_2.a() and then e4.a_2.b(), testing thresholds
 * from highest down. It wraps the choice in a TopicsClient, or returns null when no branch
 * applies.
 */
package app.topics

import android.content.Context
import j4.g_2
import j4.h_2
import j4.i_2
import j4.j_2

public abstract class TopicsClientFactory {

    public companion object {

        // Picks the topics manager implementation for the available service versions.
        @JvmStatic
        public fun createTopicsManager(context: Context): TopicsClient? {
            // The order decides the argument: a() = 12 builds j_2 with 2, a() = 7 with 4, and a()
            // = 4 with 3. Only lower a() values fall through to the b() checks.
            val topicsManager: i_2? = if (e4.a_2.a() >= 11) {
                j_2(context, 2)
            } else if (e4.a_2.a() >= 5) {
                j_2(context, 4)
            } else if (e4.a_2.a() == 4) {
                j_2(context, 3)
            } else if (e4.a_2.b() >= 11) {
                e4.b_2.a(context, "TopicsManager", g_2(context)) as i_2?
            } else if (e4.a_2.b() >= 9) {
                e4.b_2.a(context, "TopicsManager", h_2(context)) as i_2?
            } else {
                null
            }

            return topicsManager?.let { TopicsClient(it) }
        }
    }
}
