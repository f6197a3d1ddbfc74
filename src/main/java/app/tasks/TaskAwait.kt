/*
 * Suspends a coroutine until a Play services Task finishes, returning its result or rethrowing its
 * failure. Already-complete tasks are answered at once; otherwise a completion listener resumes
 * the coroutine. Cancellation is forwarded to the task only when a token source is supplied, which
 * await never does.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T = awaitInternal(cancellationSignal = null)

private suspend fun <T> Task<T>.awaitInternal(cancellationSignal: CancellationTokenSource?): T {
   // Fast path
   if (isComplete) {
      val exception = exception
      return when {
         exception != null -> throw exception
         isCanceled -> throw CancellationException("Task $this was cancelled normally.")
         else -> result
      }
   }

   return suspendCancellableCoroutine { cont ->
      addOnCompleteListener(DirectExecutor.executor) { task ->
         when (val exception = task.exception) {
            // Cancelling the continuation makes the suspended caller throw CancellationException,
            // matching the fast path.
            null -> if (task.isCanceled) cont.cancel() else cont.resume(task.result)
            else -> cont.resumeWithException(exception)
         }
      }

      cancellationSignal?.let { source ->
         cont.invokeOnCancellation {
            source.cancel()
         }
      }
   }
}
