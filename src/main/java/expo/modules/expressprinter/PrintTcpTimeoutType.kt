/*
 * Singleton function object, usable wherever a () -> KType is expected, that yields Int's
 * reflected type.
 */
package expo.modules.expressprinter

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object PrintTcpTimeoutType : () -> KType {
  /**
   * Supplies the KType for a non-null Int on each call.
   */
  override fun invoke(): KType = typeOf<Int>()
}
