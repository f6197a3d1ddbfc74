package app.common

import app.throwable.BackoffFactory
import java.io.Serializable

public abstract class Backoff {

    public abstract fun delayFor(attempt: Int): Int

    // Default instance; delegates to the implementation supplied by the factory.
    public companion object DefaultBackoff : Backoff(), Serializable {

        /**
         * Created once with the companion object; every DefaultBackoff.delayFor call forwards to
         * this shared instance.
         */
        private val instance: Backoff = BackoffFactory.Default.create()

        override fun delayFor(attempt: Int): Int {
            return instance.delayFor(attempt)
        }
    }
}
