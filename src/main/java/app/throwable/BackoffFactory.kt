/*
 * Lets callers obtain Backoff instances; Default builds a new DefaultSuppressionStrategy on every
 * create call and caches none.
 */
package app.throwable

import app.common.Backoff
import app.common.DefaultSuppressionStrategy

/**
 * Makes [Backoff]s; [Default] makes the one that [Backoff.DefaultBackoff] forwards to.
 */
internal interface BackoffFactory {

   fun create(): Backoff

   object Default : BackoffFactory {
      override fun create(): Backoff = DefaultSuppressionStrategy()
   }
}
