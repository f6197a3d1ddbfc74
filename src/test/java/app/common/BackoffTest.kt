/*
 * Checks Backoff.delayFor per attempt: 1 s doubling each time, so attempt 5 gives 32 s, then a cap
 * of 60 s from attempt 6 on.
 */
package app.common

import org.junit.Assert.assertEquals
import org.junit.Test

class BackoffTest {

   @Test
   fun defaultDelaysDoubleFromOneSecondUpToOneMinute() {
      assertEquals(listOf(1000, 2000, 4000, 8000, 32_000, 60_000, 60_000), listOf(0, 1, 2, 3, 5, 6, 40).map { Backoff.delayFor(it) })
   }
}
