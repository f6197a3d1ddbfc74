/*
 * Tests await on Task objects. Finished tasks return their result at once or throw their
 * exception; a cancelled task throws CancellationException. A pending task suspends until its
 * TaskCompletionSource completes it or its cancellation token fires.
 */
package app.tasks

import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskAwaitTest {

   @Test
   fun completeTasksAnswerAtOnce() = runBlocking {
      assertEquals("done", Tasks.forResult("done").await())
      // The inner runBlocking is needed because assertThrows takes a block that cannot suspend.
      val failure = assertThrows(IOException::class.java) { runBlocking { Tasks.forException<String>(IOException("no disk")).await() } }
      assertEquals("no disk", failure.message)
      assertThrows(CancellationException::class.java) { runBlocking { Tasks.forCanceled<String>().await() } }
      // Ending with Unit makes runBlocking, and so the test method, return nothing, which JUnit
      // requires of a test.
      Unit
   }

   @Test
   fun pendingTasksResumeWhenTheyFinish() = runBlocking {
      val later = TaskCompletionSource<String>()
      // UNDISPATCHED runs the coroutine straight to its first suspension, so await is already
      // waiting when isCompleted is checked.
      val result = async(start = CoroutineStart.UNDISPATCHED) { later.task.await() }
      assertFalse(result.isCompleted)
      later.setResult("later")
      assertEquals("later", result.await())

      val failing = TaskCompletionSource<String>()
      // runCatching turns the failure into a Result, so the exception does not cancel the
      // surrounding runBlocking.
      val failed = async(start = CoroutineStart.UNDISPATCHED) { runCatching { failing.task.await() } }
      failing.setException(IOException("lost"))
      assertEquals("lost", failed.await().exceptionOrNull()?.message)

      val cancel = CancellationTokenSource()
      val cancelling = TaskCompletionSource<String>(cancel.token)
      val cancelled = async(start = CoroutineStart.UNDISPATCHED) { runCatching { cancelling.task.await() } }
      assertFalse(cancelled.isCompleted)
      cancel.cancel()
      // Without idling the main looper, the cancellation never reaches the task and the await
      // below would hang.
      shadowOf(Looper.getMainLooper()).idle() // the task learns of the cancel on the main looper
      assertTrue(cancelled.await().exceptionOrNull() is CancellationException)
   }
}
