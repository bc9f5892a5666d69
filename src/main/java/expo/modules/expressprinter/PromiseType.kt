/*
 * Singleton function object, usable wherever a () -> KType is expected, that yields the reflected
 * type of the runtime's Promise.
 */
package expo.modules.expressprinter

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object PromiseType : () -> KType {
  /**
   * Supplies the KType for a non-null Promise on each call.
   */
  override fun invoke(): KType = typeOf<Promise>()
}
