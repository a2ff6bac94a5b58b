/*
 * Resolves resource paths under one fixed composeResources prefix, either by reading bytes or by
 * producing a URI, and holds empty nested objects that group resources by kind.
 */
package selnezo.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
internal object Res {
  /**
   * The path is appended verbatim, so "files/a.txt" is read from
   * composeResources/selnezo.composeapp.generated.resources/files/a.txt.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/selnezo.composeapp.generated.resources/$path")

  public fun getUri(path: String): String = getResourceUri("composeResources/selnezo.composeapp.generated.resources/$path")

  public object drawable
  public object string
  public object array
  public object plurals
  public object font
}
