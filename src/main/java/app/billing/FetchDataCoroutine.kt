package app.billing

import com.google.android.gms.internal.measurement.x5_2

class FetchDataCoroutine(private val repository: DataSourceHolder, private val key: String, private val caseId: Int) {
    suspend fun run(): Any? {
        return when (caseId) {
            0 -> repository.params.getBoolean(key)
            else -> {
                repository.params.writeValue(x5_2.f(key), true)
                Unit
            }
        }
    }
}
