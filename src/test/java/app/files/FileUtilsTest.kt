/*
 * Checks the getFileExtension extension on File: it takes the text after the last dot, so only
 * "gz" for a .tar.gz name, and an empty string for a name with no dot.
 */
package app.files

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class FileUtilsTest {

   @Test
   fun extensionIsTheTextAfterTheLastDot() {
      assertEquals("jpg", File("/sdcard/Pictures/photo.jpg").getFileExtension())
      assertEquals("gz", File("filters.tar.gz").getFileExtension())
      assertEquals("", File("/sdcard/Pictures/README").getFileExtension())
   }
}
