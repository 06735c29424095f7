package storage.counter

import com.google.android.play.core.integrity.q_2
import preferences.MutableStore
import preferences.StoreKey

class CounterUpdater(
    val owner: CounterStore,
    val name: String,
    val expectedValue: String,
    val setKey: StoreKey<Set<String>>
) : (MutableStore) -> Any? {

    override fun invoke(editor: MutableStore): Any? {
        val lastTestName = q_2.g(editor, CounterStore.LAST_TEST_NAME, "")
        if (lastTestName == name) {
            // Same name as last time: only move it to setKey if it is stored under another key.
            val testRun = owner.storedKeyFor(editor, name)
            if (testRun == null || testRun.name == expectedValue) {
                return null
            }
            synchronized(owner) {
                owner.clear(editor, name)
                // Copies the stored set before adding to it, so the set read from the editor is
                // never changed in place.
                val tests = HashSet<String>(q_2.g(editor, setKey, HashSet<String>()))
                tests.add(name)
                editor.set(setKey, tests)
            }
        } else {
            var testCount = q_2.g(editor, CounterStore.TEST_COUNT, 0L)
            // On reaching the limit, clean up and continue from the count the store returns.
            if (testCount + 1L == 30L) {
                testCount = owner.cleanUp(editor)
            }
            val tests = HashSet<String>(q_2.g(editor, setKey, HashSet<String>()))
            tests.add(name)
            editor.set(setKey, tests)
            // Only a new name updates the count and last name; a repeated name never increases the
            // count.
            editor.set(CounterStore.TEST_COUNT, testCount + 1)
            editor.set(CounterStore.LAST_TEST_NAME, name)
        }
        return null
    }
}
