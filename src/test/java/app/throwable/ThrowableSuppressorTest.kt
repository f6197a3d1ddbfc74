/*
 * Checks that both the base ThrowableSuppressor and its Android subclass add the closing exception
 * to the cause's suppressed list as its only entry. Each is created as an empty anonymous
 * subclass, so the test runs each class's own suppress unchanged.
 */
package app.throwable

import app.throwable.android.AndroidThrowableSuppressor
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThrowableSuppressorTest {

   @Test
   fun suppressAddsTheExceptionToTheCause() {
      // The reflective path of the base class, and the Android one that calls addSuppressed (the
      // Android class reads Build.VERSION, hence Robolectric).
      for (suppressor in listOf(object : ThrowableSuppressor() {}, object : AndroidThrowableSuppressor() {})) {
         // Fresh exceptions on each pass keep the first suppressor's entry out of the second
         // check.
         val cause = IllegalStateException("write failed")
         val closing = RuntimeException("close failed")
         suppressor.suppress(cause, closing)
         assertArrayEquals(arrayOf<Throwable>(closing), cause.suppressed)
      }
   }
}
