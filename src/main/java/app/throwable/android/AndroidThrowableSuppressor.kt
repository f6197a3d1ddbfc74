package app.throwable.android

import android.os.Build
import app.throwable.ThrowableSuppressor

/**
 * Android specific implementation of [ThrowableSuppressor] that calls [Throwable.addSuppressed]
 * directly when the SDK version supports it.
 */
internal abstract class AndroidThrowableSuppressor : ThrowableSuppressor() {

   private object SdkVersionHolder {

      /**
       * The SDK version, or `null` if it cannot be read or is not positive.
       */
      val sdkInt: Int? = runCatching {
         // Build.VERSION is read reflectively so this loads off Android too; any failure gives
         // null.
         Class.forName("android.os.Build\$VERSION").getField("SDK_INT").let { field ->
            field.get(null) as? Int
         }
      }.getOrNull()?.takeIf { version -> version > 0 }
   }

   /**
    * Returns `true` if the device is running at least the specified SDK version.
    *
    * This will always return true if the SDK int cannot be fetched.
    */
   private fun isSdkAtLeast(sdk: Int): Boolean = SdkVersionHolder.sdkInt?.let { version -> version >= sdk } ?: true

   /**
    * Below SDK 19 the reflective path is used instead. An unknown SDK counts as new enough.
    */
   @Suppress("NewApi")
   override fun suppress(cause: Throwable, exception: Throwable) {
      when {
         isSdkAtLeast(Build.VERSION_CODES.KITKAT) -> cause.addSuppressed(exception)
         else -> super.suppress(cause, exception)
      }
   }
}
