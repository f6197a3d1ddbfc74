/*
 * Exponential retry delays.
 */
package app.common

/**
 * The default [Backoff]: waits one second before the first retry (attempt 0) and twice as long
 * after each further attempt, in milliseconds, up to one minute.
 */
internal class DefaultSuppressionStrategy : Backoff() {

   /**
    * Attempt 3 waits 8000 ms; attempt 6 would be 64000, so it waits 60000; negative attempts count
    * as 0.
    */
   override fun delayFor(attempt: Int): Int =
      (1000L shl attempt.coerceIn(0, 16)).coerceAtMost(60_000L).toInt()
}
