/*
 * Singleton function object, usable wherever a () -> KType is expected, that yields String's
 * reflected type.
 */
package expo.modules.expressprinter

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object PrintTcpDataType : () -> KType {
  /**
   * Supplies the KType for a non-null String on each call.
   */
  override fun invoke(): KType = typeOf<String>()
}
