/*
 * Returns the text after a file name's last dot: "a.tar.gz" gives "gz", "README" gives an empty
 * string.
 */
package app.files

import java.io.File

fun File.getFileExtension(): String = name.substringAfterLast('.', "")
