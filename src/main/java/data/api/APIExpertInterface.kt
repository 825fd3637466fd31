package data.api

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The expert API: the latest graphs of the regional weather expert.
 */
interface APIExpertInterface {

    /**
     * @return the call that fetches the expert's advice for the city; run it with [subscribe]
     */
    fun getAdviceExpertManager(city: String): Callable<AdviceExpert>

    companion object {
        private val executor: ExecutorService = Executors.newCachedThreadPool()

        /**
         * Runs the call on a background thread, then gives its result to onNext and calls
         * onComplete, or gives the failure to onError. The callbacks run on that thread.
         */
        fun <T> subscribe(source: Callable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit, onComplete: () -> Unit) {
            executor.execute {
                val result = try {
                    source.call()
                } catch (e: Exception) {
                    onError(e)
                    return@execute
                }
                onNext(result)
                onComplete()
            }
        }
    }
}
