package app.throwable

import app.common.Backoff
import app.common.DefaultSuppressionStrategy
import java.lang.reflect.Method

/**
 * Adds suppressed [Throwable]s to a cause; subclasses may change how this is done.
 */
internal abstract class ThrowableSuppressor {

   /**
    * Adds [exception] to the suppressed [Throwable]s of [cause] through reflection, if the method exists.
    *
    * @param cause the [Throwable] that receives the suppressed [Throwable]
    * @param exception the [Throwable] to suppress
    */
   open fun suppress(cause: Throwable, exception: Throwable) {
      // Does nothing when the lookup found no method, so on runtimes without addSuppressed the
      // exception is silently dropped.
      ReflectiveMethods.addSuppressedMethod?.invoke(cause, exception)
   }

   /**
    * Creates the default [Backoff] implementation.
    */
   open fun createSuppressionStrategy(): Backoff = DefaultSuppressionStrategy()

   /**
    * Lookups run once, on first access to this object, and are shared by every suppressor.
    */
   private object ReflectiveMethods {

      // Matches only the overload taking exactly one Throwable; Class.methods lists public
      // members, including inherited ones.
      val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { method ->
         method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
      }

      val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { method ->
         method.name == "getSuppressed"
      }
   }
}
